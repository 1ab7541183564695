/*
 * Checks the settings list that is reached from the Others screen for different kinds of user. The
 * DCM user sees their id, the nickname and the app version, with the nickname and mail rows shown.
 * A CAN/BT user has those two rows hidden but keeps the agreement row. A surrendered user opening
 * radio button 5 gets Setting directly, with the service rows and the back button gone.
 */
package com.melneren.econnect.act.setting;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.melneren.econnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingListTest {

    @Test
    public void settingRowOfOthersOpensTheListOfTheUser() {
        SettingScreens screens = new SettingScreens("dcmuser01", "Evphv2014", R.id.main_tab_radiobutton5);
        assertEquals(Others.class, screens.screen().getClass());

        screens.click(R.id.setting_layout);

        assertEquals(Setting.class, screens.screen().getClass());
        // These values come from the data that is loaded for dcmuser01 at login and then refreshed
        // when the list opens.
        assertEquals("dcmuser01", screens.text(R.id.config_value_username));
        assertEquals("Blue Leaf", screens.text(R.id.config_value_nickname));
        assertEquals("1.0", screens.text(R.id.config_value_appversion));
        assertEquals(View.VISIBLE, screens.screen().findViewById(R.id.item2).getVisibility());
        assertEquals(View.VISIBLE, screens.screen().findViewById(R.id.item4).getVisibility());
    }

    @Test
    public void nicknameAndMailRowsAreForDcmOnlyAndASurrenderedUserGetsNoServiceRows() {
        // setting() also clicks the Others row and waits for the refresh to end, unlike the plain
        // constructor.
        SettingScreens canBt = SettingScreens.setting("canbtuser01", "Bluetooth7");
        assertEquals(View.GONE, canBt.screen().findViewById(R.id.item2).getVisibility());
        assertEquals(View.GONE, canBt.screen().findViewById(R.id.item4).getVisibility());
        assertEquals(View.VISIBLE, canBt.screen().findViewById(R.id.item5).getVisibility());

        SettingScreens surrendered = new SettingScreens("olduser01", "Goodbye99", R.id.main_tab_radiobutton5);
        assertEquals(Setting.class, surrendered.screen().getClass());
        // Each of the four views is checked, the back button included, since the surrendered
        // user's list is opened straight from the tab and not from Others.
        for (int row : new int[] {R.id.item2, R.id.item4, R.id.item5, R.id.back_button}) {
            assertEquals(View.GONE, surrendered.screen().findViewById(row).getVisibility());
        }
    }
}
