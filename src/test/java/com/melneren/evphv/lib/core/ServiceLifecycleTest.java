/*
 * Checks that binding through Bound starts BluetoothService in the foreground and that unbinding
 * and stopping release it, and that local preferences set through one SettingManager read back
 * through another.
 */
package com.melneren.evphv.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melneren.evphv.lib.api.SettingManager;
import com.melneren.evphv.service.BluetoothService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceLifecycleTest {

    @Test
    public void bindStartsTheForegroundServiceAndUnbindAndStopReleaseIt() {
        Bound bound = new Bound();

        assertEquals(BluetoothService.class.getName(),
                shadowOf(bound.app).getNextStartedService().getComponent().getClassName());
        assertNotNull(shadowOf(bound.service.get()).getLastForegroundNotification());
        assertNotNull(bound.core._remoteService);

        // Unbinding clears the core's remote handle and leaves one connection recorded as unbound;
        // stopService comes last and must report true.
        bound.core.unbindService();
        assertNull(bound.core._remoteService);
        assertEquals(1, shadowOf(bound.app).getUnboundServiceConnections().size());
        assertTrue(bound.core.stopService());
    }

    @Test
    public void localPreferencesAreKept() {
        // No Bound here: these preferences are local, and the test runs with no service bound.
        SettingManager setting = CoreServiceManager.getInstance(RuntimeEnvironment.getApplication()).getSettingManager();
        setting.setAutomaticLogin(true);
        setting.setResidentService(false);
        setting.setTemperatureUnit("F");

        // Read back through a second getSettingManager call on the singleton.
        SettingManager another = CoreServiceManager.getInstance(RuntimeEnvironment.getApplication()).getSettingManager();
        assertTrue(another.getAutomaticLogin());
        assertFalse(another.getResidentService());
        assertEquals("F", another.getTemperatureUnit());
    }
}
