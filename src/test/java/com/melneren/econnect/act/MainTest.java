/*
 * Drives the logged-in Main screen through AppStart. For each account it checks which of the six
 * tab radio buttons are shown and which hosted screen opens first. It also checks that Home and
 * Back stop services only when the resident-service setting is off. Tab visibility is read back as
 * a 0/1 array so a whole layout is compared in one assertion.
 */
package com.melneren.econnect.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.melneren.econnect.R;
import com.melneren.econnect.act.certification.Started;
import com.melneren.econnect.act.chargecontrol.ChargeControl;
import com.melneren.econnect.act.chargingstation.StationTabActivity;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.service.BluetoothService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import start.AppStart;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {

    /**
     * Maps each tab to 1 when it is VISIBLE and to 0 otherwise, so INVISIBLE and GONE both count
     * as hidden; the array runs in id order, from tab 1 to tab 6.
     */
    private static int[] visibilities(Main main) {
        int[] ids = { R.id.main_tab_radiobutton1, R.id.main_tab_radiobutton2, R.id.main_tab_radiobutton3,
                R.id.main_tab_radiobutton4, R.id.main_tab_radiobutton5, R.id.main_tab_radiobutton6 };
        int[] shown = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            shown[i] = main.findViewById(ids[i]).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void aUserGetsFiveTabsOpeningOnChargeControlAndEachTabShowsItsScreen() throws Exception {
        AppStart app = Started.loggedIn("dcmuser01", "Evphv2014");
        Main main = (Main) app.top();

        // An active user sees tabs one to five but not six, and tapping tab three swaps the hosted
        // screen from ChargeControl to StationTabActivity.
        assertEquals("[1, 1, 1, 1, 1, 0]", java.util.Arrays.toString(visibilities(main)));
        assertTrue(main.getCurrentActivity() instanceof ChargeControl);
        app.step("tap main_tab_radiobutton3");
        assertTrue(main.getCurrentActivity() instanceof StationTabActivity);
    }

    @Test
    public void aSurrenderedUserStartsOnStationsWithSettingsAndOthersTabs() throws Exception {
        AppStart app = Started.loggedIn("olduser01", "Goodbye99");
        Main main = (Main) app.top();

        // For this account only tabs three, five and six are shown and tab three is checked on
        // entry; tab five's label is also checked because here it must read as the settings menu.
        assertEquals("[0, 0, 1, 0, 1, 1]", java.util.Arrays.toString(visibilities(main)));
        assertTrue(((RadioButton) main.findViewById(R.id.main_tab_radiobutton3)).isChecked());
        assertTrue(main.getCurrentActivity() instanceof StationTabActivity);
        assertEquals(main.getString(R.string.run_setting_menu_label),
                ((RadioButton) main.findViewById(R.id.main_tab_radiobutton5)).getText().toString());
    }

    private static void pressHome(AppStart app) throws Exception {
        // Home is simulated with the close-system-dialogs broadcast whose reason extra is homekey,
        // and the short wait lets the receiver run before stoppedServices is read.
        app.top().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        app.step("wait 0.1");
    }

    @Test
    public void homeOrBackStopsTheServiceUnlessItIsResident() throws Exception {
        AppStart app = Started.loggedIn("dcmuser01", "Evphv2014");
        CoreServiceManager core = CoreServiceManager.getInstance(RuntimeEnvironment.getApplication());
        // With resident service off, Home stops one service and Back stops a second one, which
        // must be BluetoothService.
        core.getSettingManager().setResidentService(false);
        pressHome(app);
        assertEquals(1, app.stoppedServices.size());
        app.step("back");
        assertEquals(2, app.stoppedServices.size());
        assertEquals(BluetoothService.class.getName(), app.stoppedServices.get(1).getComponent().getClassName());

        // A fresh AppStart starts with an empty stoppedServices list; with resident service on,
        // neither Home nor Back adds to it.
        app = Started.loggedIn("dcmuser01", "Evphv2014");
        core.getSettingManager().setResidentService(true);
        pressHome(app);
        app.step("back");
        assertTrue(app.stoppedServices.isEmpty());
    }
}
