/*
 * Dialog button handler that cancels the dialog and then moves the splash activity to the login
 * screen; the button index is not consulted.
 */
package com.melneren.econnect.act.certification;

import android.content.DialogInterface;

class SplashDialogRetryListener implements DialogInterface.OnClickListener {

  SplashDialogRetryListener(final SplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
    activity.showLoginScreen();
  }

  private final SplashActivity activity;

}
