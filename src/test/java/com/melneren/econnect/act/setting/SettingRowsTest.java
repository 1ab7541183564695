/*
 * Covers the rows of the settings list, each opened through SettingScreens.setting, for auto
 * login, the temperature unit, the resident service, the user agreement, the privacy policy,
 * unsubscribing and the refresh on opening. The asserts read both the screen and the state behind
 * it, either the core's setting manager or the StandIns vehicle, so each row's effect is checked
 * beyond its display.
 */
package com.melneren.econnect.act.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ToggleButton;

import com.melneren.econnect.R;
import com.melneren.econnect.act.certification.LoginActivity;
import com.melneren.evphv.lib.core.Bound;
import com.melneren.evphv.service.BluetoothService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SettingRowsTest {
    /**
     * The vehicle of dcmuser01 held by StandIns.
     */
    private static final String VIN = "ZVW35DCM000000001";

    @Test
    public void autoLoginRowAndSwitchSetAutomaticLogin() {
        SettingScreens screens = SettingScreens.setting("dcmuser01", "Evphv2014");

        // Tapping the row turns the switch and the stored setting on, and tapping the switch turns
        // the setting off again.
        screens.click(R.id.item3);
        assertTrue(((ToggleButton) screens.screen().findViewById(R.id.autologin_switch)).isChecked());
        assertTrue(screens.core.getSettingManager().getAutomaticLogin());
        screens.click(R.id.autologin_switch);
        assertFalse(screens.core.getSettingManager().getAutomaticLogin());
    }

    @Test
    public void temperatureUnitChosenShowsInTheRowAndStaysAfterARestart() {
        SettingScreens screens = SettingScreens.setting("dcmuser01", "Evphv2014");
        assertEquals("\uFF9FC", screens.text(R.id.temperature_value_unit));

        screens.click(R.id.temperature_layout);
        // The overlay is shown while the unit choice dialog is open and hidden again after a
        // choice.
        assertEquals(View.VISIBLE, screens.main.findViewById(R.id.overlay).getVisibility());
        shadowOf(SettingScreens.dialog()).clickOnItem(0);
        Bound.idle();

        assertEquals("\uFF9FF", screens.text(R.id.temperature_value_unit));
        assertEquals(View.GONE, screens.main.findViewById(R.id.overlay).getVisibility());
        assertFalse(SettingScreens.dialog().isShowing());
        // A fresh SettingScreens logs in and rebuilds Main, so the unit shown there was read from
        // storage rather than from the old screen.
        SettingScreens again = SettingScreens.setting("dcmuser01", "Evphv2014");
        assertEquals("\uFF9FF", again.text(R.id.temperature_value_unit));
    }

    @Test
    public void backFromMainKeepsTheServiceRunningOnlyWhileItIsResident() {
        SettingScreens screens = SettingScreens.setting("dcmuser01", "Evphv2014");
        assertTrue(((ToggleButton) screens.screen().findViewById(R.id.resident_Switch)).isChecked());
        // Only the key-down event is sent, and Main acts on it alone.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        screens.main.dispatchKeyEvent(back);
        // While the service is resident, leaving with back stops no service.
        assertNull(shadowOf(screens.app).getNextStoppedService());

        screens.click(R.id.setting_layout);
        screens.waitUntilIdle();
        // The item7 row turns the resident setting off, so the next back stops BluetoothService.
        screens.click(R.id.item7);
        assertFalse(screens.core.getSettingManager().getResidentService());
        screens.main.dispatchKeyEvent(back);
        assertEquals(BluetoothService.class.getName(),
                shadowOf(screens.app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void userAgreementRowShowsTheAgreementAndBackReturns() {
        SettingScreens screens = SettingScreens.setting("dcmuser01", "Evphv2014");

        screens.click(R.id.item5);
        assertEquals(SettingUserAgreementActivity.class, screens.screen().getClass());
        screens.click(R.id.user_aggrement_back_button);
        assertEquals(Setting.class, screens.screen().getClass());
    }

    @Test
    public void privacyPolicyRowOpensThePolicyPage() {
        SettingScreens screens = SettingScreens.setting("dcmuser01", "Evphv2014");

        screens.click(R.id.item6);
        Intent page = screens.started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.vendor.example/privacy/", page.getDataString());
    }

    @Test
    public void unsubscribeRowLogsInAgainUnsubscribesAndLeadsBackToLogin() {
        SettingScreens screens = SettingScreens.setting("dcmuser01", "Evphv2014");
        SettingTabActivity host = (SettingTabActivity) screens.main.getLocalActivityManager().getCurrentActivity();

        screens.click(R.id.unsubscribe_layout);
        // The array lets the lambda keep the intent it takes, because started() removes an intent
        // from the queue when it returns it.
        Intent[] login = new Intent[1];
        Bound.waitFor(() -> (login[0] = screens.started()) != null);

        assertEquals(LoginActivity.class.getName(), login[0].getComponent().getClassName());
        // The tab host finishes, so going back cannot return to the settings.
        assertTrue(host.isFinishing());
        assertFalse(StandIns.vehicle(VIN).activated);
        // The core's user id is empty after unsubscribing, as well as the vehicle being
        // deactivated on the server.
        assertEquals("", screens.core.getUserId());
    }

    @Test
    public void settingRowOfOthersRefreshesTheInitializationData() {
        SettingScreens screens = new SettingScreens("dcmuser01", "Evphv2014", R.id.main_tab_radiobutton5);
        // The nickname is changed on the server before the row is tapped, so only a fresh load can
        // show it.
        StandIns.vehicle(VIN).nickname = "Green Leaf";

        screens.click(R.id.setting_layout);
        // The progress bar is visible right after the tap, so the reload is in progress and not
        // already done.
        assertEquals(View.VISIBLE, screens.screen().findViewById(R.id.common_progressbar_ProgressBar).getVisibility());
        screens.waitUntilIdle();

        assertEquals("Green Leaf", screens.core.getVehicleInfo().getNickname());
    }
}
