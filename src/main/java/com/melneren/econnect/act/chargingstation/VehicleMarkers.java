/*
 * Draws one vehicle marker and an optional accuracy circle on a GoogleMap. updateLocation stores
 * the position and accuracy and replaces the marker. When visible is true, it also replaces the
 * circle, whose radius is the accuracy. The constructor loads the icon, then calls updateLocation,
 * so the marker is on the map once the object exists. setVisible only sets the flag; the circle
 * appears or is redrawn at the next updateLocation.
 */
package com.melneren.econnect.act.chargingstation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.melneren.econnect.generic.AppLog;

public class VehicleMarkers {
	
	
	private static final String className = VehicleMarkers.class.getName();

	private GoogleMap map = null;
	private Marker marker = null;
	/**
	 * Starts false, so no circle is drawn until setVisible(true) is followed by an updateLocation
	 * call.
	 */
	private Boolean visible = false;
	private Circle circle = null;
	private BitmapDescriptor icon = null;
	private double latitude = 0;
	private double longitude = 0;
	private float radius = 0;
	private LatLng position = null;

	public VehicleMarkers(final Context context, final GoogleMap googleMap,
			final double fromLat, final double fromLon,
			final float fromAccuracy) {
		
		
		AppLog.log("EVPHV_UI", className + ".VehicleMarkers ---------->>>");
		this.map = googleMap;
		Resources r = context.getResources();
		String drawableName = "sb_station_marker_vehicle";

		// The icon is looked up by drawable name in this app's package resources.
		int markerResourceId = r.getIdentifier(drawableName, "drawable",
				context.getPackageName());

		this.icon = BitmapDescriptorFactory.fromResource(markerResourceId);

		updateLocation(fromLat, fromLon, fromAccuracy);
		AppLog.log("EVPHV_UI", className + ".VehicleMarkers <<<----------");
	
	}

	public void clearCircle() {
		
		if (circle != null) {
			
			circle.remove();
			circle = null;
		
		}
	
	}

	public void clearMarker() {
		
		if (marker != null) {
		
			marker.remove();
			marker = null;
		
		}
	
	}

	public LatLng getPosition(){
		
		
		AppLog.log("EVPHV_UI", className + ".getGeoPoint ----------");
		
		return position;
	
	}
	
	public double getLatitude(){
		
		
		AppLog.log("EVPHV_UI", className + ".getLatitude ----------");
		
		return latitude;
	
	}
	
	public double getLongitude(){
		
		
		AppLog.log("EVPHV_UI", className + ".getLongitude ----------");
		
		return longitude;
	
	}
	
	public boolean isVisible() {
		
		return visible;
	
	}
	
	public void setVisible(boolean visible) {
		
		this.visible = visible;
	
	}
	
	/**
	 * Adds a new circle without removing the old one, so callers clear first, as updateLocation
	 * does.
	 */
	public void showCircle() {
		
		
		AppLog.log("EVPHV_UI", className + ".showCircularMarkers ----------");
		
		CircleOptions co = null;
		
		// The radius is the accuracy in meters. The stroke is opaque red and the fill is red with
		// alpha 20 of 255. zIndex 0 keeps the circle under the vehicle marker at 3 and the station
		// markers at 2.
		co = new CircleOptions().center(position)
				.strokeWidth(1).radius(radius)
				.strokeColor(Color.argb(255, 255, 0, 0))
				.fillColor(Color.argb(20, 255, 0, 0)).zIndex(0);
		
		circle = map.addCircle(co);
	
	}
	
	public void showMarker() {
		
		
		MarkerOptions mo = new MarkerOptions();
		// An anchor of 0.5, 0.5 centers the icon on the position.
		mo.position(position).icon(icon).anchor((float) 0.5, (float) 0.5)
				.zIndex(3);
		marker = map.addMarker(mo);
	
	}
	
	public void updateLocation(final double lat, final double lng,
			final float accuracy) {
		
		
		AppLog.log("EVPHV_UI", className + ".updateLocation ---------->>>");
		
		latitude = lat;
		longitude = lng;
		radius = accuracy;
		
		position = new LatLng(latitude,longitude);
		// The old marker is removed before the new one is added, so one vehicle marker stays on
		// the map.
		clearMarker();
		showMarker();
		
		if (visible) {
		
			clearCircle();
			showCircle();
		
		}
		
		AppLog.log("EVPHV_UI", className + ".updateLocation <<<----------");
	
	}

}
