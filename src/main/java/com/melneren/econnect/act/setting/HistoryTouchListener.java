package com.melneren.econnect.act.setting;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;

/**
 * Cancel of the notification mail confirmation: turns off the Main overlay and cancels the dialog.
 * (Only the name is shared with the charging station class.)
 */
class HistoryTouchListener implements DialogInterface.OnClickListener{
	final NotificationMailActivity activity;

	HistoryTouchListener( NotificationMailActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((Main)activity.settingTab.getParent()).setOverlayVisible( false );
		dialog.cancel();
	}
}
