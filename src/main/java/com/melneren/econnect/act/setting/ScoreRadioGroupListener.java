package com.melneren.econnect.act.setting;

import android.content.DialogInterface;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.evphv.common.generic.ResultCode;

/**
 * On OK of the notification mail confirmation: turns off the Main overlay and sends the switch
 * state. (Only the name is shared with the espo class; this one is a dialog listener.)
 */
class ScoreRadioGroupListener implements DialogInterface.OnClickListener{
	final NotificationMailActivity activity;

	ScoreRadioGroupListener( NotificationMailActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((Main)activity.settingTab.getParent()).setOverlayVisible( false );
		if (this.activity.settingManager.notificationMailUpdate( activity.mailToggle.isChecked(), activity ) == ResultCode.OK) {
			this.activity.setLoading( true );
		} else {
			EvUtils.showMessageResource( activity.settingTab, R.string.setting_request_refused );
		}
	}
}
