/*
 * Forwards clicks on the view it is attached to to Setting.onClickMailNotification, passing the
 * view along.
 */
package com.melneren.econnect.act.setting;

import android.view.View;

class SettingMailNotificationClickListener implements android.view.View.OnClickListener{
	final Setting setting;

	SettingMailNotificationClickListener( Setting setting){
		this.setting = setting;
	}

	@Override
	public void onClick(View v) {
		this.setting.onClickMailNotification( v );
	}
}
