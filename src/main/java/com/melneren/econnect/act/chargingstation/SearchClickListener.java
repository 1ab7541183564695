/*
 * Forwards each click on its view to StationMapActivity2.onUpdateClick, passing the clicked view.
 */
package com.melneren.econnect.act.chargingstation;

import android.view.View;

class SearchClickListener implements View.OnClickListener {

  final StationMapActivity2 activity;

  SearchClickListener(final StationMapActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View run) {
    activity.onUpdateClick(run);
  }
}
