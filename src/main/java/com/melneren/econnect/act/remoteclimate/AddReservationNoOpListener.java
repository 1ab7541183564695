/*
 * Dialog button listener whose click handler does nothing, which leaves any effect of the button
 * to the dialog itself.
 */
package com.melneren.econnect.act.remoteclimate;

import android.content.DialogInterface;

class AddReservationNoOpListener implements DialogInterface.OnClickListener {
	AddReservationNoOpListener(RemoteClimateAddReservation addReservation) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
