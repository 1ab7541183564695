package com.melneren.econnect.act.chargingstation;

import android.content.Context;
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

/** Current position display class. */
public class SelfMarkers {

  /** Map object for display. (Google Map) */
  private GoogleMap map = null;

  /** Marker object for current position display. */
  private Marker marker = null;

  /** Display presence flag of circle. */
  private Boolean circleVisible = false;

  /** Circle object for current position display. */
  private Circle circle = null;

  /** BitmapDescriptor object for self marker. */
  private BitmapDescriptor icon = null;

  /** Latitude. */
  private double latitude = 0;

  /** Longitude. */
  private double longitude = 0;

  /** Radius of range for display. (m) */
  private float radius = 0;

  /** Location information for display. */
  private LatLng geoPoint = null;

  /** The Constant TAG. */
  private static final String TAG = "com.melneren.econnect.act.chargingstation.o";

  /**
   * Initialization processing.
   * 
   * @param context
   *          for resource lookup
   * @param map
   *          Object for map display
   * @param latitude
   *          the latitude
   * @param longitude
   *          the longitude
   * @param radius
   *          range radius
   */
  public SelfMarkers(final Context context, final GoogleMap map, final double latitude, final double longitude,
      final float radius) {
    AppLog.log("EVPHV_UI", TAG + ".SelfMarkers ---------->>>");
    this.map = map;

    // Resolved by name at runtime; getIdentifier returns 0 when no drawable of that name exists.
    int resId = context.getResources().getIdentifier("sb_station_marker_self", "drawable", context.getPackageName());
    this.icon = BitmapDescriptorFactory.fromResource(resId);

    // Adds the marker to the map at once; no circle yet, since circleVisible starts false.
    updateLocation(latitude, longitude, radius);

    AppLog.log("EVPHV_UI", TAG + ".SelfMarkers <<<----------");
  }

  /**
   * Delete range circle.
   */
  public void removeCircle() {
    // Repeat calls do nothing because the field is cleared after removal.
    if (this.circle != null) {
      this.circle.remove();
      this.circle = null;
    }
  }

  /**
   * Delete marker.
   */
  public void removeMarker() {
    // Repeat calls do nothing because the field is cleared after removal.
    if (this.marker != null) {
      this.marker.remove();
      this.marker = null;
    }
  }

  public LatLng getGeoPoint() {
    AppLog.log("EVPHV_UI", TAG + ".getGeoPoint ----------");
    return geoPoint;
  }

  public double getLatitude() {
    AppLog.log("EVPHV_UI", TAG + ".getLatitude ----------");
    return latitude;
  }

  public double getLongitude() {
    AppLog.log("EVPHV_UI", TAG + ".getLongitude ----------");
    return longitude;
  }

  /**
   * Setting processing of circle display flag.
   * 
   * @param visible
   *          visible flag
   */
  public void setCircleVisible(final boolean visible) {
    // Only stored; takes effect on the next updateLocation, and an existing circle is left on the
    // map.
    this.circleVisible = visible;
  }

  /**
   * Display processing of range circle.
   */
  public void showCircles() {
    AppLog.log("EVPHV_UI", TAG + ".showCircles ----------");
    // Radius is in metres; fill alpha 20 of 255 gives about 8% opaque blue, the stroke is fully
    // opaque.
    CircleOptions options = new CircleOptions().center(geoPoint).strokeWidth(1).radius(radius)
        .strokeColor(Color.argb(255, 0, 0, 255)).fillColor(Color.argb(20, 0, 0, 255)).zIndex(1);

    // Adds a new circle on every call; call removeCircle first, as updateLocation does, or the old
    // circle stays on the map untracked.
    this.circle = this.map.addCircle(options);
  }

  /**
   * Marker display processing.
   */
  public void showMarker() {
    // Anchor 0.5, 0.5 centres the icon on the position instead of on its bottom edge.
    MarkerOptions options = new MarkerOptions().position(geoPoint).icon(this.icon).anchor(0.5f, 0.5f).zIndex(4);

    this.marker = this.map.addMarker(options);
  }

  /**
   * Update processing of information.
   * 
   * @param latitude
   *          the latitude
   * @param longitude
   *          the longitude
   * @param radius
   *          the radius
   */
  public void updateLocation(final double latitude, final double longitude, final float radius) {
    AppLog.log("EVPHV_UI", TAG + ".updateLocation ---------->>>");
    this.latitude = latitude;
    this.longitude = longitude;
    this.radius = radius;
    // geoPoint must be rebuilt before the redraw below, which reads it.
    this.geoPoint = new LatLng(this.latitude, this.longitude);

    // The marker is always replaced; the circle only while circleVisible is true.
    removeMarker();
    showMarker();

    if (this.circleVisible) {
      removeCircle();
      showCircles();
    }
    AppLog.log("EVPHV_UI", TAG + ".updateLocation <<<----------");
  }
}
