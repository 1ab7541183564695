/*
 * Forwards clicks on the view it is attached to to Setting.onClickNickName, passing the view
 * along.
 */
package com.melneren.econnect.act.setting;

import android.view.View;

class SettingNickNameClickListener implements android.view.View.OnClickListener{
	final Setting setting;

	SettingNickNameClickListener( Setting setting){
		this.setting = setting;
	}

	@Override
	public void onClick(View v) {
		this.setting.onClickNickName( v );
	}
}
