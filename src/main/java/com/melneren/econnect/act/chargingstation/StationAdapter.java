/*
 * Renders each StationMarker as a list row with an icon picked by name, the station name, and a
 * number taken from getChargerCount shown with a kilometre unit. The row layout is picked from the
 * screen metrics only when a new view is made. The distance unit is read once from the tab
 * activity when the adapter is built.
 */
package com.melneren.econnect.act.chargingstation;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;

import java.util.List;

class StationAdapter extends ArrayAdapter
{
	final StationListActivity activity;
	/**
	 * This is the same list given to the ArrayAdapter superclass, and rows are read from it
	 * directly by position.
	 */
	private List stations = null;
	private LayoutInflater inflater = null;
	private String distanceUnit = "";

	public StationAdapter(StationListActivity paramStationListActivity, Context context, List list)
	{
		super(context, 0,list);
		activity = paramStationListActivity;
		AppLog.debug("EVPHV_UI", StationListActivity.className + ".StationAdapter ---------->>>");
		stations = list;
		// "layout_inflater" is the system service name for LayoutInflater.
		inflater = ((LayoutInflater) context.getSystemService("layout_inflater"));
		distanceUnit = paramStationListActivity.tabActivity.getDistanceUnit();
		AppLog.debug("EVPHV_UI", StationListActivity.className + ".StationAdapter <<<----------");
	}

	@Override
	public View getView(int position, View convertview, ViewGroup viewgroup)
	{
		StationMarker stationMarker =  (StationMarker) stations.get(position);		
		int distance = stationMarker.getChargerCount();
		String distanceText = "";
	    String unitText = "";
		// Integer.MAX_VALUE marks a station with no value to show; its row keeps the number and
		// the unit blank.
		if (distance != Integer.MAX_VALUE)
		{
		  // The value is divided by 1000 and printed with one decimal in the default locale, so
		  // 2500 becomes "2.5".
		  distanceText = String.valueOf(String.format("%.1f", Float.valueOf(stationMarker.getChargerCount() / 1000.0F)));

		  if (!distanceUnit.equals("Km"))
		  {
		     distanceUnit.equals("Mile");
		  }

		  unitText = activity.getString(R.string.IDS_CHARGING_STATION_KM_UNIT);
		}
	
		// The marker icon is a drawable resource name, resolved by name below.
		String name  = stationMarker.getMarkerIcon();
		
		// Only new rows are inflated; a recycled convertview keeps the layout chosen when it was
		// first made.
		if (convertview == null)
		{
				DisplayMetrics displayMetrics = new DisplayMetrics();
	            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				if (EvUtils.isWideScreenUnsupported(displayMetrics))
				{
				   AppLog.debug("EVPHV_UI", StationListActivity.className + ".--Width.360dp");
				   convertview = inflater.inflate(R.layout.station_list_row_360, null);
				}
				else
				{
				   AppLog.debug("EVPHV_UI", StationListActivity.className + ".--Width.320dp");
				   convertview = inflater.inflate(R.layout.station_list_row_320, null);
				}
		}

		// getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then throws
		// Resources.NotFoundException. Every marker icon name must therefore match a drawable in
		// this package.
		int mipmapResourceId = getContext().getResources().getIdentifier(name, "drawable", getContext().getPackageName());
		((ImageView)convertview.findViewById(R.id.station_picture)).setImageDrawable(getContext().getResources().getDrawable(mipmapResourceId));
		
		((TextView)convertview.findViewById(R.id.station_name)).setText(stationMarker.getStationName());
        ((TextView)convertview.findViewById(R.id.station_distance)).setText(distanceText);
        ((TextView)convertview.findViewById(R.id.kilometer)).setText(unitText);
		return convertview;
	}
}
