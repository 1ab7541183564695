/*
 * Copies a compound button's new checked state into the Setting screen's settingManager through
 * setAutomaticLogin, once for each change event it receives.
 */
package com.melneren.econnect.act.setting;

import android.widget.CompoundButton;

class SettingAutoLoginCheckListener implements CompoundButton.OnCheckedChangeListener{
	final Setting setting;

	SettingAutoLoginCheckListener( Setting setting){
		this.setting = setting;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.setting.settingManager.setAutomaticLogin( isChecked );
	}
}
