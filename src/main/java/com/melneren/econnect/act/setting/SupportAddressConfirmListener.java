package com.melneren.econnect.act.setting;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;

/**
 * On OK, turns off the parent Main overlay first, then runs SupportAddressActivity.validateSupportAddress.
 */
class SupportAddressConfirmListener implements DialogInterface.OnClickListener{
	final SupportAddressActivity activity;

	SupportAddressConfirmListener( SupportAddressActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((Main)activity.tabActivity.getParent()).setOverlayVisible( false );
		this.activity.validateSupportAddress();
	}
}
