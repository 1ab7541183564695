package com.melneren.econnect.act.setting;

import android.view.View;

/**
 * Forwards each click on the fifth row to Setting.onClickTermsandConditions with the clicked view.
 */
class FifthItemClickListener implements android.view.View.OnClickListener{
	final Setting setting;

	FifthItemClickListener( Setting setting){
		this.setting = setting;
	}

	@Override
	public void onClick(View v) {
		this.setting.onClickTermsandConditions( v );
	}
}
