/*
 * Sends a click on the back button to onBackBtn of the reservation screen it was built with,
 * passing the clicked view.
 */
package com.melneren.econnect.act.remoteclimate;

import android.view.View;

class AddReservationBackListener implements View.OnClickListener{
	final RemoteClimateAddReservation reservation;
	
	AddReservationBackListener(RemoteClimateAddReservation r){
		reservation=r;
	}
	
	@Override
	public void onClick(View v) {
		reservation.onBackBtn(v);
	}
	
}
