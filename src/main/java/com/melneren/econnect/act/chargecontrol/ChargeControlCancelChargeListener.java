/*
 * Dialog button handler that hides the parent Main activity's overlay, logs the tap and closes the
 * dialog; no charge state or preference is changed.
 */
package com.melneren.econnect.act.chargecontrol;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;

class ChargeControlCancelChargeListener implements DialogInterface.OnClickListener {

  ChargeControlCancelChargeListener(final ChargeControl control) {
    this.control = control;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    ((Main) control.getParent()).setOverlayVisible(false);
    AppLog.log("EVPHV_UI", "ChargeControl: tap 'Cancel' button.");
    // Cancelボタン処理
    dialog.cancel();
  }

  private final ChargeControl control;

}
