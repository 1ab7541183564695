/*
 * A Runnable that, when run, sends an empty message with what code 0 to the handler of the given
 * SelfLocationManager.
 */
package com.melneren.econnect.act.chargingstation;

class HandlerMessageRunnable
  implements Runnable
{
  final SelfLocationManager host;

  HandlerMessageRunnable(SelfLocationManager paramSelfLocationManager)
  {
    host = paramSelfLocationManager;
  }

  @Override
  public void run()
  {
    host.handler.sendEmptyMessage(0);
  }
}
