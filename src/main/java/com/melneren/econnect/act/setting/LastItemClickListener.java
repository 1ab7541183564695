package com.melneren.econnect.act.setting;

import android.view.View;

/**
 * Forwards each click on the last row to Setting.onClickResident with the clicked view.
 */
class LastItemClickListener implements android.view.View.OnClickListener{
	final Setting setting;

	LastItemClickListener( Setting setting){
		this.setting = setting;
	}

	@Override
	public void onClick(View v) {
		this.setting.onClickResident( v );
	}
}
