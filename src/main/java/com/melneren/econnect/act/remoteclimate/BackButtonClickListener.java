/*
 * Forwards a click on its view to onBackBtn of the RemoteClimateDelList given at construction.
 */
package com.melneren.econnect.act.remoteclimate;

import android.view.View;

class BackButtonClickListener implements View.OnClickListener {

	final RemoteClimateDelList list;

	BackButtonClickListener(RemoteClimateDelList delList) {
		list = delList;
	}

	public void onClick(View view) {
		list.onBackBtn(view);
	}
}
