package com.melneren.econnect.act.setting;

import android.view.View;

/**
 * Forwards each click to NotificationMailActivity.onBackBtn with the clicked view.
 */
class NotificationMailBackClickListener implements android.view.View.OnClickListener{
	final NotificationMailActivity activity;

	NotificationMailBackClickListener( NotificationMailActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.onBackBtn( v );
	}
}
