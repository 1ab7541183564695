/*
 * On a dialog click, hides the overlay of the Main activity that is the parent of the climate tab
 * activity, then calls resetRemoteClimate and logs the click. The parent must be a Main for the
 * cast to work.
 */
package com.melneren.econnect.act.remoteclimate;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;

class RemoteClimateOkListener implements DialogInterface.OnClickListener {
    final RemoteClimate climate;

    RemoteClimateOkListener(RemoteClimate r) {
        climate = r;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        ((Main)climate.tabActivity.getParent()).setOverlayVisible(false);
        climate.resetRemoteClimate();

        AppLog.debug("EVPHV_UI", RemoteClimate.logTag+"OK");
    }
}
