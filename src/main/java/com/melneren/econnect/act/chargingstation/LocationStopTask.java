package com.melneren.econnect.act.chargingstation;

/** Posts the message that stops GPS location updates. */
class LocationStopTask implements Runnable {

  final SelfLocationManager manager;

  LocationStopTask(final SelfLocationManager manager) {
    this.manager = manager;
  }

  @Override
  public void run() {
    // Runs on the scheduler thread; message 1 is the STOP case in LocationHandler.
    manager.handler.sendEmptyMessage(1);
  }
}
