/*
 * Shows charging stations, the vehicle and the own position on a Google map inside a
 * StationTabActivity tab, and fetches their data through the managers of CoreServiceManager. The
 * first resume after creation, and the update button, start a latest-data download whose callback
 * validates the vehicle position, draws the vehicle overlay, centres on it and then requests
 * charge spots around it. The charge spot response is parsed into StationMarker lists for the
 * station overlay, which the four type toggles filter. Geocoding searches, the location button,
 * own-position fixes and camera moves of 5 km or more also trigger charge spot requests, and each
 * request first cancels all pending ones. The map arrives asynchronously in onMapReady, so overlay
 * and camera work is skipped while map is null, and setViewState switches the progress and search
 * widgets as requests start and finish.
 */
package com.melneren.econnect.act.chargingstation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.record.LatestDataRecord;
import com.melneren.evphv.lib.api.HttpsConnectionManager;
import com.melneren.evphv.lib.api.IHttpsConnectionListener;
import com.melneren.evphv.lib.api.ILatestDataListener;
import com.melneren.evphv.lib.api.LatestDataManager;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.lib.core.ICoreServiceListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationMapActivity2 extends FragmentActivity
	implements ICoreServiceListener, ILatestDataListener, IHttpsConnectionListener, 
	OnMapReadyCallback, OnMarkerClickListener {

	static final String logTag = StationMapActivity2.class.getName();
	
	/**
	 * Parent tab host, taken from getParent in onCreate; it carries state between tabs such as the
	 * station list, origin and route coordinates, the update time, the selected station and the
	 * dirty and loaded flags.
	 */
	private StationTabActivity tabActivity = null;

	/**
	 * Null until onMapReady runs, so every method here that moves the camera or creates an overlay
	 * checks it first.
	 */
	private GoogleMap map = null;

	private SelfLocationManager locationHelper = null;
	private GoogleLocalSearch geocoder = null;
	
	/**
	 * Overlays are created on the first data that arrives once the map is ready, and
	 * initializeView sets the station and vehicle overlays back to null so the next update builds
	 * them anew.
	 */
	private SelfMarkers selfOverlay = null;
	private VehicleMarkers vehicleOverlay = null;
	private StationMarkers stationOverlay = null;

	private CoreServiceManager coreServiceManager = null;
	
	private LatestDataManager latestDataManager = null;
	private HttpsConnectionManager httpsManager = null;
	/**
	 * Map centre recorded when the last charge spot response parsed successfully;
	 * onMapCenterChanged measures its 5 km threshold from it, and while it is null the first
	 * camera move always requests.
	 */
	private LatLng lastRequestedCenter = null;
	/**
	 * Camera target of the latest request sent from onMapCenterChanged; it is copied into
	 * lastRequestedCenter only when a response parses successfully.
	 */
	private LatLng lastMapCenter = null;
	/**
	 * Set when the own position should be focused once; onLocationChanged consumes it on the next
	 * fix that has an own marker.
	 */
	private boolean pendingSelfFocus = false;

	/**
	 * Set true only in onCreate, so onResume downloads the latest vehicle data once per creation;
	 * after that only the update button downloads it.
	 */
	private boolean needsDataRefresh = false;

	private ImageButton searchButton = null;
	private ImageButton backButton = null;
	private ImageButton currentLocationButton = null;
	private ProgressBar progressBar = null;
	private TextView searchLabel = null;
	private TextView searchHint = null;
	private FrameLayout searchPanel = null;
	private EditText searchEdit = null;
	private Button confirmSearchButton = null;
	private ToggleButton normalFilter= null;
	private ToggleButton rapidFilter = null;
	private ToggleButton ncsFilter = null;
	private ToggleButton gstationFilter = null;
	private ToggleButton listToggle = null;
	private Button detailButton = null;
	private TextView statusText = null;
	private TextView rangeText = null;
	private TextView rangeUnitText = null;
	private ImageButton updateButton = null;
	/**
	 * True until the first animated setCenter, which jumps to the point and zooms to 13 instead of
	 * panning.
	 */
	private boolean firstCameraMove = true;
	
	/**
	 * Marks the tab host dirty before switching to the info tab, which makes onMapReady skip its
	 * narrow-screen zoom animation when the map is shown again.
	 */
	final void onShowInfoClick(View v) {
		AppLog.log("EVPHV_UI", logTag + ".showInfomation_OnClick ---------->>>");

		tabActivity.setDirty(true);
		tabActivity.setCurrentTab2(StationTabActivity.INFO_TAB, StationTabActivity.MAP_TAB);

		AppLog.log("EVPHV_UI", logTag + ".showInfomation_OnClick <<<----------");
	}

	/**
	 * Hands the currently filtered stations and the camera target to the tab host, so the list tab
	 * shows what the map shows, from the same start point.
	 */
	final void onShowListClick(View v) {
		AppLog.log("EVPHV_UI", logTag + ".showList_OnClick ---------->>>");

		// Builds an empty overlay when no charge spot response has arrived yet, so
		// getFilteredStations has an overlay to read once the map is ready.
		if (stationOverlay == null) {
			updateStationOverlay(new ArrayList());
		}

		tabActivity.setStations(stationOverlay.getFilteredStations());
		
		if (map != null) {
			tabActivity.setStartLatitude(map.getCameraPosition().target.latitude);
			tabActivity.setStartLongitude(map.getCameraPosition().target.longitude);
		}

		tabActivity.setDirty(true);
		tabActivity.setCurrentTab2(StationTabActivity.LIST_TAB, StationTabActivity.MAP_TAB);

		AppLog.log("EVPHV_UI", logTag + ".showList_OnClick <<<----------");
	}
	
	/**
	 * All four type toggles route here, and the whole filter is rebuilt from every toggle rather
	 * than from the one that changed. Before any station data exists it returns early, which also
	 * covers initializeView resetting the toggles after it nulls the overlay.
	 */
	final void onTypeCheckedChange(CompoundButton b, boolean isChecked) {
		AppLog.log("EVPHV_UI", logTag + ".type_OnCheckedChange ---------->>>");

		if (stationOverlay == null) {
			return;
		}

		stationOverlay.updateFilter(getMarkerFilter());

		AppLog.log("EVPHV_UI", logTag + ".type_OnCheckedChange <<<----------");
	}
	
	/**
	 * Stores the fix as the route start in the tab host even before the map exists, then creates
	 * the own marker with its accuracy circle on the first fix or moves them on later ones.
	 */
	private void updateSelfOverlay(Location location) {
		AppLog.log("EVPHV_UI", logTag + ".updateSelfOverlay ---------->>>");
				
		double selfLatitude = location.getLatitude();
		double selfLongitude = location.getLongitude();
		float selfAccuracy = location.getAccuracy();
		
		tabActivity.setRouteLatitude(selfLatitude);
		tabActivity.setRouteLongitude(selfLongitude);

		if (map == null) { return; }

		if (selfOverlay == null) {
			selfOverlay = new SelfMarkers(
					this, map, selfLatitude, selfLongitude, selfAccuracy);
			selfOverlay.setCircleVisible(true);
			selfOverlay.showCircles();
		} else {
			selfOverlay.updateLocation(selfLatitude, selfLongitude, selfAccuracy); 
		}

		AppLog.log("EVPHV_UI", logTag + ".updateSelfOverlay <<<----------");
	}

	/**
	 * Creates the station overlay from the first list or replaces its data, applying the current
	 * toggle filter either way; every failure path passes an empty list here.
	 */
	private void updateStationOverlay(List newStations) {
		AppLog.log("EVPHV_UI", logTag + ".updateStationOverlay ---------->>>");
		
		if (map == null) { return; }
		
		if (stationOverlay == null) {
			stationOverlay = new StationMarkers(this, map, newStations, getMarkerFilter());
		} else {
			stationOverlay.updateStationDataList(newStations, getMarkerFilter());
		}
		
		AppLog.log("EVPHV_UI", logTag + ".updateStationOverlay <<<----------");
	}
	
	/**
	 * Stores the vehicle position as the tab host origin and the range unit as its title, then
	 * places or moves the vehicle marker and range circle.
	 */
	private void updateVehicleOverlay(LatestDataRecord item) {
		AppLog.log("EVPHV_UI", logTag + ".updateVehicleOverlay ---------->>>");
		
		float evRange = 0.0f;
		// These parses sit outside the try, so a non-numeric position propagates to the caller;
		// onUpdate validates both values before calling.
		double vehicleLatitude = Double.parseDouble(item.getPositionLat());
		double vehicleLongitude = Double.parseDouble(item.getPositionLon());

		// The radius is in metres: the formatted range is parsed, converted when the unit is Mile,
		// then multiplied by 1000, so a formatted 12.5 with unit Km gives 12500. A value that does
		// not parse leaves the radius at 0.
		try {
			evRange = Float.parseFloat(EvUtils.formatPlugInRange(
					item.getChargeInfoPlugInEVRange(),
					item.getChargeInfoPlugInEVRangeUnit(),
					coreServiceManager.getVehicleInfo().getVehicleType()));
			if (!item.getChargeInfoPlugInEVRangeUnit().equals("Km")) {
				if (item.getChargeInfoPlugInEVRangeUnit().equals("Mile")) {
					evRange = StationTabActivity.milesToKm(evRange);
				}
			}
			// range in metres
			evRange *= 1000;
		} catch (NumberFormatException e) {
		}
		
		tabActivity.setOriginLatitude(vehicleLatitude);
		tabActivity.setOriginLongitude(vehicleLongitude);
		tabActivity.setTitle(item.getChargeInfoPlugInEVRangeUnit());
		
		if (map == null) { return; }
		
		if (vehicleOverlay == null) {
			vehicleOverlay = new VehicleMarkers(
					this, map, vehicleLatitude, vehicleLongitude, evRange);
			// The circle is shown only when the vehicle type is "1"; for other types the overlay
			// is created but left as constructed.
			if (!coreServiceManager.getVehicleInfo().getVehicleType().equals("0") && 
				coreServiceManager.getVehicleInfo().getVehicleType().equals("1")){
	     		vehicleOverlay.setVisible(true);
				vehicleOverlay.showCircle();
			}
		} else {
			vehicleOverlay.updateLocation(vehicleLatitude, vehicleLongitude, evRange);
		}
		
		AppLog.log("EVPHV_UI", logTag + ".updateVehicleOverlay <<<----------");
	}

	/**
	 * Resets the overlays and toggles, then downloads the latest vehicle data, whose callback
	 * requests charge spots again.
	 */
	final void onUpdateClick(View v) {
		AppLog.log("EVPHV_UI", logTag + ".update_OnClick ---------->>>");

		initializeView();
		requestDataDownload();
		
		@SuppressWarnings("unused")
		ResultCode result = ResultCode.OK;

		AppLog.log("EVPHV_UI", logTag + ".update_OnClick <<<----------");
	}

	final void onBackClick(View v) {
		AppLog.log("EVPHV_UI", logTag + ".back_OnClick ---------->>>");

		setViewState(StationMapState.SEARCH_HIDE);

		AppLog.log("EVPHV_UI", logTag + ".back_OnClick <<<----------");
	}

	/**
	 * Every request path calls this first, so latest data, charge spot and geocoding requests are
	 * all cancelled before a new one starts; onPause and onResume call it too.
	 */
	private void cancelUpdateAndRequest() {
		AppLog.log("EVPHV_UI", logTag + ".cancelUpdateAndRequest ---------->>>");

		latestDataManager.cancelUpdate();
		httpsManager.cancelUpdate();
		geocoder.cancelRequest();

		AppLog.log("EVPHV_UI", logTag + ".cancelUpdateAndRequest <<<----------");
	}

	/**
	 * Centres on the vehicle when isChecked is true and on the own position otherwise, then
	 * requests charge spots around that point; if the chosen target has no overlay, nothing
	 * happens.
	 */
	final void onFocusCheckedChange(boolean isChecked) {
		AppLog.log("EVPHV_UI", logTag + ".focus_OnCheckedChange ---------->>>");

		String latitude = null;
		double longitude = 0.0;

		// checked: focus on the vehicle, unchecked: focus on the own position
		if (isChecked) {
			if (vehicleOverlay == null) {
				return;
			}
			setCenter(vehicleOverlay.getPosition(), true);
			latitude = String.valueOf(vehicleOverlay.getLatitude());
			longitude = vehicleOverlay.getLongitude();
		} else {
			if (selfOverlay == null) {
				return;
			}
			setCenter(selfOverlay.getGeoPoint(), true);
			latitude = String.valueOf(selfOverlay.getLatitude());
			longitude = selfOverlay.getLongitude();
		}

		requestChargeSpotPoiDownload(latitude, String.valueOf(longitude));

		@SuppressWarnings("unused")
		ResultCode result = ResultCode.OK;

		AppLog.log("EVPHV_UI", logTag + ".focus_OnCheckedChange <<<----------");
	}

	/**
	 * Geocodes around the current camera target; the answer arrives in onLocalSearched, which
	 * hides the progress bar shown here.
	 */
	private void geocodeFromLocationName(String locationName) {
		AppLog.log("EVPHV_UI", logTag + ".geocodingFromLocationName ---------->>>");

		if (map == null) {
			return;
		}
		
		double latitude = map.getCameraPosition().target.latitude;
		double longitude = map.getCameraPosition().target.longitude;

		cancelUpdateAndRequest();
		geocoder.executeRequest(locationName, 1, latitude, longitude);

		setViewState(StationMapState.UPDATING_SHOW);

		AppLog.log("EVPHV_UI", logTag + ".geocodingFromLocationName <<<----------");
	}

	/**
	 * Builds the type filter as a map holding Boolean.TRUE for each allowed StationType; unchecked
	 * types are absent, so all toggles off gives an empty map. MULTIPLE is allowed when either the
	 * normal or the rapid toggle is on.
	 */
	private Map getMarkerFilter() {
		AppLog.log("EVPHV_UI", logTag + ".getMarkerFilter ---------->>>");

		Map filter = new HashMap();
			
		if (normalFilter.isChecked()) {
			filter.put(StationType.NORMAL_LO, Boolean.TRUE);
			filter.put(StationType.NORMAL_HI, Boolean.TRUE);
			filter.put(StationType.TOYOTA, Boolean.TRUE);
			filter.put(StationType.MULTIPLE, Boolean.TRUE);
		}
		if (rapidFilter.isChecked()) {
			filter.put(StationType.RAPID, Boolean.TRUE);
			filter.put(StationType.RAPID_CC, Boolean.TRUE);
			filter.put(StationType.MULTIPLE, Boolean.TRUE);
		}
		if (ncsFilter.isChecked()) {
			filter.put(StationType.NCS, Boolean.TRUE);
		}
		if (gstationFilter.isChecked()) {
			filter.put(StationType.GSTATION, Boolean.TRUE);
			filter.put(StationType.TOYOTA_GSTATION, Boolean.TRUE);
		}
	
		AppLog.log("EVPHV_UI", logTag + ".getMarkerFilter <<<----------");

		return filter;
	}

	/**
	 * Returns the screen to its start state by removing the station and vehicle overlays, zooming
	 * to 13, checking all filters and the list toggle, and resetting the range panel. The overlays
	 * are nulled before the toggles are set, so their change listeners return without refiltering.
	 */
	private void initializeView() {
		AppLog.log("EVPHV_UI", logTag + ".initializeView ---------->>>");

		final String vehicleType = coreServiceManager.getVehicleInfo().getVehicleType();
		
		if (stationOverlay != null) {
			stationOverlay.clearMarkers();
			stationOverlay = null;
		}
		if (vehicleOverlay != null) {
			vehicleOverlay.clearMarker();
			vehicleOverlay.clearCircle();
			vehicleOverlay = null;
		}
		if (map != null) {
			map.animateCamera(CameraUpdateFactory.zoomTo(13), 1000, null);
		}

		normalFilter.setChecked(true);
		rapidFilter.setChecked(true);
		ncsFilter.setChecked(true);
		gstationFilter.setChecked(true);
		
		listToggle.setChecked(true);
		
		statusText.setText(EvUtils.getTemplateStringId(this, "CTL04002", vehicleType));
		rangeText.setText("-");
		rangeUnitText.setText("");

		// Vehicle type "0" shows the normal and ncs filters and hides rapid; type "1" shows normal
		// and rapid and hides ncs; any other value leaves visibility unchanged.
		if (vehicleType.equals("0")) {
			normalFilter.setVisibility(View.VISIBLE);
			rapidFilter.setVisibility(View.GONE);
			ncsFilter.setVisibility(View.VISIBLE);
		} else if (vehicleType.equals("1")) {
			normalFilter.setVisibility(View.VISIBLE);
			rapidFilter.setVisibility(View.VISIBLE);
			ncsFilter.setVisibility(View.GONE);
		}

		// When isSurrender is true, the range panel, the list toggle and the download status views
		// are hidden, and the detail button takes the list toggle's place.
		if (coreServiceManager.isSurrender()) {
			listToggle.setVisibility(View.GONE);
			detailButton.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.GONE);
			rangeText.setVisibility(View.GONE);
			rangeUnitText.setVisibility(View.GONE);
			findViewById(R.id.map_status_in_dl_text).setVisibility(View.INVISIBLE);
			findViewById(R.id.map_status_in_wifi_linkimage).setVisibility(View.INVISIBLE);
		} else {
			listToggle.setVisibility(View.VISIBLE);
			detailButton.setVisibility(View.GONE);
		}

		AppLog.log("EVPHV_UI", logTag + ".initializeView <<<----------");
	}

	/**
	 * Builds the charge spot XML for the user, vehicle type and point, cancels pending requests
	 * and sends it; the answer arrives in onUpdate(String, ...) or onUpdateError. Returns NG when
	 * building or sending throws, and the progress bar is shown only for an OK result.
	 */
	private ResultCode requestChargeSpotPoiDownload(String latitude, String longitude) {
		AppLog.log("EVPHV_UI", logTag + ".requestChargeSpotPoiDownload ---------->>>");

		ResultCode result = ResultCode.OK;
		XmlGenerator2 xmlGenerator = new XmlGenerator2();
		
		try {
			String xml = xmlGenerator.buildChargeSpotRequest(
					coreServiceManager.getUserId(), coreServiceManager.getSamlAssertion(),
					coreServiceManager.getVehicleInfo().getVehicleType(), latitude, longitude);
			// the request carries the SAML assertion, so only its size is logged
			AppLog.log("EVPHV_UI", logTag + ".xml." + xml.length());

			cancelUpdateAndRequest();
			result = httpsManager.requestUpdate("/remoteservices/chargespot", xml, 10, StationFlags.enabled, this);
			if (result == ResultCode.OK) {
				setViewState(StationMapState.UPDATING_SHOW);
			}
		} catch (XmlGeneratorException e) {
			result = ResultCode.NG;
		} catch (Exception e) {
			AppLog.logError("EVPHV_UI", logTag, e);
			result = ResultCode.NG;
		}
		
		AppLog.log("EVPHV_UI", logTag + ".requestChargeSpotPoiDownload <<<----------");

		return result;
	}

	/**
	 * Starts the latest vehicle data download; the answer arrives in onUpdate(LatestDataRecord,
	 * ...) or the onUpdateError that takes a header. Progress is shown only when the start returns
	 * OK.
	 */
	private ResultCode requestDataDownload() {
		AppLog.log("EVPHV_UI", logTag + ".requestDataDownload ---------->>>");
	
		ResultCode result = ResultCode.OK;

		cancelUpdateAndRequest();
		result = latestDataManager.reqestUpdateHTTP(this);
		if (result == ResultCode.OK) {
			setViewState(StationMapState.UPDATING_SHOW);
		}

		AppLog.log("EVPHV_UI", logTag + ".requestDataDownload <<<----------");		

		return result;
	}

	final void onSearchClick(View v) {
		AppLog.log("EVPHV_UI", logTag + ".search_OnClick ---------->>>");

		setViewState(StationMapState.SEARCH_SHOW);
		
		AppLog.log("EVPHV_UI", logTag + ".search_OnClick <<<----------");
	}

	/**
	 * Back on key down closes the search, and Enter on key up geocodes a non-blank entry. A blank
	 * entry consumes the key; every other case, including a started search, returns false so the
	 * edit text still receives the key.
	 */
	final boolean onSearchKey(View v, int keyCode, KeyEvent event) {
		AppLog.log("EVPHV_UI", logTag + ".search_OnKey ---------->>>");
		
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			setViewState(StationMapState.SEARCH_HIDE);
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
			String locationName = searchEdit.getText().toString();
			if (locationName.trim().length() == 0) {
				return true;
			}
			setViewState(StationMapState.SEARCH_HIDE);
			geocodeFromLocationName(locationName);
		}

		AppLog.log("EVPHV_UI", logTag + ".search_OnKey <<<----------");
		return false;
	}

	/**
	 * Does nothing for a null point or before the map is ready. Without animation the camera
	 * jumps; with animation the first call jumps and then zooms to 13 over 1000 ms, and later
	 * calls pan at the current zoom.
	 */
	private void setCenter(LatLng point, boolean needAnim) {
		AppLog.log("EVPHV_UI", logTag + ".setCenter ---------->>>");

		if (point == null) {
			return;
		}

		if (needAnim) {
			if (map != null) {
				// the first animated move also resets the zoom level
				boolean needZoom = firstCameraMove;
				CameraUpdate movementPoint = CameraUpdateFactory.newLatLng(point);
				if (needZoom) {
					map.moveCamera(movementPoint);
					map.animateCamera(CameraUpdateFactory.zoomTo(13), 1000, null);
					firstCameraMove = false;
				} else {
					map.animateCamera(movementPoint);
				}
			}
		} else {
			if (map != null) {
				map.moveCamera(CameraUpdateFactory.newLatLng(point));
			}
		}

		AppLog.log("EVPHV_UI", logTag + ".setCenter <<<----------");
	}
	
	/**
	 * Fills the range panel only for the units Km and Mile; any other unit, including the empty
	 * string that onUpdate puts in place of null, leaves the "-" set by initializeView.
	 */
	private void setEvRange(String evRange, String evRangeUnit) {
		AppLog.log("EVPHV_UI", logTag + ".setEvRange ---------->>>");
		
		if (evRangeUnit.equals("Km") || 
			evRangeUnit.equals("Mile")) {
			rangeText.setText(EvUtils.formatPlugInRange(
					evRange, evRangeUnit, coreServiceManager.getVehicleInfo().getVehicleType()));
			if (evRangeUnit.equals("Km")) {
				rangeUnitText.setText(getText(R.string.common_sruv_automatic01));
			} else if (evRangeUnit.equals("Mile")) {
				rangeUnitText.setText(getText(R.string.common_sruv_automatic02));
			}
		}

		AppLog.log("EVPHV_UI", logTag + ".setEvRange <<<----------");
	}

	/**
	 * UPDATING_SHOW and UPDATING_HIDE swap the progress bar with the location button, SEARCH_SHOW
	 * and SEARCH_HIDE swap the search panel and keyboard, and INITIAL applies both hides.
	 */
	private void setViewState(StationMapState state) {
		AppLog.log("EVPHV_UI", logTag + ".setViewState ---------->>>");
		
		final InputMethodManager imm = (InputMethodManager)
				tabActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		switch (state) {
		case INITIAL:
			currentLocationButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			progressBar.setIndeterminate(false);
			// falls through: the initial state also hides the search bar
		case SEARCH_HIDE:
			searchButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.INVISIBLE);
			searchLabel.setVisibility(View.VISIBLE);
			searchHint.setVisibility(View.INVISIBLE);
			searchPanel.setVisibility(View.INVISIBLE);
			// The text is cleared on both hide and show, so a reopened search always starts empty.
			searchEdit.setText("");
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			break;
		case UPDATING_SHOW:
			currentLocationButton.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(true);
			break;
		case UPDATING_HIDE:
			currentLocationButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			progressBar.setIndeterminate(false);
			break;
		case SEARCH_SHOW:
			searchButton.setVisibility(View.INVISIBLE);
			backButton.setVisibility(View.VISIBLE);
			searchLabel.setVisibility(View.INVISIBLE);
			searchHint.setVisibility(View.VISIBLE);
			searchPanel.setVisibility(View.VISIBLE);
			searchEdit.setText("");
			imm.showSoftInput(searchEdit, 0);
			break;
		default:
			break;
		}

		AppLog.log("EVPHV_UI", logTag + ".setViewState <<<----------");
	}
	
	private void showMessage(int messageRes) {
		EvUtils.showMessageResource(tabActivity, messageRes);
	}

	@SuppressLint("RestrictedApi")
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		AppLog.log("EVPHV_UI", logTag + ".dispatchKeyEvent ---------->>>");

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			event.getAction();
		}
		
		AppLog.log("EVPHV_UI", logTag + ".dispatchKeyEvent <<<----------");
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Chooses the layout by screen width, gets the managers and requests the map asynchronously,
	 * then binds the views and resets them with initializeView. Listeners are attached only
	 * afterwards, so that reset fires no handlers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.log("EVPHV_UI", logTag + ".onCreate ---------->>>");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int contentView = -1;
		
		if (EvUtils.isWidthAtLeast360Dp(dm)) {
			AppLog.log("EVPHV_UI", logTag + ".--Width.360dp");
			contentView = R.layout.map_2;
		} else {
			AppLog.log("EVPHV_UI", logTag + ".--Width.320dp");
			contentView = R.layout.map_1;
		}

		setContentView(contentView);

		tabActivity = (StationTabActivity) getParent();

		locationHelper = new SelfLocationManager(this);
		geocoder = new GoogleLocalSearch(this);

		coreServiceManager = CoreServiceManager.getInstance(this);
		latestDataManager = coreServiceManager.getLatestDataManager();
		httpsManager = coreServiceManager.getHttpsConnectionManager();

		needsDataRefresh = true;

		firstCameraMove = true;

		SupportMapFragment mf =  (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapfview);
		// onMapReady receives the map later; until then map stays null.
		mf.getMapAsync(this);
		
		searchButton = (ImageButton) findViewById(R.id.SearchButton);
		backButton = (ImageButton) findViewById(R.id.BackButton);
		currentLocationButton = (ImageButton) findViewById(R.id.CurrentLocationButton);
		progressBar = (ProgressBar) findViewById(R.id.map_status_in_progress_bar);
		searchLabel = (TextView) findViewById(R.id.map_status_in_search_text);
		searchHint = (TextView) findViewById(R.id.map_status_in_message_text);
		searchPanel = (FrameLayout) findViewById(R.id.searchPanel);
		searchEdit = (EditText) findViewById(R.id.SearchEditText);
		confirmSearchButton = (Button) findViewById(R.id.ConfirmSearch);
		normalFilter = (ToggleButton) findViewById(R.id.map_filter_charge_normal);
		rapidFilter = (ToggleButton) findViewById(R.id.map_filter_charge_rapid);
		ncsFilter = (ToggleButton) findViewById(R.id.map_filter_charge_ncs);
		gstationFilter = (ToggleButton) findViewById(R.id.map_filter_charge_gstation);
		listToggle = (ToggleButton) findViewById(R.id.ListToggleButton);
		detailButton = (Button) findViewById(R.id.DetailButton);
		statusText = (TextView) findViewById(R.id.map_panel_range_status_status_text);
		rangeText = (TextView) findViewById(R.id.map_panel_range_status_range_text);
		rangeUnitText = (TextView) findViewById(R.id.map_panel_range_status_range_text_unit);
		updateButton = (ImageButton) findViewById(R.id.UpdateButton);

		initializeView();
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchClick(v);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClick(v);
			}
		});
		// Focuses the vehicle when there is no vehicle overlay or it is hidden, and the own
		// position when the vehicle overlay is visible.
		currentLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = false;
				if (vehicleOverlay == null) {
					isChecked = true;
				} else if (vehicleOverlay.isVisible()) {
					isChecked = false;
				} else {
					isChecked = true;
				}
				onFocusCheckedChange(isChecked);
			}
		});
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return onSearchKey(v, keyCode, event);
			}
		});
		// Same rule as Enter in onSearchKey: a blank entry is ignored; otherwise the search closes
		// and geocoding starts.
		confirmSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String locationName = searchEdit.getText().toString();
				if (locationName == null || locationName.trim().length() < 1) {
					return;
				}
				setViewState(StationMapState.SEARCH_HIDE);
				geocodeFromLocationName(locationName);
			}
		});
		normalFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onTypeCheckedChange(buttonView, isChecked);
			}
		});
		rapidFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onTypeCheckedChange(buttonView, isChecked);
			}
		});
		ncsFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onTypeCheckedChange(buttonView, isChecked);
			}
		});
		gstationFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onTypeCheckedChange(buttonView, isChecked);
			}
		});
		listToggle.setOnClickListener(new ZoomClickListener(this));
		detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowInfoClick(v);
			}
		});
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUpdateClick(v);
			}
		});

		AppLog.log("EVPHV_UI", logTag + ".onCreate <<<----------");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.log("EVPHV_UI", logTag + ".onDestroy ----------");

		System.gc();
	}

	/**
	 * Turns off the built-in location layer and most controls, keeping only the scroll and zoom
	 * gestures, then centres at zoom 13 on the tab host origin, or on fixed fallback coordinates
	 * when no origin is stored yet.
	 */
	@SuppressLint("MissingPermission")
	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		if (map != null) {
			map.setMyLocationEnabled(false);

			UiSettings settings = map.getUiSettings();
			settings.setZoomControlsEnabled(false);
			settings.setCompassEnabled(false);
			settings.setMyLocationButtonEnabled(false);
			settings.setScrollGesturesEnabled(true);
			settings.setZoomGesturesEnabled(true);
			settings.setTiltGesturesEnabled(false);
			settings.setRotateGesturesEnabled(false);
			settings.setMapToolbarEnabled(false);

			LatLng center = null;
			if ((tabActivity.getOriginLatitude() != null) && (tabActivity.getOriginLongitude() != null)) {
				center = new LatLng(tabActivity.getOriginLatitude(), tabActivity.getOriginLongitude());
			} else {
				center = new LatLng(35.681298, 139.766247);
			}
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 13));

			// The camera and marker listeners need the map, so they are registered only here.
			map.setOnCameraChangeListener(new StationCameraChangeListener(this));
			map.setOnMarkerClickListener(this);

			float level = map.getCameraPosition().zoom;
			AppLog.log("EVPHV_UI", logTag + ".ZoomLevel 1=" + String.valueOf(level));
			// The narrow-screen zoom animation runs only when the map was not left for the info or
			// list tab, since this class sets the dirty flag before those switches; the flag is
			// then cleared for the next time.
			if (!tabActivity.isDirty()) {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				if (EvUtils.isWideScreenUnsupported(dm)) {
					AppLog.log("EVPHV_UI", logTag + ".--Width.360dp");
					map.animateCamera(CameraUpdateFactory.zoomTo(13), 1000, null);
				}
			}
			level = map.getCameraPosition().zoom;
			AppLog.log("EVPHV_UI", logTag + ".ZoomLevel 2=" + String.valueOf(level));

			tabActivity.setDirty(false);
		}
	}
	
	/**
	 * Opens the detail tab for a station marker and ignores untagged or other markers. Returning
	 * false lets the map keep its default marker click handling.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		AppLog.log("EVPHV_UI", logTag + ".onMarkerClick ---------->>>");

		Object data = marker.getTag();
		if (data == null) {
			return false;
		}

		if (data instanceof StationMarker) {
			tabActivity.setSelectedStation((StationMarker) data);
			tabActivity.setCurrentTab2(StationTabActivity.DETAIL_TAB, StationTabActivity.MAP_TAB);
			AppLog.log("EVPHV_UI", logTag + ".onMarkerClick <<<----------");
		}
		
		return false;
	}

	/**
	 * Undoes onResume: cancels pending requests, resets the widgets, unbinds the core service and
	 * stops location updates.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		AppLog.log("EVPHV_UI", logTag + ".onPause ---------->>>");

		cancelUpdateAndRequest();
		setViewState(StationMapState.INITIAL);
		coreServiceManager.unbindService();
		locationHelper.removeUpdates();
		if (map != null) {
			map.getUiSettings().setZoomControlsEnabled(false);
		}
		
		AppLog.log("EVPHV_UI", logTag + ".onPause <<<----------");
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		AppLog.log("EVPHV_UI", logTag + ".onPostResume ----------");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppLog.log("EVPHV_UI", logTag + ".onResume ---------->>>");

		cancelUpdateAndRequest();
		setViewState(StationMapState.INITIAL);
		
		coreServiceManager.bindService(this);
		// A failure to start location updates is ignored, so the map still works without an own
		// position.
		try {
			locationHelper.requestLocationUpdates();
		} catch (SelfLocationException e) {
		}
		
		if (needsDataRefresh) {
			needsDataRefresh = false;
			requestDataDownload();
			@SuppressWarnings("unused")
			ResultCode result = ResultCode.OK;
		}
		
		// When the tab host flags a loaded selection, the flag is consumed and the map pans to the
		// selected station, whose getHours and getConnector strings are parsed as latitude and
		// longitude.
		if (tabActivity.isLoaded()) {
			tabActivity.setLoaded(false);
			StationMarker station = tabActivity.getSelectedStation();
			if (station != null) {
				double lat = Double.parseDouble(station.getHours());
				double lng = Double.parseDouble(station.getConnector());
				setCenter(new LatLng(lat, lng), true);
			}
		}

		AppLog.log("EVPHV_UI", logTag + ".onResume <<<----------");
	}
	
	@Override
	public void onServiceConnected() {
		AppLog.log("EVPHV_UI", logTag + ".onServiceConnected ----------");
	}

	@Override
	public void onServiceDisconnected() {
		AppLog.log("EVPHV_UI", logTag + ".onServiceDisconnected ----------");
	}
	
	/**
	 * Null range fields become empty strings before display. The position is rejected when an
	 * error code is present, a coordinate does not parse, latitude lies outside -90..90 or
	 * longitude outside -179.999999..180, so -180.0 counts as invalid. A valid position updates
	 * the vehicle overlay unless isSurrender is true, stores the record in Main, centres on the
	 * vehicle and requests charge spots there.
	 */
	@Override
	public void onUpdate(LatestDataRecord item, LatestDataManager process) {
		AppLog.log("EVPHV_UI", logTag + ".onUpdate ---------->>>");

		setViewState(StationMapState.UPDATING_HIDE);

		boolean needAlert = false;

		try {
			item.setChargeInfoPlugInEVRange(EvUtils.nullToEmpty(item.getChargeInfoPlugInEVRange()));
			item.setChargeInfoPlugInEVRangeUnit(EvUtils.nullToEmpty(item.getChargeInfoPlugInEVRangeUnit()));
			setEvRange(item.getChargeInfoPlugInEVRange(), item.getChargeInfoPlugInEVRangeUnit());
			try {
				if (item.getPositionErrorCode().length() != 0) {
					throw new VehiclePositionException(this);
				}
				double latitude, longitude;
				try {
					latitude = Double.parseDouble(item.getPositionLat());
					longitude = Double.parseDouble(item.getPositionLon());
					if (latitude < -90.0 || latitude > 90.0) {
						throw new VehiclePositionException(this);
					} else if (longitude < -179.999999 || longitude > 180.0) {
						throw new VehiclePositionException(this);
					}
				} catch (NumberFormatException e) {
					throw new VehiclePositionException(this);
				}
				
				if (!coreServiceManager.isSurrender()) {
					updateVehicleOverlay(item);
				}
				((Main) getParent().getParent()).setStorage("_LATEST_DATA_", item, Main.STORAGE_SCOPE);
				
				if (vehicleOverlay != null) {
					setCenter(vehicleOverlay.getPosition(), true);
				}
				ResultCode result = requestChargeSpotPoiDownload(
						String.valueOf(item.getPositionLat()), 
						String.valueOf(item.getPositionLon()));
				// A failed charge spot request leaves through ApiCallResultException, which the
				// outer catch swallows without an alert; only position problems and unexpected
				// exceptions set needAlert.
				if (result != ResultCode.OK) {
					throw new ApiCallResultException(this, result);
				}
			} catch (VehiclePositionException e) {
				needAlert = true;
			}
		} catch (ApiCallResultException e) {
		} catch (Exception e) {
			AppLog.logError("EVPHV_UI", logTag, e);
			needAlert = true;
		}

		// When isSurrender is true, the own position is focused on the next fix whatever the
		// outcome.
		if (coreServiceManager.isSurrender()) {
			pendingSelfFocus = true;
		}
		
		// On failure the stored record is cleared, and the cannot-refer message is shown only
		// while _DIALOG_DISPLAYED_ is not set in Main storage, and never when isSurrender is true.
		// The list toggle is unchecked, and if there is no own marker yet, the next fix focuses
		// the own position.
		if (needAlert) {
			((Main) getParent().getParent()).setStorage("_LATEST_DATA_", null, Main.STORAGE_SCOPE);
			try {
				Boolean isDisplayed = (Boolean) ((Main) getParent().getParent()).getStorage("_DIALOG_DISPLAYED_", Main.STORAGE_SCOPE);
				if (isDisplayed == null || !isDisplayed.booleanValue()) {
					((Main) getParent().getParent()).setStorage("_DIALOG_DISPLAYED_", Boolean.valueOf(true), Main.STORAGE_SCOPE);
					if (!coreServiceManager.isSurrender()) {
						showMessage(R.string.message_map_cannot_refer);
					}
				}
				listToggle.setChecked(false);
				if (selfOverlay == null) {
					pendingSelfFocus = true;
				}
			} catch (Exception e) {
				AppLog.logError("EVPHV_UI", logTag, e);
			}
		}
		
		AppLog.log("EVPHV_UI", logTag + ".onUpdate <<<----------");
	}
	
	/**
	 * Parses the charge spot response. A non-empty error code, a parse failure or any other
	 * exception clears the update time, empties the station overlay and shows the no-result
	 * message. Success stores a UTC update time and replaces the stations.
	 */
	@Override
	public void onUpdate(String xml, HttpsConnectionManager process) {
		AppLog.log("EVPHV_UI", logTag + ".onUpdate ---------->>>");

		setViewState(StationMapState.UPDATING_HIDE);
		
		XmlParser2 xmlParser = new XmlParser2();
		try {
			ErrorElement error = xmlParser.parseErrorElement(xml);
			if (error.getErrorCode().length() != 0) {
				throw new CenterResponseException(this, error.getErrorCode(), error.getErrorStatement());
			}
			
			List<StationMarker> newStations = null;
			newStations = xmlParser.parseChargeSpots(xml, coreServiceManager.getVehicleInfo().getVehicleType());
			// Copies the centre of the last camera-triggered request, so the 5 km check in
			// onMapCenterChanged starts from there; requests from other paths leave lastMapCenter
			// as it was.
			lastRequestedCenter = lastMapCenter;
			
			Calendar updateTime = EvUtils.getUtcCalendar();
			tabActivity.setUpdateTime(updateTime);
			
			updateStationOverlay(newStations);
		} catch (CenterResponseException e) {
			tabActivity.setUpdateTime(null);
			List<StationMarker> emptyStationData = new ArrayList<StationMarker>();
			updateStationOverlay(emptyStationData);
			showMessage(R.string.message_nopoisearch);
		} catch (XmlParserException e) {
			tabActivity.setUpdateTime(null);
			List<StationMarker> emptyStationData = new ArrayList<StationMarker>();
			updateStationOverlay(emptyStationData);
			showMessage(R.string.message_nopoisearch);
		} catch (Exception e) {
			AppLog.logError("EVPHV_UI", logTag, e);
			tabActivity.setUpdateTime(null);
			List<StationMarker> emptyStationData = new ArrayList<StationMarker>();
			updateStationOverlay(emptyStationData);
			showMessage(R.string.message_nopoisearch);
		}

		AppLog.log("EVPHV_UI", logTag + ".onUpdate <<<----------");
	}

	/**
	 * A failed charge spot connection clears the update time and empties the station overlay as a
	 * bad response does, but shows the failure message.
	 */
	@Override
	public void onUpdateError(ResultCode code, String detail, HttpsConnectionManager process) {
		AppLog.log("EVPHV_UI", logTag + ".onUpdateError ---------->>>");

		setViewState(StationMapState.UPDATING_HIDE);

		tabActivity.setUpdateTime(null);
		
		List<StationMarker> emptyStation = new ArrayList<StationMarker>();
		updateStationOverlay(emptyStation);
		showMessage(R.string.message_poisearch_failure_in);
		
		AppLog.log("EVPHV_UI", logTag + ".onUpdateError <<<----------");
	}

	/**
	 * Does what the failure branch of onUpdate(LatestDataRecord, ...) does: clears the stored
	 * record, shows the cannot-refer message only while the stored flag is unset, and arranges
	 * own-position focus on the next fix.
	 */
	@Override
	public void onUpdateError(ResultCode code, String header, String detail,
			LatestDataManager process) {
		AppLog.log("EVPHV_UI", logTag + ".onUpdateError ---------->>>");

		setViewState(StationMapState.UPDATING_HIDE);

		((Main) getParent().getParent()).setStorage("_LATEST_DATA_", null, Main.STORAGE_SCOPE);
		try {
			Boolean isDisplayed = (Boolean) ((Main) getParent().getParent()).getStorage("_DIALOG_DISPLAYED_", Main.STORAGE_SCOPE);
			if (isDisplayed == null || !isDisplayed.booleanValue()) {
				((Main) getParent().getParent()).setStorage("_DIALOG_DISPLAYED_", Boolean.valueOf(true), Main.STORAGE_SCOPE);
				if (!coreServiceManager.isSurrender()) {
					showMessage(R.string.message_map_cannot_refer);
				}
			}
			listToggle.setChecked(false);
			if (selfOverlay == null) {
				pendingSelfFocus = true;
			}
		} catch (Exception e) {
			AppLog.logError("EVPHV_UI", logTag, e);
		}

		AppLog.log("EVPHV_UI", logTag + ".onUpdateError <<<----------");
	}
	
	/**
	 * Handles the geocoder answer: no match gives the unexpected-search message and an empty list
	 * gives the no-geocode message; otherwise the map centres on the result and requests charge
	 * spots there. A failed request is swallowed, as in onUpdate.
	 */
	public void onLocalSearched(boolean matched, List locations) {
		AppLog.log("EVPHV_UI", logTag + ".onLocalSearched ---------->>>");
		
		setViewState(StationMapState.UPDATING_HIDE);
		
		if (!matched) {
			showMessage(R.string.message_unexpected_during_search);
			return;
		}

		try {
			if (locations.size() < 1) {
				throw new GeocodingNoMatchException(this);
			}
			// Only the first result is used, even when more are returned.
			Address address = (Address) locations.get(0);
			double latitude = address.getLatitude();
			double longitude = address.getLongitude();
			setCenter(new LatLng(latitude, longitude), true);
			ResultCode result = requestChargeSpotPoiDownload(
					String.valueOf(latitude), String.valueOf(longitude));
			if (result != ResultCode.OK) {
				throw new ApiCallResultException(this, result);
			}
		} catch (GeocodingNoMatchException e) {
			showMessage(R.string.message_nogeoserch);
		} catch (ApiCallResultException e) {
		} catch (Exception e) {
			AppLog.logError("EVPHV_UI", logTag, e);
			showMessage(R.string.message_unexpected_during_search);
		}

		AppLog.log("EVPHV_UI", logTag + ".onLocalSearched <<<----------");
	}
	
	/**
	 * pendingSelfFocus is cleared by the first fix that finds the own marker after it is set, so
	 * the map recenters on the own position once.
	 */
	public void onLocationChanged(Location location, SelfLocationManager helper) {
		AppLog.log("EVPHV_UI", logTag + ".onLocationChanged ---------->>>");

		// Runs on every fix and stores the route start even while the map is not ready.
		updateSelfOverlay(location);

		if (pendingSelfFocus && selfOverlay != null) {
			pendingSelfFocus = false;
			setCenter(selfOverlay.getGeoPoint(), true);
			@SuppressWarnings("unused")
			ResultCode result = requestChargeSpotPoiDownload(
					String.valueOf(selfOverlay.getLatitude()),
					String.valueOf(selfOverlay.getLongitude()));
		}
		
		AppLog.log("EVPHV_UI", logTag + ".onLocationChanged <<<----------");
	}

	/**
	 * Requests charge spots at the new camera target unless it is within 5 km of
	 * lastRequestedCenter; it needs a ready map. The distance is truncated to whole metres, so
	 * 4999.7 m becomes 4999 and is skipped, while 5000.2 m sends a request.
	 */
	public void onMapCenterChanged() {		
		AppLog.log("EVPHV_UI", logTag + ".onMapCenterChanged ---------->>>");
		
		LatLng center = map.getCameraPosition().target;
		double latitude = center.latitude;
		double longitude = center.longitude;
		
		// no new request while the center stays within 5 km of the last one
		if (lastRequestedCenter != null) {
			double lastLatitude = lastRequestedCenter.latitude;
			double lastLongitude = lastRequestedCenter.longitude;
			float[] result = new float[1];
			Location.distanceBetween(lastLatitude, lastLongitude, latitude, longitude, result);
			if ((int)result[0] < 5 * 1000) {
				return;
			}
		}

		@SuppressWarnings("unused")
		ResultCode result = requestChargeSpotPoiDownload(
				String.valueOf(latitude), String.valueOf(longitude));
		
		// Recorded after the request; it becomes lastRequestedCenter only when the response
		// parses.
		lastMapCenter = center;

		AppLog.log("EVPHV_UI", logTag + ".onMapCenterChanged <<<----------");
	}
}
