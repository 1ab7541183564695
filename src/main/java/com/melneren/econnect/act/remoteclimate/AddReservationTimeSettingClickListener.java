package com.melneren.econnect.act.remoteclimate;

import android.view.View;

/**
 * 時間入力「Enter」ボタンリスナ
 * 
 * 
 */
class AddReservationTimeSettingClickListener implements View.OnClickListener {
	final RemoteClimateAddReservation addReservation;

	AddReservationTimeSettingClickListener(RemoteClimateAddReservation addReservation) {
		this.addReservation = addReservation;
	}

	@Override
	public void onClick(View view) {
		// Forwards the time-input Enter click to onClickTimeSetting on the owning reservation
		// screen.
		this.addReservation.onClickTimeSetting(view);
	}
}
