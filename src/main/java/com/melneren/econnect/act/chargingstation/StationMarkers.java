/*
 * Keeps map markers for a list of StationMarker items in step with a filter. updateFilter rebuilds
 * filteredStations from the full list, using a map from marker type to Boolean. It then removes
 * all old markers and adds one per filtered station. The constructor and updateStationDataList
 * both end by calling updateFilter, so after either call the map shows the latest list under the
 * latest filter.
 */
package com.melneren.econnect.act.chargingstation;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.melneren.econnect.generic.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StationMarkers {
	
	private static final String className = StationMarkers.class.getName();

	private Context context = null;
	private GoogleMap map = null;

	/**
	 * Markers currently on the map, kept so that clearMarkers can remove them.
	 */
	private List<Marker> markers = new ArrayList<Marker>();

	private List stations = null;
	private List filteredStations = null;
	
	public StationMarkers(final Context context, final GoogleMap map,
			final List stations, final Map filterConditions){
		
		
		AppLog.log("EVPHV_UI", className + ".StationMarkers ---------->>>");
		
		this.context = context;
		this.map = map;
				
		// Must exist before updateStationDataList runs, because updateFilter clears this list.
		this.filteredStations = new ArrayList();
				
		updateStationDataList(stations, filterConditions);
		
		AppLog.log("EVPHV_UI", className + ".StationMarkers <<<----------");
		
	}

	public void clearMarkers() {
		
		for (Marker m : markers) {
			
			m.remove();
		
		}
		
		this.markers = new ArrayList<Marker>();
	
	}
	
	public List getFilteredStations(){
		
		
		AppLog.log("EVPHV_UI", className + ".getStationDataListFiltered ----------");
		
		return filteredStations;
	
	}

	/**
	 * Adds markers without removing existing ones, so clearMarkers must run first, as updateFilter
	 * does, or stations get duplicate markers.
	 */
	public void addMarkers(){
		
		
		Marker m;
		StationMarker s;

		for (int x=0; x<filteredStations.size(); x++){

			s = (StationMarker)filteredStations.get(x);

			double lat = Double.parseDouble(s.getHours());
			double lng = Double.parseDouble(s.getConnector());
			LatLng p = new LatLng(lat, lng);

			Resources r = context.getResources();
			String drawableName = s.getMarkerIcon();

			int markerResourceId = r.getIdentifier(drawableName, "drawable",
					context.getPackageName());

			BitmapDescriptor stationMarkerImage = BitmapDescriptorFactory
					.fromResource(markerResourceId);
			
			MarkerOptions mo = new MarkerOptions();
			mo.position(p).icon(stationMarkerImage).zIndex(2);

			m = map.addMarker(mo);

			
			// The station is stored as the marker's tag so it can be read back with getTag.
			m.setTag(s);
			markers.add(m);

		}

	}

	public void updateFilter(Map filterConditions){
		
		
		AppLog.log("EVPHV_UI", className + ".updateFilter ---------->>>");
		
		StationMarker s = null;

		List placeMarkers = new ArrayList();
		// Cleared in place, so a list obtained earlier from getFilteredStations sees the new
		// contents.
		filteredStations.clear();

		for (int x=0; x<stations.size(); x++){

			s = (StationMarker)stations.get(x);

			// A marker type missing from the map, or mapped to false, drops the station.
			Boolean b = (Boolean)filterConditions.get(s.getMarkerType());

			if (b != null){

				if (b.booleanValue()){

					// rapid chargers are appended after all other stations
					if (s.getMarkerType().equals(StationType.RAPID_CC)){
						
						placeMarkers.add(s);
					
					} else {
					
						filteredStations.add(s);
					
					}

				}

			}

		}
		
		// Example: for [A, R, B] with R of type RAPID_CC and all types set to true, the result is
		// [A, B, R].
		if (placeMarkers.size() > 0){

			filteredStations.addAll(placeMarkers);

		}

		clearMarkers();
		addMarkers();
		
		AppLog.log("EVPHV_UI", className + ".updateFilter <<<----------");

	}
	
	public void updateStationDataList(List stations, final Map filterConditions){
		
		AppLog.log("EVPHV_UI", className + ".updateStationDataList ---------->>>");
		
		this.stations = stations;
		
		updateFilter(filterConditions);
		
		AppLog.log("EVPHV_UI", className + ".updateStationDataList <<<----------");
	
	}
	
}
