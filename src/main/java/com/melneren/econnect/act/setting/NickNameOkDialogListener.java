/*
 * Dialog button handler that calls setOverlayVisible(false) on the Main parent of the nickname
 * activity's settingTab, then hands over to the activity's validateNickName.
 */
package com.melneren.econnect.act.setting;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;

class NickNameOkDialogListener implements DialogInterface.OnClickListener{
	final NickNameActivity activity;

	NickNameOkDialogListener( NickNameActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((Main)activity.settingTab.getParent()).setOverlayVisible( false );
		this.activity.validateNickName();
	}
}
