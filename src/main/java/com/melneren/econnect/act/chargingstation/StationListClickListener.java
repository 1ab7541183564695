/*
 * A click listener that gives the clicked view to StationListActivity.onMapClick, so the activity
 * reacts to whichever view it is attached to.
 */
package com.melneren.econnect.act.chargingstation;

import android.view.View;

class StationListClickListener implements View.OnClickListener
{
  final StationListActivity activity;

  StationListClickListener(StationListActivity paramStationListActivity)
  {
    activity = paramStationListActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    activity.onMapClick(paramView);
  }
}
