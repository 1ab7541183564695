/*
 * Cancel handler for the home activity's dialog. It logs the choice and hides the overlay on the
 * Main activity that is the parent of its tab activity.
 */
package com.melneren.econnect.act.espo;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;

class HomeCancelClickListener implements DialogInterface.OnClickListener {
	final EspoHomeActivity activity;

	HomeCancelClickListener(EspoHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppLog.log("EVPHV_UI", EspoHomeActivity.logTag + " Dialog cancel");
		((Main) this.activity.tabActivity.getParent()).setOverlayVisible(false);
	}
}
