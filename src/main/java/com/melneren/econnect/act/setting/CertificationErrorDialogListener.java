package com.melneren.econnect.act.setting;

import android.content.DialogInterface;

/**
 * After a certification error (re-login or unsubscribe), OK returns Setting to INITIAL.
 */
class CertificationErrorDialogListener implements DialogInterface.OnClickListener{
	final Setting setting;

	CertificationErrorDialogListener( Setting setting){
		this.setting = setting;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.setting.changeState( SettingState.INITIAL );
	}
}
