/*
 * Turns off the overlay on the Main activity that is tabActivity's parent, then cancels the
 * dialog; the cast throws if that parent is not Main.
 */
package com.melneren.econnect.act.setting;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;

class SupportAddressCancelListener implements DialogInterface.OnClickListener{
	final SupportAddressActivity activity;

	SupportAddressCancelListener( SupportAddressActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((Main)activity.tabActivity.getParent()).setOverlayVisible( false );
		dialog.cancel();
	}
}
