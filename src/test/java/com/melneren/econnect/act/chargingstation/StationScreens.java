package com.melneren.econnect.act.chargingstation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.evphv.lib.api.CertificationManager;
import com.melneren.evphv.lib.api.ICertificationListener;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.lib.core.ICoreServiceListener;
import com.melneren.evphv.service.BluetoothService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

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
        Intent intent = new Intent(app, BluetoothService.class);
        BluetoothService service = Robolectric.buildService(BluetoothService.class, intent).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BluetoothService.class), service.onBind(intent));
        CoreServiceManager core = CoreServiceManager.getInstance(app);
        // the singleton outlives a test: no manager may still count as running
        ((List<?>) ReflectionHelpers.getField(core, "_activeManagers")).clear();
        List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        core.bindService(recorder(ICoreServiceListener.class, calls));
        await(calls, "onServiceConnected");
        CertificationManager certification = core.getCertificationManager();
        certification.installServiceKey();
        certification.authenticationDataUpdate(userId, password, recorder(ICertificationListener.class, calls));
        await(calls, "onUpdateAuthenticationData");
        core.getCertificationManager().initializationDataUpdate(recorder(ICertificationListener.class, calls));
        await(calls, "onUpdateInitializationData");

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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; replies come from the stand-ins' threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void await(List<String> calls, String name) {
        waitFor(() -> {
            if (calls.contains("onUpdateError")) {
                fail("login failed: " + calls);
            }
            return calls.contains(name);
        });
    }

    /** A listener that only records which of its methods were called. */
    private static <T> T recorder(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : type.getSimpleName();
            }
            calls.add(method.getName());
            return null;
        }));
    }
}
