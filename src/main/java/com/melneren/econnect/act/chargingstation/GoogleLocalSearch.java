/*
 * Runs place text searches in the background for a station map screen, and keeps at most one
 * search live at a time. executeRequest cancels and forgets every earlier task before it starts a
 * new PlaceSearchTask. That task posts its outcome to the shared handler field.
 */
package com.melneren.econnect.act.chargingstation;

import android.os.AsyncTask;
import android.os.Handler;

import com.melneren.econnect.generic.AppLog;

import java.util.ArrayList;
import java.util.List;

public class GoogleLocalSearch
{
  static final String className = "com.melneren.econnect.act.chargingstation.g";
  StationMapActivity2 activity = null;
  /**
   * Receives the what 0 (addresses) and what 9 (failure) messages that PlaceSearchTask sends.
   */
  Handler handler = new StationUpdateHandler(this);
  /**
   * Holds the tasks started by executeRequest; because it is cleared first, it holds at most one
   * task after each executeRequest.
   */
  private List tasks = null;

  public GoogleLocalSearch(StationMapActivity2 paramStationMapActivity)
  {
    AppLog.debug("EVPHV_UI", className + ".GoogleLocalSearch ---------->>>");
    activity = paramStationMapActivity;
    tasks = new ArrayList();
    AppLog.debug("EVPHV_UI", className + ".GoogleLocalSearch <<<----------");
  }

  public void cancelRequest()
  {
    AppLog.debug("EVPHV_UI", className + ".cancelRequest ---------->>>");
    // cancel(false) does not interrupt a network call already running, but the task checks
    // isCancelled before posting, so a cancelled task sends no message.
    for (int i = 0; ; i++)
    {
      if (i >= tasks.size())
      {
        tasks.clear();
        AppLog.debug("EVPHV_UI", className + ".cancelRequest <<<----------");
        return;
      }
      ((PlaceSearchTask)tasks.get(i)).cancel(false);
    }
  }

  public void executeRequest(String queryString, int radius, double latitude, double longitude)
  {
    AppLog.debug("EVPHV_UI", className + ".executeRequest ---------->>>");
    cancelRequest();
    AsyncTask localPlaceSearchTask = new PlaceSearchTask(this);
    tasks.add(localPlaceSearchTask);
    // The parameters go in as strings in the order query, radius, latitude, longitude.
    localPlaceSearchTask.execute(new String[] { queryString, String.valueOf(radius), String.valueOf(latitude), String.valueOf(longitude) });
    AppLog.debug("EVPHV_UI", className + ".executeRequest <<<----------");
  }
}
