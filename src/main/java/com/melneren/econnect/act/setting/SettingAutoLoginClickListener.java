/*
 * Forwards clicks on the view it is attached to to Setting.onClickAutoLogin, passing the view
 * along.
 */
package com.melneren.econnect.act.setting;

import android.view.View;

class SettingAutoLoginClickListener implements android.view.View.OnClickListener{
	final Setting setting;

	SettingAutoLoginClickListener( Setting setting){
		this.setting = setting;
	}

	@Override
	public void onClick(View v) {
		this.setting.onClickAutoLogin( v );
	}
}
