/*
 * Forwards a view click to InducedSupportCenterActivity.onCallClick with the clicked view; the
 * listener holds no other state.
 */
package com.melneren.econnect.act.certification;

import android.view.View;

class InducedSupportCenterClickListener implements View.OnClickListener {
	final InducedSupportCenterActivity activity;
	InducedSupportCenterClickListener(InducedSupportCenterActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onCallClick(v);
	}
}
