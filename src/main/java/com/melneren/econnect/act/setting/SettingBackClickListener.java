/*
 * Forwards clicks on the view it is attached to to Setting.onBackBtn, passing the view along.
 */
package com.melneren.econnect.act.setting;

import android.view.View;

class SettingBackClickListener implements android.view.View.OnClickListener{
	final Setting setting;

	SettingBackClickListener( Setting setting){
		this.setting = setting;
	}

	@Override
	public void onClick(View v) {
		this.setting.onBackBtn( v );
	}
}
