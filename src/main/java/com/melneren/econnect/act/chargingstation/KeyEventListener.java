/*
 * Forwards key events from its view to StationMapActivity2.onSearchKey and returns that method's
 * result, which tells Android whether the event was consumed.
 */
package com.melneren.econnect.act.chargingstation;

import android.view.KeyEvent;
import android.view.View;

class KeyEventListener implements View.OnKeyListener {

  final StationMapActivity2 activity;

  KeyEventListener(final StationMapActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public boolean onKey(final View run, final int id, final KeyEvent event) {
    return activity.onSearchKey(run, id, event);
  }
}
