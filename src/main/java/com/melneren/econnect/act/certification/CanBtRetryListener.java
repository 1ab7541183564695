package com.melneren.econnect.act.certification;

import android.content.DialogInterface;

/**
 * Retry listener of the CAN-BT activation error dialog.
 */
class CanBtRetryListener implements DialogInterface.OnClickListener {
	/**
	 * Unlike CanBtRetryDialogListener it keeps canBtRetryCount, so timeout retries share the
	 * three-attempt limit.
	 */
	final UserAgreementActivity activity;
	CanBtRetryListener(UserAgreementActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// determine the CAN-BT acquisition counter value
		this.activity.retryGetCanBtSerial();
	}
}
