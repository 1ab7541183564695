package com.melneren.econnect.act.setting;

import android.view.View;

/**
 * Forwards each click to NotificationMailActivity.onReg with the clicked view.
 */
class NotificationMailSaveClickListener implements android.view.View.OnClickListener{
	final NotificationMailActivity activity;

	NotificationMailSaveClickListener( NotificationMailActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.onReg( v );
	}
}
