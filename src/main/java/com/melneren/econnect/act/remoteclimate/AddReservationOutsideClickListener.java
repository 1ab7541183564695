/*
 * View click listener that passes each click, with the clicked view, straight to the
 * add-reservation screen's onClickOutside handler.
 */
package com.melneren.econnect.act.remoteclimate;

import android.view.View;

/**
 * 枠外ボタンのリスナ
 * 
 * 
 */
class AddReservationOutsideClickListener implements View.OnClickListener {
	final RemoteClimateAddReservation addReservation;

	AddReservationOutsideClickListener(RemoteClimateAddReservation addReservation) {
		this.addReservation = addReservation;
	}

	@Override
	public void onClick(View view) {
		this.addReservation.onClickOutside(view);
	}
}
