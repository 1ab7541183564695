package com.melneren.econnect.act.setting;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;

/**
 * Turns off the Main overlay that the error dialog turned on and unlocks the form.
 */
class SupportAddressErrorOkListener implements DialogInterface.OnClickListener{
	final SupportAddressActivity activity;

	SupportAddressErrorOkListener( SupportAddressActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((Main)activity.tabActivity.getParent()).setOverlayVisible( false );
		this.activity.setBusy( false );
	}
}
