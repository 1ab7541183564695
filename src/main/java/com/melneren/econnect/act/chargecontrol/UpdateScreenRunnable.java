/*
 * When run, redraws the charge control screen from the control's latestRecord as it is at that
 * moment, not as it was when posted.
 */
package com.melneren.econnect.act.chargecontrol;

import com.melneren.econnect.generic.AppLog;

class UpdateScreenRunnable implements Runnable {

  UpdateScreenRunnable(final ChargeControl control) {
    this.control = control;
  }

  @Override
  public void run() {
    AppLog.log("EVPHV_UI", "ChargeControl: delayUpdateScreen() - run()");
    control.refreshScreen(control.latestRecord);
  }

  private final ChargeControl control;

}
