package com.melneren.econnect.act.setting;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;

/**
 * Stores the chosen temperature unit, shows it in the row, turns off the Main overlay and closes
 * the dialog.
 */
class TemperatureChoiceListener implements DialogInterface.OnClickListener{
	final Setting setting;

	TemperatureChoiceListener( Setting setting){
		this.setting = setting;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Index 0 is Fahrenheit and index 1 Celsius, in the order of str_menu_k0017.
		this.setting.settingManager.setTemperatureUnit( which == 0 ? "F" : "C" );
		this.setting.refreshConfigScreen();
		((Main)setting.tabActivity.getParent()).setOverlayVisible( false );
		dialog.dismiss();
	}
}
