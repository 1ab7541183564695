/*
 * Dialog button handler that hides the parent Main activity's overlay, stores false under the
 * charge start alert flag key in the app preferences, and then closes the dialog.
 */
package com.melneren.econnect.act.chargecontrol;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.EvUtils;

class ChargeControlAlertSuppressListener implements DialogInterface.OnClickListener {

  ChargeControlAlertSuppressListener(final ChargeControl control) {
    this.control = control;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    ((Main) control.getParent()).setOverlayVisible(false);
    // Sharedprefに保存する
    SharedPreferences.Editor edt = EvUtils.getAppPreferences(control).edit();
    edt.putBoolean("_CHARGE_CONTROL_CHARGE_START_CMD_ALERT_FLAG_KEY_", false);
    // commit writes synchronously, so the flag is saved before the dialog is cancelled.
    edt.commit();
    dialog.cancel();
  }

  private final ChargeControl control;

}
