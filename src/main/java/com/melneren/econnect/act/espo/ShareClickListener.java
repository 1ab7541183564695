package com.melneren.econnect.act.espo;

import android.content.DialogInterface;

import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;

/**
 * Share button of a dialog. It hides the Main overlay, cancels the dialog and then opens the share
 * menu. tabActivity's parent must be Main.
 */
class ShareClickListener implements DialogInterface.OnClickListener
{
  final EspoChallengeActivity activity;

  ShareClickListener(EspoChallengeActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int id)
  {
    AppLog.debug("EVPHV_UI", "share");

    ((Main)activity.tabActivity.getParent()).setOverlayVisible(false);
    dialog.cancel();
    activity.openSnsMenu(null);
  }
}
