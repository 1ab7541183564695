/*
 * Forwards every checked-state change of a compound button, with the button and its new state, to
 * StationMapActivity2.onTypeCheckedChange.
 */
package com.melneren.econnect.act.chargingstation;

import android.widget.CompoundButton;

class FilterCheckListener implements CompoundButton.OnCheckedChangeListener {

  final StationMapActivity2 activity;

  FilterCheckListener(final StationMapActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public void onCheckedChanged(final CompoundButton run, final boolean value) {
    activity.onTypeCheckedChange(run, value);
  }
}
