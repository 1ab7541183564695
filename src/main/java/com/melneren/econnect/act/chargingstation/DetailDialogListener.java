/*
 * Handles a pick in a list dialog on the station detail screen. It first hides the overlay on the
 * Main activity that is the parent of the detail's tab activity. Index 0 then opens the map link
 * and index 1 runs executeGMemoryLink. Any other index only hides the overlay.
 */
package com.melneren.econnect.act.chargingstation;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;

class DetailDialogListener implements DialogInterface.OnClickListener {
    final StationDetailActivity activity;
    DetailDialogListener(StationDetailActivity detailActivityinstance) {
        super();
        activity = detailActivityinstance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((Main) activity.tabActivity.getParent()).setOverlayVisible(false);
        // which is the index of the chosen list item
        switch (which) {
            case 0:
                activity.executeGoogleMapLink();
                break;
            case 1:
                activity.executeGMemoryLink();
                break;
        }

    }
}
