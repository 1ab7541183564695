package com.melneren.econnect.act.setting;

import android.view.View;

/**
 * Forwards each click to SettingUserAgreementActivity.onBackBtn with the clicked view.
 */
class UserAgreementBackClickListener implements android.view.View.OnClickListener{
	final SettingUserAgreementActivity activity;

	UserAgreementBackClickListener( SettingUserAgreementActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.onBackBtn( v );
	}
}
