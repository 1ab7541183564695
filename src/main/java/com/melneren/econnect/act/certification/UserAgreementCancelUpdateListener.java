package com.melneren.econnect.act.certification;

import android.content.DialogInterface;

import com.melneren.econnect.R;

/**
 * Listener of the button of the CAN-BT activating dialog.
 * Cancels the update and shows an error dialog.
 */
class UserAgreementCancelUpdateListener implements DialogInterface.OnClickListener {
	/**
	 * cancelUpdate is sent before procState becomes FINISHED, so onUpdateError ignores any error
	 * callback that arrives afterwards. The error dialog shown then leads to login.
	 */
	final UserAgreementActivity activity;
	UserAgreementCancelUpdateListener(UserAgreementActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();

		// update cancel of certification data
		if (this.activity.certificationManager != null) {
			this.activity.certificationManager.cancelUpdate();
		}
		// finish the procedure
		this.activity.procState = UserAgreementProcState.FINISHED;
		// show error dialog
		String msg = this.activity.getString(R.string.alert_msg_31);
		this.activity.showErrorDialog(msg);
	}
}
