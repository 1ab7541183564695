package com.melneren.econnect.act.chargingstation;

import static com.melneren.evphv.lib.core.Bound.idle;
import static com.melneren.evphv.lib.core.Bound.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.RadioButton;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.evphv.lib.core.Bound;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standins.StandIns;

/**
 * Test helper: a user logged in through the core against the stand-in servers, and Main switched
 * to the charging stations tab, with the map's first vehicle and station replies in.
 */
final class StationScreens {
    final Application app = RuntimeEnvironment.getApplication();
    final Main main;
    final StationTabActivity tab;
    final StationMapActivity2 map;

    StationScreens(String userId, String password) {
        StandIns.start();
        StandIns.reset();
        new Bound().loginWithVehicles(userId, password);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Robolectric.buildActivity(Main.class).setup().get();
        ((RadioButton) main.findViewById(R.id.main_tab_radiobutton3)).setChecked(true);
        idle();
        tab = (StationTabActivity) main.getLocalActivityManager().getCurrentActivity();
        map = (StationMapActivity2) tab.getLocalActivityManager().getActivity(StationTabActivity.MAP_TAB);
        settle();
    }

    /**
     * Waits for the replies, and for the map's camera listener, which asks for stations 1 s after
     * the camera stops, to have run too.
     */
    void settle() {
        do {
            waitFor(() -> stationOverlay() != null && !updating());
            long end = System.currentTimeMillis() + 1300;
            waitFor(() -> updating() || System.currentTimeMillis() > end);
        } while (updating());
    }

    /** The tab the station tab host shows now. */
    String currentTab() {
        return tab.getTabHost().getCurrentTabTag();
    }

    StationMarkers stationOverlay() {
        return ReflectionHelpers.getField(map, "stationOverlay");
    }

    /** The names of the stations the map shows now, in drawing order. */
    List<String> shownStations() {
        List<String> names = new ArrayList<String>();
        for (Object station : stationOverlay().getFilteredStations()) {
            names.add(((StationMarker) station).getStationName());
        }
        return names;
    }

    /** The map's progress bar runs while a vehicle, station or place request is out. */
    boolean updating() {
        return map.findViewById(R.id.map_status_in_progress_bar).getVisibility() == android.view.View.VISIBLE;
    }
}
