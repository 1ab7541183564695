package com.melneren.econnect.act.remoteclimate;

import android.content.DialogInterface;

/**
 * Passes the index of the chosen dialog item to handleDeleteChoice.
 */
class AddReservationDialogListener implements DialogInterface.OnClickListener{
	final RemoteClimateAddReservation reservation;
	
	AddReservationDialogListener(RemoteClimateAddReservation r){
		reservation=r;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		reservation.handleDeleteChoice(item);
	}
	
	
}
