/*
 * Cancel button of a dialog: logs, hides the overlay of the Main activity that parents the
 * challenge activity's tabActivity, then cancels the dialog; that parent must be Main.
 */
package com.melneren.econnect.act.espo;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;

class CancelClickListener implements DialogInterface.OnClickListener
{
  final EspoChallengeActivity activity;

  CancelClickListener(EspoChallengeActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int id)
  {
    AppLog.debug("EVPHV_UI", "cancel");

    ((Main)activity.tabActivity.getParent()).setOverlayVisible(false);
    dialog.cancel();
  }
}
