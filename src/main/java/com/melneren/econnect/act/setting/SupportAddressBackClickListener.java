package com.melneren.econnect.act.setting;

import android.view.View;

/**
 * Forwards each click to SupportAddressActivity.onBackBtn with the clicked view.
 */
class SupportAddressBackClickListener implements android.view.View.OnClickListener{
	final SupportAddressActivity activity;

	SupportAddressBackClickListener( SupportAddressActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.onBackBtn( v );
	}
}
