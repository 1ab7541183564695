/*
 * Forwards each click to RemoteClimateAddReservation.onClickComplete with the clicked view; the
 * listener keeps no state beyond the screen reference.
 */
package com.melneren.econnect.act.remoteclimate;

import android.view.View;

/**
 * 登録ボタンリスナ
 * 
 * 
 */
class AddReservationSubmitClickListener implements View.OnClickListener {
	final RemoteClimateAddReservation addReservation;

	AddReservationSubmitClickListener(RemoteClimateAddReservation addReservation) {
		this.addReservation = addReservation;
	}

	@Override
	public void onClick(View view) {
		this.addReservation.onClickComplete(view);
	}
}
