/*
 * Runnable for a scheduler thread that sends empty message 0 to the camera listener's handler, so
 * the update then runs on that handler's thread.
 */
package com.melneren.econnect.act.chargingstation;

/** Posts the delayed camera update message. */
class CameraUpdateTask implements Runnable {

  final StationCameraChangeListener cameraListener;

  CameraUpdateTask(final StationCameraChangeListener cameraListener) {
    this.cameraListener = cameraListener;
  }

  @Override
  public void run() {
    this.cameraListener.handler.sendEmptyMessage(0);
  }
}
