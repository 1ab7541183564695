package com.melneren.econnect.act.setting;

import android.content.DialogInterface;

/**
 * After an unsubscribe request could not be sent, OK returns Setting to INITIAL, which ends the busy UI.
 */
class UnsubscribeErrorDialogListener implements DialogInterface.OnClickListener{
	final Setting setting;

	UnsubscribeErrorDialogListener( Setting setting){
		this.setting = setting;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.setting.changeState( SettingState.INITIAL );
	}
}
