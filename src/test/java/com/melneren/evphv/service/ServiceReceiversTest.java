/*
 * Robolectric tests of BluetoothService and of the app's start and stop broadcasts, checked
 * through the preferences file, the alarm manager and the services the app starts or stops. Each
 * test drains the main looper after creating the service or sending a broadcast, so that posted
 * work and receivers have run before the assertions read their effects.
 */
package com.melneren.evphv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened directly so the tests can set and read the activeService and residentService flags
     * that the assertions expect the service and receivers to use.
     */
    private final SharedPreferences preferences = app.getSharedPreferences("com.melneren.evphv.preference", Context.MODE_PRIVATE);

    @Test
    public void theRunningServiceArmsTheRestartAlarmAndTheStartBroadcastRestartsIt() {
        Robolectric.buildService(BluetoothService.class).create();
        // Idling runs the work that onCreate posted to the main looper; the flag and alarm checks
        // below depend on it.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(preferences.getBoolean("activeService", false));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(BluetoothService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // getNextStartedService removed the start it returned above, so the null at the end means
        // this start broadcast, with residentService false, started nothing.
        preferences.edit().putBoolean("residentService", false).commit();
        app.sendBroadcast(new Intent("com.melneren.evphv.action.START_SERVICE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theStopBroadcastStopsTheServiceOnlyForAnotherSender() {
        // Set first so the test can tell whether the stop receiver clears it.
        preferences.edit().putBoolean("activeService", true).commit();
        Intent stop = new Intent("com.melneren.evphv.action.STOP_SERVICE");

        // The sender is this app's own package, so the service must not be stopped and the flag
        // stays true.
        app.sendBroadcast(stop.putExtra("com.melneren.evphv.extra.SENDER_NAME", app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStoppedService());
        assertTrue(preferences.getBoolean("activeService", false));

        // putExtra on the same intent replaces the sender, so this broadcast names another package
        // and the service is stopped and the flag cleared.
        app.sendBroadcast(stop.putExtra("com.melneren.evphv.extra.SENDER_NAME", "com.example.other"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(preferences.getBoolean("activeService", true));
    }
}
