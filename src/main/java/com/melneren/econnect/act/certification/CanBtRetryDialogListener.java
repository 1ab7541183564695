/*
 * Positive-button handler of the CAN-BT confirmation dialog; it restarts activation with a fresh
 * retry budget.
 */
package com.melneren.econnect.act.certification;

import android.content.DialogInterface;

class CanBtRetryDialogListener implements DialogInterface.OnClickListener {
	final UserAgreementActivity activity;
	CanBtRetryDialogListener(UserAgreementActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// initialize retry count of obtaining CAN BT serial number 
		this.activity.canBtRetryCount = 0;
		// From zero, retryGetCanBtSerial allows three attempts (counts 0, 1 and 2) before it opens
		// the login screen.
		activity.retryGetCanBtSerial();
	}
}
