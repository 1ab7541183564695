/*
 * Tracks the device position for StationMapActivity2 from both the GPS and network providers,
 * storing each fix in lastLocation and passing it to the activity. Once started, network updates
 * are requested every 10 s until removed. GPS is switched on and off through LocationHandler
 * messages, with the delays run on the single-thread scheduler and the latest delay kept in
 * timeoutFuture. requestLocationUpdates starts both providers, and removeUpdates stops both and
 * cancels the pending delay.
 */
package com.melneren.econnect.act.chargingstation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import com.melneren.econnect.generic.AppLog;

/** Current position management class. */
public class SelfLocationManager {

  /** Caller activity. */
  private StationMapActivity2 activity = null;

  /** Location manager. */
  LocationManager locationManager = null;

  /** GPS Location listener. */
  LocationListener locationListener = null;

  /** Network Location listener. */
  private LocationListener networkListener = null;

  /** Last location information. */
  private Location lastLocation = null;

  /**
   * Background thread for the GPS stop and restart delays; stopTask only posts message 1 to
   * handler, so the location manager is touched on the handler's thread.
   */
  ScheduledExecutorService scheduler = null;

  /**
   * The most recently scheduled stop or restart task, replaced on each step of the GPS cycle.
   */
  ScheduledFuture timeoutFuture = null;

  Runnable restartTask = new HandlerMessageRunnable(this);

  Runnable stopTask = new LocationStopTask(this);

  /**
   * Built during field initialization, so the no-argument Handler constructor binds it to the
   * looper of the thread that constructs this manager.
   */
  Handler handler = new LocationHandler(this);

  /** The Constant TAG. */
  static final String TAG = "com.melneren.econnect.act.chargingstation.n";

  /**
   * Initialization processing.
   * 
   * @param activity
   *          caller of activity
   */
  public SelfLocationManager(final StationMapActivity2 activity) {
    AppLog.log("EVPHV_UI", SelfLocationManager.TAG + ".SelfLocationManager ---------->>>");
    this.activity = activity;

    locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

    // GPS and network use separate listener instances, so message 1 can remove GPS updates alone
    // while network updates keep arriving.
    locationListener = new SelfLocationListener(this);

    networkListener = new SelfLocationListener(this);

    scheduler = Executors.newSingleThreadScheduledExecutor();

    AppLog.log("EVPHV_UI", SelfLocationManager.TAG + ".SelfLocationManager <<<----------");
  }

  /**
   * Location update processing.
   * 
   * @param location
   *          updated location information
   */
  public void handleLocation(final Location location) {
    AppLog.log("EVPHV_UI", SelfLocationManager.TAG + ".onLocationChanged ---------->>>");

    this.lastLocation = location;

    if (this.activity != null)
      this.activity.onLocationChanged(location, this);

    AppLog.log("EVPHV_UI", SelfLocationManager.TAG + ".onLocationChanged <<<----------");
  }

  /**
   * Location update stop processing
   */
  public void removeUpdates() {
    AppLog.log("EVPHV_UI", SelfLocationManager.TAG + ".removeUpdates ---------->>>");
    if (this.locationManager != null) {
      this.locationManager.removeUpdates(this.locationListener);
      this.locationManager.removeUpdates(this.networkListener);
    }

    // Cancels the pending stop or restart delay, so the GPS cycle does not carry on after updates
    // are removed.
    if (timeoutFuture != null)
      timeoutFuture.cancel(true);

    AppLog.log("EVPHV_UI", SelfLocationManager.TAG + ".removeUpdates <<<----------");
  }

  /**
   * Location update start process.
   * 
   * @exception SelfLocationException
   *              the location manager exception
   */
  public void requestLocationUpdates() throws SelfLocationException {
    AppLog.log("EVPHV_UI", SelfLocationManager.TAG + ".requestLocationUpdates ---------->>>");
    if (this.locationManager == null)
      throw new SelfLocationException(this);

    try {
      boolean isGPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      boolean isNetworkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

      // For example, with GPS off and network on, the check passes; message 0 then returns early
      // in LocationHandler, and only network updates run.
      if (!isGPSProvider && !isNetworkProvider)
        throw new SelfLocationException(this);

      // GPS is not requested here but through message 0, so its 30 s on and 60 s off timing stays
      // in LocationHandler.
      handler.sendEmptyMessage(0);

      if (isNetworkProvider)
        this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, networkListener);
    } catch (final SelfLocationException ex) {
      // Rethrown as is, so that the check failures above are not logged and wrapped again by the
      // general handler below.
      throw ex;
    } catch (final Exception e) {
      AppLog.logException("EVPHV_UI", SelfLocationManager.TAG, e);
      throw new SelfLocationException(this);
    }

    AppLog.log("EVPHV_UI", SelfLocationManager.TAG + ".requestLocationUpdates <<<----------");
  }
}
