/*
 * Forwards each click to RemoteClimateAddReservation.onClickDelReservation with the clicked view;
 * the listener keeps no state beyond the screen reference.
 */
package com.melneren.econnect.act.remoteclimate;

import android.view.View;

class AddReservationDeleteClickListener implements View.OnClickListener {
	final RemoteClimateAddReservation addReservation;

	AddReservationDeleteClickListener(RemoteClimateAddReservation addReservation) {
		this.addReservation = addReservation;
	}

	@Override
	public void onClick(View view) {
		this.addReservation.onClickDelReservation(view);
	}
}
