/*
 * Dialog button handler that hides the overlay, logs the OK tap and clears the control's tscDialog
 * reference; unlike the cancel handler, it leaves the popup flag in preferences untouched.
 */
package com.melneren.econnect.act.chargecontrol;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;

class ChargeControlOkListener implements DialogInterface.OnClickListener {

  ChargeControlOkListener(final ChargeControl control) {
    this.control = control;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    ((Main) control.getParent()).setOverlayVisible(false);
    AppLog.log("EVPHV_UI", "ChargeControl: tap 'OK' button.");
    // OKボタン
    control.tscDialog = null;
  }

  private final ChargeControl control;

}
