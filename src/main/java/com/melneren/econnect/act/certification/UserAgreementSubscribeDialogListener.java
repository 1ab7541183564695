/*
 * Handles the OK button of the CAN-BT hardware notice by starting the same subscribe request that
 * onAgreeClick starts directly for DCM hardware.
 */
package com.melneren.econnect.act.certification;

import android.content.DialogInterface;

import com.melneren.evphv.common.generic.ResultCode;

class UserAgreementSubscribeDialogListener implements DialogInterface.OnClickListener {
	final UserAgreementActivity activity;
	UserAgreementSubscribeDialogListener(UserAgreementActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();

		// The state is set before the request so that onUpdateError takes its subscribe branch; if
		// the request does not return OK, the state becomes FINISHED and no progress is shown.
		this.activity.procState = UserAgreementProcState.UPDATING_SUBSCRIBE;
		ResultCode rc = this.activity.certificationManager.subscribeUpdate(this.activity);
		if (rc == ResultCode.OK) {
			this.activity.setViewState(UserAgreementViewState.UPDATING_SHOW);
		} else {
			this.activity.procState = UserAgreementProcState.FINISHED;
		}
	}

}
