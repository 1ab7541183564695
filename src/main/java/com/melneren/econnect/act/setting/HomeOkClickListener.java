package com.melneren.econnect.act.setting;

import android.content.DialogInterface;

/**
 * OK of the notification mail error dialog: only ends NotificationMailActivity's loading state.
 * (Only the name is shared with the espo class.)
 */
class HomeOkClickListener implements DialogInterface.OnClickListener{
	final NotificationMailActivity activity;

	HomeOkClickListener( NotificationMailActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.setLoading( false );
	}
}
