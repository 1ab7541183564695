/*
 * Positive-button handler of the agreement screen's error dialog built by showErrorDialog: it
 * closes the dialog, opens LoginActivity and finishes the agreement activity, ending the procedure
 * there.
 */
package com.melneren.econnect.act.certification;

import android.content.DialogInterface;
import android.content.Intent;

class UserAgreementLoginDialogListener implements DialogInterface.OnClickListener {
	final UserAgreementActivity activity;
	UserAgreementLoginDialogListener(UserAgreementActivity activity){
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
