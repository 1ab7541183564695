/*
 * Forwards a view click to the owning InducedResignActivity's onCallClick, passing the clicked
 * view through unchanged.
 */
package com.melneren.econnect.act.certification;

import android.view.View;

class InducedResignClickListener implements View.OnClickListener {
	final InducedResignActivity activity;
	InducedResignClickListener(InducedResignActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onCallClick(v);
	}
}
