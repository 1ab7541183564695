/*
 * Forwards each click on its view to StationMapActivity2.onBackClick, passing the clicked view.
 */
package com.melneren.econnect.act.chargingstation;

import android.view.View;

class FilterClickListener implements View.OnClickListener {

  final StationMapActivity2 activity;

  FilterClickListener(final StationMapActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View run) {
    activity.onBackClick(run);
  }
}
