/*
 * OK handler for the home activity's dialog. It hides the Main overlay, switches the activity into
 * its loading state, and then asks it to reload its data.
 */
package com.melneren.econnect.act.espo;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;

class HomeOkClickListener implements DialogInterface.OnClickListener {
	final EspoHomeActivity activity;

	HomeOkClickListener(EspoHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppLog.log("EVPHV_UI", EspoHomeActivity.logTag + " Dialog OK");
		((Main) this.activity.tabActivity.getParent()).setOverlayVisible(false);
		// Loading is set before reloadData, so the loading state is already on when the reload
		// starts.
		this.activity.setLoading(true);
		this.activity.reloadData();
	}
}
