/*
 * A dialog click listener that does nothing; its constructor ignores the reservation passed in.
 */
package com.melneren.econnect.act.remoteclimate;

import android.content.DialogInterface;

class AddReservationEmptyListener implements DialogInterface.OnClickListener {
	AddReservationEmptyListener(RemoteClimateAddReservation reservation) {
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
	}
}
