/*
 * Dialog button handler that calls setOverlayVisible(false) on the Main parent of the nickname
 * activity's settingTab, then cancels the clicked dialog.
 */
package com.melneren.econnect.act.setting;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;

class NickNameCancelDialogListener implements DialogInterface.OnClickListener{
	final NickNameActivity activity;

	NickNameCancelDialogListener( NickNameActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((Main)activity.settingTab.getParent()).setOverlayVisible( false );
		dialog.cancel();
	}
}
