/*
 * Click listener that forwards each tapped view to the station detail activity's onBackClick
 * handler, held through a final reference.
 */
package com.melneren.econnect.act.chargingstation;

import android.view.View;

class DetailClickListenerOne implements View.OnClickListener {
    final StationDetailActivity activity;
    DetailClickListenerOne(StationDetailActivity detailActivityinstance) {
        super();
        activity = detailActivityinstance;
    }

    @Override
    public void onClick(View v) {
        activity.onBackClick(v);
    }
}
