package com.melneren.econnect.act.setting;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standins.StandIns;

/**
 * Test helper: a user logged in through the core against the stand-in servers, and Main switched
 * to one of its tabs; the screen shown is the tab host's current activity.
 */
final class SettingScreens {
    final Application app = RuntimeEnvironment.getApplication();
    final CoreServiceManager core = CoreServiceManager.getInstance(app);
    final Main main;

    /** Logs in and opens Main's tab with this radio button (5 settings, 6 others). */
    SettingScreens(String userId, String password, int radioButton) {
        StandIns.start();
        StandIns.reset();
        Intent intent = new Intent(app, BluetoothService.class);
        BluetoothService service = Robolectric.buildService(BluetoothService.class, intent).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BluetoothService.class), service.onBind(intent));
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

        main = Robolectric.buildActivity(Main.class).setup().get();
        ((RadioButton) main.findViewById(radioButton)).setChecked(true);
        idle();
    }

    /** Logs in and opens the settings list from the Others screen, its refresh done. */
    static SettingScreens setting(String userId, String password) {
        SettingScreens screens = new SettingScreens(userId, password, com.melneren.econnect.R.id.main_tab_radiobutton5);
        screens.click(com.melneren.econnect.R.id.setting_layout);
        screens.waitUntilIdle();
        return screens;
    }

    /** Waits until the settings list is no longer busy. */
    void waitUntilIdle() {
        waitFor(() -> screen().findViewById(com.melneren.econnect.R.id.common_progressbar_ProgressBar).getVisibility() != View.VISIBLE);
    }

    /** The screen shown in the settings (or others) tab. */
    Activity screen() {
        Activity host = main.getLocalActivityManager().getCurrentActivity();
        return ((android.app.ActivityGroup) host).getLocalActivityManager().getCurrentActivity();
    }

    void click(int id) {
        screen().findViewById(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) screen().findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void clickDialog(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** The next activity started by any screen, or null. */
    Intent started() {
        return shadowOf(app).getNextStartedActivity();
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
