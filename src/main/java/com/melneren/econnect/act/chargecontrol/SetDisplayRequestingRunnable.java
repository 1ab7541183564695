/*
 * When run, logs and then calls the control's showRequestVideo with false, the opposite of the
 * true passed after a successful charge request.
 */
package com.melneren.econnect.act.chargecontrol;

import com.melneren.econnect.generic.AppLog;

class SetDisplayRequestingRunnable implements Runnable {

  SetDisplayRequestingRunnable(final ChargeControl control) {
    this.control = control;
  }

  @Override
  public void run() {
    AppLog.log("EVPHV_UI", "ChargeControl: delaySetDisplayRequesting() - run()");
    control.showRequestVideo(false);
  }

  private final ChargeControl control;

}
