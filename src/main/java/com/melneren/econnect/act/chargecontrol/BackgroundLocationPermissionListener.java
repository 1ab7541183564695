/*
 * Dialog button handler that hides the parent Main activity's overlay, requests background
 * location permission from Main, and then drops the control's locationDialog reference.
 */
package com.melneren.econnect.act.chargecontrol;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.melneren.econnect.act.Main;

class BackgroundLocationPermissionListener implements DialogInterface.OnClickListener {

  BackgroundLocationPermissionListener(final ChargeControl control) {
    this.control = control;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    ((Main) control.getParent()).setOverlayVisible(false);
    // The control's parent must be a Main, and 16 comes back to it as the request code.
    ActivityCompat.requestPermissions((Main) control.getParent(),
        new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
        16);
    control.locationDialog = null;
  }

  private final ChargeControl control;

}
