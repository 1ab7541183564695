/*
 * Passes only the new checked state of a compound button to
 * StationMapActivity2.onFocusCheckedChange; the button itself is dropped.
 */
package com.melneren.econnect.act.chargingstation;

import android.widget.CompoundButton;

class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {

  final StationMapActivity2 activity;

  ToggleCheckListener(final StationMapActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public void onCheckedChanged(final CompoundButton run, final boolean value) {
    activity.onFocusCheckedChange(value);
  }
}
