/*
 * On a dialog click, hides the overlay of the Main activity that is the parent of the climate tab
 * activity, then cancels the clicked dialog. The parent must be a Main for the cast to work.
 */
package com.melneren.econnect.act.remoteclimate;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;

class RemoteClimateDialogCancelListener implements DialogInterface.OnClickListener {
    final RemoteClimate climate;

    RemoteClimateDialogCancelListener(RemoteClimate r) {
        climate = r;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        ((Main)climate.tabActivity.getParent()).setOverlayVisible(false);
        dialog.cancel();
    }
}
