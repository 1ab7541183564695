/*
 * Negative-button handler of the CAN-BT activation confirmation dialog: it shows a non-cancelable
 * notice whose single button leads to the login screen, and marks the agreement procedure
 * FINISHED.
 */
package com.melneren.econnect.act.certification;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.melneren.econnect.R;

/**
 * Listener of the cancel button of the CAN-BT activation dialog
 */
class UserAgreementCancelDialogListener implements DialogInterface.OnClickListener {
	final UserAgreementActivity activity;	UserAgreementCancelDialogListener(UserAgreementActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.activity) ;
		alertDialog.setMessage(R.string.alert_msg_31) ;
		alertDialog.setCancelable(false) ;
		String buttonText = this.activity.getString(R.string.alert_013) ;
		// The navigate listener receives this listener rather than the activity, and reaches the
		// activity through this listener's activity field.
		alertDialog.setPositiveButton(
				buttonText,
				new UserAgreementLoginNavigateListener(this)) ;
		alertDialog.show() ;	
		// update state
		this.activity.procState = UserAgreementProcState.FINISHED;
	}
}
