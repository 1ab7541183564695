/*
 * Dialog button handler that hides the parent Main activity's overlay and then cancels the dialog,
 * changing no other state.
 */
package com.melneren.econnect.act.chargecontrol;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;

class ChargeControlCloseListener implements DialogInterface.OnClickListener {

  ChargeControlCloseListener(final ChargeControl control) {
    this.control = control;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    ((Main) control.getParent()).setOverlayVisible(false);
    dialog.cancel();  // ダイアログを閉じるだけ
  }

  private final ChargeControl control;

}
