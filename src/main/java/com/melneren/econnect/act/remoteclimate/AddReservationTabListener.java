/*
 * Whatever dialog item is clicked, switches the reservation screen's parent tab host to the
 * reserveListTag tab and passes null along with it.
 */
package com.melneren.econnect.act.remoteclimate;

import android.content.DialogInterface;

class AddReservationTabListener implements DialogInterface.OnClickListener {
    final RemoteClimateAddReservation reservation;

    AddReservationTabListener(RemoteClimateAddReservation r) {
        reservation = r;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
    	reservation.parentTab
        .setCurrentTab(RemoteClimateTabActivity.reserveListTag, null);
    }
}
