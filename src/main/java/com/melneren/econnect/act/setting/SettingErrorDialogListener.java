package com.melneren.econnect.act.setting;

import android.content.DialogInterface;

/**
 * After a setting error (initialization data or support address), OK returns Setting to INITIAL.
 */
class SettingErrorDialogListener implements DialogInterface.OnClickListener{
	final Setting setting;

	SettingErrorDialogListener( Setting setting){
		this.setting = setting;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.setting.changeState( SettingState.INITIAL );
	}
}
