/*
 * Button handler for the cancel notice from UserAgreementCancelDialogListener: it closes the
 * notice, opens LoginActivity and finishes the agreement activity, which it reaches through the
 * parent listener's activity field.
 */
package com.melneren.econnect.act.certification;

import android.content.DialogInterface;
import android.content.Intent;

class UserAgreementLoginNavigateListener implements DialogInterface.OnClickListener {
	final UserAgreementCancelDialogListener listener;
	UserAgreementLoginNavigateListener(UserAgreementCancelDialogListener l){
		this.listener = l;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		Intent intent = new Intent(this.listener.activity, LoginActivity.class);
		this.listener.activity.startActivity(intent);
		this.listener.activity.finish();
	}
}
