/*
 * Forwards each click to RemoteClimateAddReservation.onClickTimeSetting, passing the clicked view
 * unchanged; the listener keeps no state beyond the screen reference.
 */
package com.melneren.econnect.act.remoteclimate;

import android.view.View;

/**
 * 時間入力「Enter」ボタンリスナ
 * 
 * 
 */
class AddReservationTimeClickListener implements View.OnClickListener {
	final RemoteClimateAddReservation addReservation;

	AddReservationTimeClickListener(RemoteClimateAddReservation addReservation) {
		this.addReservation = addReservation;
	}

	@Override
	public void onClick(View view) {
		this.addReservation.onClickTimeSetting(view);
	}
}
