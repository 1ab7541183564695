package com.melneren.econnect.act.setting;

import android.view.View;

/**
 * Forwards each click to Setting.onClickTemperature with the clicked view.
 */
class SettingTemperatureClickListener implements android.view.View.OnClickListener{
	final Setting setting;

	SettingTemperatureClickListener( Setting setting){
		this.setting = setting;
	}

	@Override
	public void onClick(View v) {
		this.setting.onClickTemperature( v );
	}
}
