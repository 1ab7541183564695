/*
 * On the dialog button press, logs it, hides the overlay on the tab activity's parent, which must
 * be a Main or the cast throws, then calls requestAirConOff.
 */
package com.melneren.econnect.act.remoteclimate;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;

class OkClickListener implements DialogInterface.OnClickListener {

	final RemoteClimate climate;

	OkClickListener(RemoteClimate climate) {
		this.climate = climate;
	}

	public void onClick(DialogInterface dialog, int which) {
		AppLog.debug("EVPHV_UI", RemoteClimate.logTag + "OK");
		((Main) climate.tabActivity.getParent()).setOverlayVisible(false);
		climate.requestAirConOff();
	}
}
