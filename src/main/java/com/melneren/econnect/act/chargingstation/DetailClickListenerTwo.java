/*
 * Click listener that forwards each tapped view to the station detail activity's onMapClick
 * handler, held through a final reference.
 */
package com.melneren.econnect.act.chargingstation;

import android.view.View;

class DetailClickListenerTwo implements View.OnClickListener {
    final StationDetailActivity activity;
    DetailClickListenerTwo(StationDetailActivity detailActivityinstance) {
        super();
        activity = detailActivityinstance;
    }

    @Override
    public void onClick(View v) {
        activity.onMapClick(v);
    }
}
