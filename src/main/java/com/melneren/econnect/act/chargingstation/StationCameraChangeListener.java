package com.melneren.econnect.act.chargingstation;

import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Camera change process class. */
public class StationCameraChangeListener implements OnCameraChangeListener {

  /** The Constant TAG. */
  private static final String TAG = "com.melneren.econnect.act.chargingstation.r";

  /** Executor shared by all listeners, so a new screen does not start another thread. */
  private static final ScheduledExecutorService SHARED_SCHEDULER =
      Executors.newSingleThreadScheduledExecutor();

  /** Executor for waiting camera end. */
  private ScheduledExecutorService scheduler = null;

  /** Future object. */
  private ScheduledFuture pendingFuture = null;

  /** Runnable object. */
  private Runnable cameraTask = new CameraUpdateTask(this);

  /** Run to get station information. */
  Handler handler = new CameraUpdateHandler(this);

  /** Activity. */
  StationMapActivity2 activity = null;

  /**
   * Initialization processing.
   * 
   * @param activity
   *          the activity
   */
  public StationCameraChangeListener(final StationMapActivity2 activity) {
    Log.d("EVPHV_UI", TAG + ".StationCameraChangeListener ---------->>>");

    this.activity = activity;

    // cameraTask runs on this thread, off the main thread, and only posts to handler.
    scheduler = SHARED_SCHEDULER;
    Log.d("EVPHV_UI", TAG + ".StationCameraChangeListener <<<----------");
  }

  /**
   * Delay update process.
   */
  public void scheduleUpdate() {
    // Debounce: each change cancels the pending notify and restarts a 1 s wait. Changes at 0, 0.4
    // and 0.9 s give one notify at 1.9 s.
    if (null != pendingFuture) {
      pendingFuture.cancel(true);
    }

    pendingFuture = scheduler.schedule(cameraTask, 1000, TimeUnit.MILLISECONDS);
  }

  @Override
  public void onCameraChange(final CameraPosition position) {

    try {

      Log.d("EVPHV_UI", TAG + "onCameraChange.centerLat" + position.target.latitude);
      Log.d("EVPHV_UI", TAG + "onCameraChange.centerLong" + position.target.longitude);
      // Called for every camera move, so the activity is notified only once the camera has been
      // still for 1 s.
      scheduleUpdate();
    } catch (OutOfMemoryError e) {
      Log.e("EVPHV_UI", TAG + e);
    }
  }
}
