package com.melneren.econnect.act.setting;

import android.view.View;

/**
 * Forwards each click to SupportAddressActivity.onReg with the clicked view.
 */
class SupportAddressSubmitClickListener implements android.view.View.OnClickListener{
	final SupportAddressActivity activity;

	SupportAddressSubmitClickListener( SupportAddressActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.onReg( v );
	}
}
