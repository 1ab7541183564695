package com.melneren.econnect.act.chargingstation;

import android.os.Handler;
import android.os.Message;

/** Notifies the activity on the main thread that the camera has settled. */
class CameraUpdateHandler extends Handler {

  final StationCameraChangeListener cameraListener;

  CameraUpdateHandler(final StationCameraChangeListener cameraListener) {
    this.cameraListener = cameraListener;
  }

  @Override
  public void handleMessage(final Message run) {
    // Any message triggers this whatever its what value; it runs on the Looper of the thread that
    // built the listener.
    this.cameraListener.activity.onMapCenterChanged();
  }
}
