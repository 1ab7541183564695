package com.melneren.econnect.act.setting;

import android.view.View;

/**
 * OK button of the notification mail result screen: forwards each click to
 * ResultNotificationMailActivity.onOK. (Only the name is shared with the other areas' class.)
 */
class XmlGeneratorException implements android.view.View.OnClickListener{
	final ResultNotificationMailActivity activity;

	XmlGeneratorException( ResultNotificationMailActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.onOK( v );
	}
}
