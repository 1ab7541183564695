/*
 * Dialog button handler that hides the overlay, saves false for the control's popup flag key in
 * the app preferences and clears the control's tscDialog reference.
 */
package com.melneren.econnect.act.chargecontrol;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;

class ChargeControlCancelListener implements DialogInterface.OnClickListener {

  ChargeControlCancelListener(final ChargeControl control) {
    this.control = control;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    ((Main) control.getParent()).setOverlayVisible(false);
    AppLog.log("EVPHV_UI", "ChargeControl: tap 'Cancel' button.");
    // Cancelボタン
    SharedPreferences.Editor edt = EvUtils.getAppPreferences(control).edit();
    edt.putBoolean(ChargeControl.TSC_POPUP_FLAG_KEY, false);
    edt.commit();
    // This handler does not cancel the dialog itself; it only drops the control's reference to it.
    control.tscDialog = null;
  }

  private final ChargeControl control;

}
