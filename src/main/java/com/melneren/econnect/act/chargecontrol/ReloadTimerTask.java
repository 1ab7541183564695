/*
 * When the timer fires, calls the control's reload handler with a null view and then logs;
 * java.util.Timer runs this on its own background thread.
 */
package com.melneren.econnect.act.chargecontrol;

import java.util.TimerTask;

import com.melneren.econnect.generic.AppLog;

class ReloadTimerTask extends TimerTask {

  ReloadTimerTask(final ChargeControl control) {
    this.control = control;
  }

  @Override
  public void run() {
    control.onReloadBtn(null);
    AppLog.log("EVPHV_UI", "ChargeControl: onReloadBtn");
  }

  private final ChargeControl control;

}
