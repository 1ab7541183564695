/*
 * Forwards each click on its view to StationMapActivity2.onShowListClick, passing the clicked
 * view.
 */
package com.melneren.econnect.act.chargingstation;

import android.view.View;

class ZoomClickListener implements View.OnClickListener {

  final StationMapActivity2 activity;

  ZoomClickListener(final StationMapActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View run) {
    activity.onShowListClick(run);
  }
}
