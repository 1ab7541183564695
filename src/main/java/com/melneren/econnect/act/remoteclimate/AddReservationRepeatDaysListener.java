/*
 * Dialog listener that stores the chosen repeat days and refreshes their text, but only if
 * validateRepetition accepts them.
 */
package com.melneren.econnect.act.remoteclimate;

import android.content.DialogInterface;
import android.widget.TextView;

/**
 * 繰り返し日程選択ダイアログリスナー
 * 
 * 
 */
class AddReservationRepeatDaysListener implements DialogInterface.OnClickListener {
	final RemoteClimateAddReservation addReservation;
	final boolean[] selectedDays;

	AddReservationRepeatDaysListener(RemoteClimateAddReservation addReservation,
			boolean[] selectedDays) {
		this.addReservation = addReservation;
		this.selectedDays = selectedDays;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (this.addReservation.validateRepetition(this.selectedDays)) {
			// The array reference is stored here, not a copy of it.
			this.addReservation.repetitionFlags = this.selectedDays;
			TextView textView = this.addReservation.repetitionText;
			RemoteClimateAddReservation owner = this.addReservation;
			String text = owner.getRepetitionText();
			textView.setText(text);
		}
		// The dialog is cancelled whether or not validation passed, so a rejected choice is simply
		// dropped.
		dialog.cancel();
	}
}
