/*
 * Forwards each click on the view it is attached to to StationMapActivity2.onShowInfoClick,
 * passing the clicked view along.
 */
package com.melneren.econnect.act.chargingstation;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

  final StationMapActivity2 activity;

  ActionClickListener(final StationMapActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View run) {
    activity.onShowInfoClick(run);
  }
}
