package com.melneren.econnect.act.remoteclimate;

import android.content.DialogInterface;

/**
 * ダイアログボタンリスナー
 * 
 * 
 */
class AddReservationConfirmListener2 implements DialogInterface.OnClickListener {
	final RemoteClimateAddReservation addReservation;

	AddReservationConfirmListener2(RemoteClimateAddReservation addReservation) {
		this.addReservation = addReservation;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// pendingResume is set before the caution screen opens, so the flag is already true when the parent tab
		// acts.
		this.addReservation.pendingResume = true;
		this.addReservation.parentTab.openCautionActivity();
	}
}
