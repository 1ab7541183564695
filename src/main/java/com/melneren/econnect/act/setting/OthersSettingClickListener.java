package com.melneren.econnect.act.setting;

import android.view.View;

/**
 * Forwards each click to Others.onClickSetting with the clicked view.
 */
class OthersSettingClickListener implements android.view.View.OnClickListener{
	final Others others;

	OthersSettingClickListener( Others others){
		this.others = others;
	}

	@Override
	public void onClick(View v) {
		this.others.onClickSetting( v );
	}
}
