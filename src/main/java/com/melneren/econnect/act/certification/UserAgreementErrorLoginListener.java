/*
 * Dialog button handler used after a CAN-BT activation failure: it closes the dialog, starts
 * LoginActivity and finishes the agreement activity, so Back does not return to it.
 */
package com.melneren.econnect.act.certification;

import android.content.DialogInterface;
import android.content.Intent;

class UserAgreementErrorLoginListener implements DialogInterface.OnClickListener {
	final UserAgreementActivity activity;
	UserAgreementErrorLoginListener(UserAgreementActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		Intent intent = new Intent(this.activity, LoginActivity.class);
		this.activity.startActivity(intent);
		this.activity.finish();
	}
}
