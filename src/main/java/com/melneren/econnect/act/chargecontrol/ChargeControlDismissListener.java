/*
 * Whenever the dialog is dismissed, by any route, asks the charge control to run its background
 * location check.
 */
package com.melneren.econnect.act.chargecontrol;

import android.content.DialogInterface;

class ChargeControlDismissListener implements DialogInterface.OnDismissListener {

  ChargeControlDismissListener(final ChargeControl control) {
    this.control = control;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    control.checkBackgroundLocation();
  }

  private final ChargeControl control;

}
