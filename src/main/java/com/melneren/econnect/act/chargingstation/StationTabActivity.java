/*
 * Hosts the charging station screens as four tabs (map, list, detail and info) and holds the state
 * they share. That state is the station list, the selected station, the update time, loaded and
 * dirty flags, a title text, a selected tag and a start position used for distances. Child
 * activities reach this state through getParent() and switch tabs with setCurrentTab2. The origin
 * coordinates are static, so they outlive any one instance. On each resume it also asks its parent
 * Main to destroy four other tabs.
 */
package com.melneren.econnect.act.chargingstation;

import android.app.TabActivity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.TabHost;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;

import java.util.Calendar;
import java.util.List;

public class StationTabActivity extends TabActivity {
	

	static final String className = StationTabActivity.class.getName();

	/**
	 * Tab tags. Each is this class name plus a suffix, and setCurrentTab2 switches tabs by these
	 * strings.
	 */
	public final static String MAP_TAB = StationTabActivity.class.getName()
			+ ".StationMap";
	public final static String LIST_TAB = StationTabActivity.class.getName()
			+ ".StationList";
	public final static String DETAIL_TAB = StationTabActivity.class.getName()
			+ ".StationDetail";
	public final static String INFO_TAB = StationTabActivity.class.getName()
			+ ".StationInfomation";

	/**
	 * Static, so once set they are seen by every instance of this activity until changed.
	 */
	private static Double originLatitude = null;
	private static Double originLongitude = null;

	private String selectedTag = "";

	private List stations = null;
	private StationMarker selectedStation = null;
	private Calendar updateTime = null;
	private boolean loaded = false;

	/**
	 * Start position for distanceMeters; while either value is null, distanceMeters throws
	 * LocationDistanceException.
	 */
	private Double startLatitude = null;
	private Double startLongitude = null;

	private String title = "";
	private boolean dirty = false;

	public static String convertDegToDms(final String deg) {

		AppLog.log("EVPHV_UI", className + ".convertDegToDms ---------->>>");

		String dms = null;
		double decimalDeg = 0;
		int degrees;
		double decimalMin;
		int minutes;
		double seconds;
		
		try {
			
			decimalDeg = Double.parseDouble(deg);
			
		} catch (NumberFormatException e){
			
			throw e;		
		
		}
		
		degrees = (int)decimalDeg;
		decimalMin = (decimalDeg - degrees) * 60;
		minutes = (int)decimalMin;
		seconds = (decimalMin - minutes) * 60;

		try {
			
			dms = String.valueOf(degrees) + "." + String.valueOf(minutes) +  "." + String.format("%.3f", seconds);
			
		} catch (NumberFormatException e){
			
			throw e;
		}
		
		AppLog.log("EVPHV_UI", className + ".convertDegToDms <<<----------");

		return dms;

	}

	/**
	 * Uses 1.609 km per mile, so 10 miles gives 16.09.
	 */
	public static float milesToKm(final float miles) {

		return miles * (float) 1.609;

	}

	/**
	 * Returns the distance in meters from the start position to the given point, computed by
	 * Location.distanceBetween, with the fraction dropped; for example, 1234.9 m gives 1234.
	 */
	public int distanceMeters(final double lat1, final double lng1)
			throws LocationDistanceException {

		if (startLatitude == null || startLongitude == null) {

			throw new LocationDistanceException(this);

		}

		float[] results = new float[1];
		Location.distanceBetween(startLatitude.doubleValue(),
				startLongitude.doubleValue(), lat1, lng1, results);

		return (int) results[0];

	}

	/**
	 * The range unit ("Km" or "Mile") that the map tab sets as this activity's title.
	 */
	public String getDistanceUnit() {

		return String.valueOf(getTitle());

	}

	public String getTitleText() {

		return this.title;

	}

	public String getSelectedTag() {

		return selectedTag;

	}

	public boolean isDirty() {

		return this.dirty;

	}

	public StationMarker getSelectedStation() {
		return this.selectedStation;
	}

	public List getStations() {

		return stations;

	}

	public Calendar getUpdateTime() {

		return updateTime;

	}

	public boolean isLoaded() {

		return loaded;

	}

	public Double getOriginLatitude() {
		return originLatitude;
	}

	public Double getOriginLongitude() {
		return originLongitude;
	}

	public void setStartLatitude(final Double startLatitude) {

		this.startLatitude = startLatitude;

	}

	public void setStartLongitude(final Double startLongitude) {

		this.startLongitude = startLongitude;

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		AppLog.log("EVPHV_UI", className + ".onCreate ---------->>>");

		setContentView(R.layout.schstatabhost);
		
		// Tabs are added in the order map, list, detail, info, so index 0 below is the map tab.
		TabHost tabHost = this.getTabHost();

		TabHost.TabSpec spec = tabHost.newTabSpec(MAP_TAB);
		spec.setIndicator("");
		spec.setContent(new Intent(this, StationMapActivity2.class));
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec(LIST_TAB);
		spec.setIndicator("");
		spec.setContent(new Intent(this, StationListActivity.class));
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec(DETAIL_TAB);
		spec.setIndicator("");
		spec.setContent(new Intent(this, StationDetailActivity.class));
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec(INFO_TAB);
		spec.setIndicator("");
		spec.setContent(new Intent(this, StationInfomationActivity.class));
		tabHost.addTab(spec);

		this.getTabHost().setCurrentTab(0);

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

		// On every resume, the parent is asked to destroy the tabs for these four tags;
		// getParent() must be a Main or the cast throws.
		AppLog.log("EVPHV_UI", className + ".onResume ---------->>>");

		((Main) this.getParent())
				.destroyTab(Main.CHARGE_CONTROL_TAG_BASE);

		((Main) this.getParent())
				.destroyTab(Main.REMOTE_CLIMATE_TAG_BASE);

		((Main) this.getParent())
				.destroyTab(Main.ESPO_TAG_BASE);

		((Main) this.getParent())
				.destroyTab(Main.CONFIG_TAG_BASE);

		AppLog.log("EVPHV_UI", className + ".onResume <<<----------");

	}

	/**
	 * A null newSelectedTag keeps the previous selectedTag, as StationListActivity does when it
	 * returns to the map. A non-null one is recorded, as the list does with LIST_TAB when it opens
	 * the detail tab.
	 */
	public void setCurrentTab2(String tag, String newSelectedTag) {

		AppLog.log("EVPHV_UI", className + ".setCurrentTab ---------->>>");

		if (newSelectedTag != null) {
			selectedTag = newSelectedTag;
		}

		this.getTabHost().setCurrentTabByTag(tag);

		AppLog.log("EVPHV_UI", className + ".setCurrentTab <<<----------");

	}

	public void setTitleText(final String title) {

		this.title = title;

	}

	public void setRouteLatitude(final Double routeLatitude) {
	}

	public void setRouteLongitude(final Double routeLongitude) {
	}

	public void setDirty(final boolean dirty) {

		this.dirty = dirty;

	}

	public void setSelectedStation(StationMarker selectedStation) {

		this.selectedStation = selectedStation;

	}

	public void setStations(List stations) {

		this.stations = stations;

	}

	public void setUpdateTime(Calendar updateTime) {

		this.updateTime = updateTime;

	}

	public void setLoaded(boolean loaded) {

		this.loaded = loaded;

	}

	/**
	 * Writes the static field, so the value is shared by all instances.
	 */
	public void setOriginLatitude(Double originLatitude) {

		StationTabActivity.originLatitude = originLatitude;

	}

	public void setOriginLongitude(Double originLongitude) {

		StationTabActivity.originLongitude = originLongitude;

	}

}
