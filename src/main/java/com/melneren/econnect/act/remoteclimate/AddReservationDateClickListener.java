/*
 * Forwards each click to RemoteClimateAddReservation.onClickDateSetting, passing the clicked view
 * unchanged; the listener keeps no state beyond the screen reference.
 */
package com.melneren.econnect.act.remoteclimate;

import android.view.View;

/**
 * 日付入力 「Enter」ボタンリスナ
 * 
 * 
 */
class AddReservationDateClickListener implements View.OnClickListener {
	final RemoteClimateAddReservation addReservation;

	AddReservationDateClickListener(RemoteClimateAddReservation addReservation) {
		this.addReservation = addReservation;
	}

	@Override
	public void onClick(View view) {
		this.addReservation.onClickDateSetting(view);
	}
}
