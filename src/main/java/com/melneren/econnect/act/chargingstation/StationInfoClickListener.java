/*
 * A click listener that sends every click, whatever view was pressed, to the information
 * activity's onBackEvent.
 */
package com.melneren.econnect.act.chargingstation;

import android.view.View;

class StationInfoClickListener implements View.OnClickListener
{
	final StationInfomationActivity activity;

	StationInfoClickListener(StationInfomationActivity paramStationInfomationActivity)
	{
		activity = paramStationInfomationActivity;
	}

	@Override
	public void onClick(View paramView)
	{
		activity.onBackEvent();
	}
}
