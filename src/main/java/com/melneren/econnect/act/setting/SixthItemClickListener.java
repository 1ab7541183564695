package com.melneren.econnect.act.setting;

import android.view.View;

/**
 * Forwards each click on the sixth row to Setting.onClickPrivacyPolicy with the clicked view.
 */
class SixthItemClickListener implements android.view.View.OnClickListener{
	final Setting setting;

	SixthItemClickListener( Setting setting){
		this.setting = setting;
	}

	@Override
	public void onClick(View v) {
		this.setting.onClickPrivacyPolicy( v );
	}
}
