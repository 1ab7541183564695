/*
 * Click listener that forwards each tapped view to the station detail activity's onPhoneClick
 * handler, held through a final reference.
 */
package com.melneren.econnect.act.chargingstation;

import android.view.View;

class DetailClickListenerThree implements View.OnClickListener {
    final StationDetailActivity activity;
    DetailClickListenerThree(StationDetailActivity detailActivityinstance) {
        super();
        activity = detailActivityinstance;
    }

    @Override
    public void onClick(View v) {
        activity.onPhoneClick(v);
    }
}
