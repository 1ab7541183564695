/*
 * Forwards each click on its view to StationMapActivity2.onSearchClick, passing the clicked view.
 */
package com.melneren.econnect.act.chargingstation;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

  final StationMapActivity2 activity;

  RefreshClickListener(final StationMapActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View run) {
    activity.onSearchClick(run);
  }
}
