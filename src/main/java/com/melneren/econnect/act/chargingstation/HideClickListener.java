/*
 * Handles a click by calling onFocusCheckedChange(false) on the activity, ignoring which view was
 * clicked.
 */
package com.melneren.econnect.act.chargingstation;

import android.view.View;

class HideClickListener implements View.OnClickListener {

  final StationMapActivity2 activity;

  HideClickListener(final StationMapActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View run) {
    activity.onFocusCheckedChange(false);
  }
}
