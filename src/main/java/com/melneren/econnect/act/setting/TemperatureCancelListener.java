package com.melneren.econnect.act.setting;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;

/**
 * Turns off the Main overlay and cancels the temperature dialog without changing the unit.
 */
class TemperatureCancelListener implements DialogInterface.OnClickListener{
	final Setting setting;

	TemperatureCancelListener( Setting setting){
		this.setting = setting;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((Main)setting.tabActivity.getParent()).setOverlayVisible( false );
		dialog.cancel();
	}
}
