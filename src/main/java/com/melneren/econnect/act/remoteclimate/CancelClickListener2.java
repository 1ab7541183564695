/*
 * Logs the cancel and turns off the overlay on the tab activity's parent, which must be a Main or
 * the cast throws; the dialog itself is left to its own handling.
 */
package com.melneren.econnect.act.remoteclimate;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;

class CancelClickListener2 implements DialogInterface.OnClickListener {

	final RemoteClimate climate;

	CancelClickListener2(RemoteClimate climate) {
		this.climate = climate;
	}

	/**
	 * Only hides the overlay. Unlike OkClickListener, it sends no request.
	 */
	public void onClick(DialogInterface dialog, int which) {
		AppLog.debug("EVPHV_UI", RemoteClimate.logTag + "CANCEL");
		((Main) climate.tabActivity.getParent()).setOverlayVisible(false);
	}
}
