/*
 * Exercises the charging station tab through StationScreens, which logs in, grants location,
 * switches Main to that tab and waits for the first vehicle and station replies. Tests check the
 * vehicle and stations on the map, the type filter and place search. They also cover the list and
 * detail pages, the route link, reloading after a drag, the own-position marker and focus button,
 * refresh, and a user whose map shows no car. Private fields of the map activity and its overlays
 * are read through ReflectionHelpers. Pages are found as the current activity of the station tab's
 * LocalActivityManager, and waits go through Bound.idle, Bound.waitFor and settle.
 */
package com.melneren.econnect.act.chargingstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.evphv.lib.core.Bound;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class StationTabTest {

    @Test
    public void mapShowsTheVehicleAndTheStationsNearIt() {
        StationScreens screens = new StationScreens("dcmuser01", "Evphv2014");

        VehicleMarkers vehicle = ReflectionHelpers.getField(screens.map, "vehicleOverlay");
        assertEquals(35.681236, vehicle.getLatitude(), 1e-6);
        assertEquals(139.767125, vehicle.getLongitude(), 1e-6);
        assertNotNull(ReflectionHelpers.getField(vehicle, "marker"));
        // the Osaka station of the data file is beyond the 200 km search radius
        assertEquals(new HashSet<>(Arrays.asList("Marunouchi Parking EV Corner", "Nihonbashi Quick Charge",
                "Shinagawa Dealer", "Shibuya Fuel and Charge", "Yokohama Station West")),
                new HashSet<>(screens.shownStations()));
        // The marker count equals the five shown names, so filtered-out stations get no marker.
        assertEquals(5, markers(screens).size());
    }

    @Test
    public void turningAFilterOffHidesThatType() {
        StationScreens screens = new StationScreens("dcmuser01", "Evphv2014");

        // The normal filter toggles off on click and the shown stations change at once, with no
        // new settle.
        screens.map.findViewById(R.id.map_filter_charge_normal).performClick();

        // normal, normal-high and dealer stations go; the multiple one stays while rapid is on
        assertEquals(new HashSet<>(Arrays.asList("Nihonbashi Quick Charge", "Shibuya Fuel and Charge",
                "Yokohama Station West")), new HashSet<>(screens.shownStations()));
        // Markers follow the filter too: three left, matching the three names.
        assertEquals(3, markers(screens).size());
    }

    @Test
    public void placeSearchMovesTheMapThereAndLoadsItsStations() {
        StationScreens screens = new StationScreens("dcmuser01", "Evphv2014");

        // search opens the search field, types the text and confirms it.
        search(screens, "osaka");

        // Both the place lookup and the new station request run; the wait holds until only the
        // Osaka station is shown, then the camera target must be the place's position.
        Bound.waitFor(() -> screens.shownStations().equals(Arrays.asList("Umeda North Parking")));
        LatLng target = camera(screens).getCameraPosition().target;
        assertEquals(34.702485, target.latitude, 1e-6);
        assertEquals(135.495951, target.longitude, 1e-6);
    }

    @Test
    public void placeSearchWithNoMatchShowsTheMessage() {
        StationScreens screens = new StationScreens("dcmuser01", "Evphv2014");

        search(screens, "Atlantis");

        // A failed place lookup shows an alert with the no-result text; waitFor catches it
        // whenever it arrives.
        Bound.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(screens.app.getString(R.string.message_nogeoserch),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void listShowsTheStationsNearestFirst() {
        StationScreens screens = new StationScreens("dcmuser01", "Evphv2014");

        // The list toggle switches the tab host to the list page; idle lets that switch run.
        screens.map.findViewById(R.id.ListToggleButton).performClick();
        Bound.idle();

        assertEquals(StationTabActivity.LIST_TAB, screens.currentTab());
        ListView list = current(screens).findViewById(R.id.schsta_list);
        String[] names = new String[list.getCount()];
        // List items are StationMarker objects, the same type the map overlay holds, so names are
        // read the same way.
        for (int i = 0; i < names.length; i++) {
            names[i] = ((StationMarker) list.getItemAtPosition(i)).getStationName();
        }
        assertEquals(Arrays.asList("Marunouchi Parking EV Corner", "Nihonbashi Quick Charge", "Shinagawa Dealer",
                "Shibuya Fuel and Charge", "Yokohama Station West"), Arrays.asList(names));
        // The first row is built straight from the adapter to read its distance, 0.3 for the
        // nearest station.
        TextView distance = list.getAdapter().getView(0, null, list).findViewById(R.id.station_distance);
        assertEquals("0.3", distance.getText().toString());
    }

    @Test
    public void detailShowsTheStationAndGMemorySendsItToTheCar() {
        StationScreens screens = new StationScreens("dcmuser01", "Evphv2014");
        screens.map.findViewById(R.id.ListToggleButton).performClick();
        Bound.idle();
        ListView list = current(screens).findViewById(R.id.schsta_list);

        // Clicking row 0 selects the nearest station and switches to the detail page.
        list.performItemClick(null, 0, 0);
        Bound.idle();

        assertEquals(StationTabActivity.DETAIL_TAB, screens.currentTab());
        Activity detail = current(screens);
        assertEquals("Marunouchi Parking EV Corner", text(detail, R.id.station_name));
        assertEquals("1-1 Marunouchi, Chiyoda-ku, Tokyo", text(detail, R.id.lbl_station_address));
        assertEquals("Level 2 chargers 2 ( with cable 2 )", text(detail, R.id.lbl_station_status));

        // The destination button opens a choice dialog: item 1 sends the station to the car, and
        // item 0, used in the next test, opens the route.
        detail.findViewById(R.id.station_button_destination).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Bound.waitFor(() -> screens.app.getString(R.string.msg_ghp_gmemory).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("Marunouchi Parking EV Corner", StandIns.user("dcmuser01").gMemory.get("TITLE"));
    }

    @Test
    public void destinationRouteOpensTheDirectionsLink() {
        StationScreens screens = new StationScreens("dcmuser01", "Evphv2014");
        // Reaches the detail page without the list: the first filtered station is selected and the
        // tab host switched by tag.
        screens.tab.setSelectedStation((StationMarker) screens.stationOverlay().getFilteredStations().get(0));
        screens.tab.setCurrentTab2(StationTabActivity.DETAIL_TAB, StationTabActivity.MAP_TAB);
        Bound.idle();

        current(screens).findViewById(R.id.station_button_destination).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // Robolectric records the started VIEW intent instead of opening another app, so its
        // action and link are read back here.
        Intent route = shadowOf(screens.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        StationMarker station = screens.tab.getSelectedStation();
        assertEquals("https://www.google.com/maps/dir/?api=1&travelmode=driving&destination="
                + station.getHours() + "," + station.getConnector(), route.getDataString());
    }

    @Test
    public void draggingTheMapMoreThan5KmLoadsTheStationsAroundTheNewCentre() {
        StationScreens screens = new StationScreens("dcmuser01", "Evphv2014");
        // The centre of the last station request, kept to compare by identity after each drag.
        LatLng before = ReflectionHelpers.getField(screens.map, "lastRequestedCenter");
        View view = screens.map.getSupportFragmentManager().findFragmentById(R.id.mapfview).getView();

        // about 2 km at zoom 13: no new request
        drag(view, 100);
        // settle covers the camera listener, which asks for stations 1 s after the camera stops.
        screens.settle();
        // assertSame, not equals, so any new request, even for an equal centre, would fail the
        // check.
        assertSame(before, ReflectionHelpers.getField(screens.map, "lastRequestedCenter"));

        // about 6.6 km
        drag(view, 300);
        screens.settle();
        LatLng requested = ReflectionHelpers.getField(screens.map, "lastRequestedCenter");
        // After the longer drag the new request's centre is the camera target, and distanceBetween
        // puts it over 5000 m from the old one.
        assertEquals(camera(screens).getCameraPosition().target, requested);
        float[] moved = new float[1];
        Location.distanceBetween(before.latitude, before.longitude, requested.latitude, requested.longitude, moved);
        assertTrue(moved[0] > 5000);
    }

    @Test
    public void ownPositionIsShownAndTheFocusButtonCentresTheMapOnIt() {
        StationScreens screens = new StationScreens("dcmuser01", "Evphv2014");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.658034);
        here.setLongitude(139.701636);
        here.setAccuracy(40);
        here.setTime(System.currentTimeMillis());

        // The fix goes through the shadow LocationManager; idle lets the map's location listener
        // place the self marker.
        shadowOf((LocationManager) screens.map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Bound.idle();
        SelfMarkers self = ReflectionHelpers.getField(screens.map, "selfOverlay");
        assertEquals(35.658034, self.getLatitude(), 1e-6);

        // the vehicle's range circle is shown, so the button turns the map to the own position
        screens.map.findViewById(R.id.CurrentLocationButton).performClick();
        // Moving the camera can send a station request, so settle waits for it before the target
        // is read.
        screens.settle();
        LatLng target = camera(screens).getCameraPosition().target;
        assertEquals(35.658034, target.latitude, 1e-6);
        assertEquals(139.701636, target.longitude, 1e-6);
    }

    @Test
    public void refreshReloadsWithEveryFilterOnAndStaysOnTheMap() {
        StationScreens screens = new StationScreens("dcmuser01", "Evphv2014");
        screens.map.findViewById(R.id.map_filter_charge_normal).performClick();
        // to the list and back, so the refresh's own setChecked changes the list toggle
        screens.map.findViewById(R.id.ListToggleButton).performClick();
        Bound.idle();
        current(screens).findViewById(R.id.schsta_but_map).performClick();
        Bound.idle();

        // Refresh turns every filter back on and reloads; after settle the map tab is still
        // current and all five stations are back.
        screens.map.findViewById(R.id.UpdateButton).performClick();
        screens.settle();

        assertEquals(StationTabActivity.MAP_TAB, screens.currentTab());
        assertTrue(((ToggleButton) screens.map.findViewById(R.id.map_filter_charge_normal)).isChecked());
        assertEquals(5, screens.shownStations().size());
    }

    @Test
    public void surrenderedUserGetsTheMapWithoutTheCarAndTheInformationPage() {
        StationScreens screens = new StationScreens("olduser01", "Goodbye99");

        // For this user the map draws no vehicle overlay.
        assertNull(ReflectionHelpers.getField(screens.map, "vehicleOverlay"));
        // the vehicle data is kept for the other screens, not dropped as a failure
        assertNotNull(screens.main.getStorage("_LATEST_DATA_", Main.STORAGE_SCOPE));
        // The detail button opens the information page, which hides the vehicle row and shows the
        // other content.
        screens.map.findViewById(R.id.DetailButton).performClick();
        Bound.idle();

        assertEquals(StationTabActivity.INFO_TAB, screens.currentTab());
        Activity info = current(screens);
        assertEquals(View.GONE, info.findViewById(R.id.row_content).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.row_content_other).getVisibility());
    }

    private static void drag(View view, float by) {
        // The three events share one down time, so the view takes them as one drag moved by the
        // same amount in x and y.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10 + by, 10 + by, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10 + by, 10 + by, 0));
    }

    private static void search(StationScreens screens, String text) {
        screens.map.findViewById(R.id.SearchButton).performClick();
        ((EditText) screens.map.findViewById(R.id.SearchEditText)).setText(text);
        screens.map.findViewById(R.id.ConfirmSearch).performClick();
    }

    /**
     * Reads the overlay's private marker list for counting.
     */
    private static List<Marker> markers(StationScreens screens) {
        return ReflectionHelpers.getField(screens.stationOverlay(), "markers");
    }

    private static GoogleMap camera(StationScreens screens) {
        // The map activity's private GoogleMap, read for its camera position.
        return ReflectionHelpers.getField(screens.map, "map");
    }

    private static Activity current(StationScreens screens) {
        return screens.tab.getLocalActivityManager().getCurrentActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
