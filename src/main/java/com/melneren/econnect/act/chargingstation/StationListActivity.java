/*
 * Shows the station list tab inside StationTabActivity. Each onResume copies the parent's station
 * list, computes each station's distance from the parent's start position, sorts the copy and
 * binds it to the ListView, so the parent's list keeps its order. Tapping a row stores that
 * station in the parent and switches to the detail tab, recording LIST_TAB as the tab it came
 * from. The map button and the Back key switch to the map tab. onCreate fetches the parent, the
 * service manager and the views, so it must run before onResume.
 */
package com.melneren.econnect.act.chargingstation;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.evphv.lib.core.CoreServiceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class StationListActivity extends Activity {

	static final String className = StationListActivity.class.getName();

	StationTabActivity tabActivity = null;
	private CoreServiceManager serviceManager = null;

	private TextView nicknameText = null;
	private TextView dateText = null;
	private Button mapButton = null;
	private ListView listView = null;

	/**
	 * Reads the tapped row as a StationMarker, so the adapter's items must be StationMarker
	 * objects. The selection is stored in the parent before the tab switch.
	 */
	final void onListItemClick(final AdapterView listView, final View view,
			final int index, final long id) {

		AppLog.log("EVPHV_UI", className + ".listView_OnItemClick ---------->>>");

		StationMarker station = (StationMarker) listView
				.getItemAtPosition(index);
		tabActivity.setSelectedStation(station);
		tabActivity
				.setCurrentTab2(StationTabActivity.DETAIL_TAB, StationTabActivity.LIST_TAB);

		AppLog.log("EVPHV_UI", className + ".listView_OnItemClick <<<----------");

	}

	final void onMapClick(final View arg0) {

		AppLog.log("EVPHV_UI", className + ".map_OnClick ---------->>>");

		onBackEvent();
		AppLog.log("EVPHV_UI", className + ".map_OnClick <<<----------");

	}

	private void onBackEvent() {

		AppLog.log("EVPHV_UI", className + ".onBackEvent ---------->>>");

		tabActivity
				.setCurrentTab2(StationTabActivity.MAP_TAB, null);

		AppLog.log("EVPHV_UI", className + ".onBackEvent <<<----------");

	}

	/**
	 * Writes each station's distance in meters through setChargerCount, then sorts with
	 * StationDistanceComparator. When the parent has no start position, every station gets
	 * Integer.MAX_VALUE. Latitude and longitude are parsed from getHours() and getConnector(); a
	 * non-numeric value throws NumberFormatException out of this method.
	 */
	private void sortByDistance(final List markerList) {

		for (int x = 0; x < markerList.size(); x++) {

			StationMarker marker = (StationMarker) markerList.get(x);

			int distance = Integer.MAX_VALUE;
			double lat = Double.parseDouble(marker.getHours());
			double lng = Double.parseDouble(marker.getConnector());

			try {

				distance = tabActivity.distanceMeters(lat, lng);

			} catch (LocationDistanceException ex) {
				// no start position known: keep the maximum distance
			}

			marker.setChargerCount(distance);

		}

		Collections.sort(markerList, new StationDistanceComparator(this));

	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {

		AppLog.log("EVPHV_UI", className + ".dispatchKeyEvent ---------->>>");

		int keyCode = event.getKeyCode();
		int action = event.getAction();
		// Only the key-down of Back is consumed and sent to the map tab; the key-up and all other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
			onBackEvent();
			return true;
		}

		AppLog.log("EVPHV_UI", className + ".dispatchKeyEvent <<<----------");

		return super.dispatchKeyEvent(event);

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		AppLog.log("EVPHV_UI", className + ".onCreate ---------->>>");

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The layout is chosen from the display metrics, so every view id looked up below must
		// exist in both layouts.
		if (EvUtils.isWideScreenUnsupported(metrics)) {

			AppLog.log("EVPHV_UI", className + ".--Width.360dp");

			setContentView(R.layout.schstalistview);

		} else {

			AppLog.log("EVPHV_UI", className + ".--Width.320dp");

			setContentView(R.layout.schstalistview_320);

		}

		// getParent() is cast to StationTabActivity, so this activity only works when that tab
		// activity hosts it.
		tabActivity = (StationTabActivity) getParent();
		serviceManager = CoreServiceManager.getInstance(this);

		nicknameText = (TextView) findViewById(R.id.schsta_vehicle_nn);
		dateText = (TextView) findViewById(R.id.schsta_update_date);

		mapButton = (Button) findViewById(R.id.schsta_but_map);
		listView = (ListView) findViewById(R.id.schsta_list);

		mapButton.setOnClickListener(new StationListClickListener(this));
		listView.setOnItemClickListener(new StationItemClickListener(this));

		AppLog.log("EVPHV_UI", className + ".onCreate <<<----------");

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		AppLog.log("EVPHV_UI", className + ".onDestroy ----------");

		System.gc();

	}

	@Override
	protected void onPause() {

		super.onPause();

		AppLog.log("EVPHV_UI", className + ".onPause ----------");

	}

	@Override
	protected void onPostResume() {

		super.onPostResume();

		AppLog.log("EVPHV_UI", className + ".onPostResume ----------");

	}

	@Override
	protected void onResume() {

		super.onResume();

		AppLog.log("EVPHV_UI", className + ".onResume ---------->>>");

		List list = tabActivity.getStations();
		Calendar date = tabActivity.getUpdateTime();

		nicknameText.setText(serviceManager.getVehicleInfo().getNickname());

		// Before any update time is set, the date field is shown empty rather than formatting
		// null.
		if (date == null) {

			dateText.setText("");

		} else {

			dateText.setText(EvUtils.formatUpdateTimestamp(date.getTime()));

		}

		// Sorting a copy leaves the parent's shared list untouched. getStations() must not be null
		// here, or the ArrayList constructor throws.
		List stationList = new ArrayList(list);

		sortByDistance(stationList);

		listView.setAdapter(new StationAdapter(this, this, stationList));

		AppLog.log("EVPHV_UI", className + ".onResume <<<----------");

	}

}
