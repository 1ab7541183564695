/*
 * Picks the next tab from the reservation screen's requestMode when the dialog is confirmed. A
 * one-time add or edit switches the parent tab host to delReservationTag. A repeat add or edit
 * switches it to failedReservationTag.
 */
package com.melneren.econnect.act.remoteclimate;

import android.content.DialogInterface;

class AddReservationConfirmListener implements DialogInterface.OnClickListener {
    final RemoteClimateAddReservation reservation;

    AddReservationConfirmListener(RemoteClimateAddReservation r) {
        reservation = r;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // The clicked item index is ignored, and a mode with no case here leaves the current tab
        // unchanged.
        switch (reservation.requestMode) {
            case REQUEST_ADD_ONETIME: 
            case REQUEST_EDIT_ONETIME: 
                reservation.parentTab
                .setCurrentTab(RemoteClimateTabActivity.delReservationTag, null);
                break;
            case REQUEST_ADD_REPEAT: 
            case REQUEST_EDIT_REPEAT:
                reservation.parentTab
                .setCurrentTab(RemoteClimateTabActivity.failedReservationTag, null);
                break;
        }
    }
}
