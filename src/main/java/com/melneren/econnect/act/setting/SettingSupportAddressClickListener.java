package com.melneren.econnect.act.setting;

import android.view.View;

/**
 * Forwards each click to Setting.onClickSupportAdress with the clicked view.
 */
class SettingSupportAddressClickListener implements android.view.View.OnClickListener{
	final Setting setting;

	SettingSupportAddressClickListener( Setting setting){
		this.setting = setting;
	}

	@Override
	public void onClick(View v) {
		this.setting.onClickSupportAdress( v );
	}
}
