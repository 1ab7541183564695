package com.melneren.econnect.act.setting;

import android.widget.CompoundButton;

/**
 * Each checked-state change is written straight into Setting's settingManager as the resident
 * service flag, which Main reads on Back.
 */
class ResidentCheckListener implements CompoundButton.OnCheckedChangeListener{
	final Setting setting;

	ResidentCheckListener( Setting setting){
		this.setting = setting;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.setting.settingManager.setResidentService( isChecked );
	}
}
