/*
 * Dialog button handler that hides the parent Main activity's overlay and clears the control's
 * locationDialog reference, without requesting any permission.
 */
package com.melneren.econnect.act.chargecontrol;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;

class ChargeControlLaterListener implements DialogInterface.OnClickListener {

  ChargeControlLaterListener(final ChargeControl control) {
    this.control = control;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    ((Main) control.getParent()).setOverlayVisible(false);
    control.locationDialog = null;
  }

  private final ChargeControl control;

}
