/*
 * Click listener that forwards each tapped view to the station detail activity's onUrlClick
 * handler, held through a final reference.
 */
package com.melneren.econnect.act.chargingstation;

import android.view.View;

class DetailClickListenerFour implements View.OnClickListener {
    final StationDetailActivity activity;
    DetailClickListenerFour(StationDetailActivity detailActivityinstance) {
        super();
        activity = detailActivityinstance;
    }

    @Override
    public void onClick(View v) {
        activity.onUrlClick(v);
    }
}
