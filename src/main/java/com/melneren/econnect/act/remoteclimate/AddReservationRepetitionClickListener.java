/*
 * Forwards each click on the repetition input to onClickRepetition of the owning
 * RemoteClimateAddReservation, passing the clicked view unchanged.
 */
package com.melneren.econnect.act.remoteclimate;

import android.view.View;

/**
 * 繰り返し入力リスナ
 */
class AddReservationRepetitionClickListener implements View.OnClickListener {
	final RemoteClimateAddReservation addReservation;

	AddReservationRepetitionClickListener(RemoteClimateAddReservation addReservation) {
		this.addReservation = addReservation;
	}

	@Override
	public void onClick(View view) {
		this.addReservation.onClickRepetition(view);
	}
}
