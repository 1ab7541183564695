/*
 * An item-click listener that passes every argument of a list row click unchanged to
 * StationListActivity.onListItemClick, so the activity alone handles row selection.
 */
package com.melneren.econnect.act.chargingstation;

import android.view.View;
import android.widget.AdapterView;

class StationItemClickListener implements AdapterView.OnItemClickListener
{
	final StationListActivity activity;

	StationItemClickListener(StationListActivity paramStationListActivity)
	{
		activity = paramStationListActivity;
	}

	@Override
	public void onItemClick(AdapterView paramAdapterView, View paramView, int position, long id)
	{
		activity.onListItemClick(paramAdapterView,paramView, position, id);
	}
}
