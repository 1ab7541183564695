/*
 * Button listener for a StationDetailActivity dialog: on click it calls setOverlayVisible(false)
 * on the Main that is the parent of the detail activity's tabActivity, then cancels the dialog.
 */
package com.melneren.econnect.act.chargingstation;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;

class DetailAlertCancelListener implements DialogInterface.OnClickListener {

	final StationDetailActivity activity;

	DetailAlertCancelListener(final StationDetailActivity activity) {
		
		super();
		this.activity = activity;
	
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		((Main) activity.tabActivity.getParent()).setOverlayVisible(false);
	
		dialog.cancel();
	
	}

	
}
