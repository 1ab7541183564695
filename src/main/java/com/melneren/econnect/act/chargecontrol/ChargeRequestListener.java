/*
 * Dialog button handler that hides the overlay and sends a remote charge-on request through the
 * control's remote data manager, logging the returned result code.
 */
package com.melneren.econnect.act.chargecontrol;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;
import com.melneren.evphv.common.generic.ResultCode;

class ChargeRequestListener implements DialogInterface.OnClickListener {

  ChargeRequestListener(final ChargeControl control) {
    this.control = control;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    ((Main) control.getParent()).setOverlayVisible(false);
    AppLog.log("EVPHV_UI", "ChargeControl: tap 'OK' button.");
    ResultCode ret = control.remoteDataManager.remoteChargeConOn(control);
    AppLog.log("EVPHV_UI", "ChargeControl: result=" + ret);
    // Only an OK result marks a reservation as pending and starts the requesting video with true;
    // any other code is just logged, and no flag changes.
    if (ret == ResultCode.OK) {
      AppLog.log("EVPHV_UI", "ChargeControl: requesting charge.");
      control.reservationPending = true;
      control.showRequestVideo(true);
    } else {
      AppLog.log("EVPHV_UI", "ChargeControl: requesting charge failed.");
    }
  }

  private final ChargeControl control;

}
