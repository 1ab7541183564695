package com.melneren.econnect.act.setting;

import android.view.View;

/**
 * OK button of the support address result screen: forwards each click to
 * ResultSupportAddressActivity.onOK. (Only the name is shared with the charging station class.)
 */
class StationInfo implements android.view.View.OnClickListener{
	final ResultSupportAddressActivity activity;

	StationInfo( ResultSupportAddressActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.onOK( v );
	}
}
