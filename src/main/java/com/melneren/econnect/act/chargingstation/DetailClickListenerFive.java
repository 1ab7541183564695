/*
 * Click listener that forwards each tapped view to the station detail activity's
 * onSetDestinationClick handler, held through a final reference.
 */
package com.melneren.econnect.act.chargingstation;

import android.view.View;

class DetailClickListenerFive implements View.OnClickListener {
    final StationDetailActivity activity;
    DetailClickListenerFive(StationDetailActivity detailActivityinstance) {
        super();
        activity = detailActivityinstance;
    }

    @Override
    public void onClick(View v) {
        activity.onSetDestinationClick(v);
    }
}
