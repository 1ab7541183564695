/*
 * Dialog button handler that cancels the dialog and then calls the splash activity's
 * onServiceConnected, ignoring which button fired it.
 */
package com.melneren.econnect.act.certification;

import android.content.DialogInterface;

class SplashServiceConnectListener implements DialogInterface.OnClickListener {

  SplashServiceConnectListener(final SplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
    activity.onServiceConnected();
  }

  private final SplashActivity activity;

}
