/*
 * Dialog button handler that only calls setLoading(false) on the nickname activity; the dialog and
 * the pressed button are ignored.
 */
package com.melneren.econnect.act.setting;

import android.content.DialogInterface;

class NickNameDismissDialogListener implements DialogInterface.OnClickListener{
	final NickNameActivity activity;

	NickNameDismissDialogListener( NickNameActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.setLoading( false );
	}
}
