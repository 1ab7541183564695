/*
 * Checks the link rows of the two Others screens, opened through SettingScreens: a DCM user's
 * radio button 5 tab shows Others, and olduser01's radio button 6 tab shows Others2. storeThenApp
 * covers a linked app by first seeing a market search intent, then installing the package named in
 * it, then seeing the app launched on a second tap.
 */
package com.melneren.econnect.act.setting;

import static com.melneren.evphv.lib.core.Bound.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.ServiceUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OthersTest {

    /** Taps the row: an app that is not installed is looked up in the store; once installed it starts. */
    private static void storeThenApp(SettingScreens screens, int row) {
        screens.click(row);
        Intent store = screens.started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        PackageInfo app = new PackageInfo();
        // The package is taken from the q query after its pname: prefix, so q=pname:a.b yields
        // a.b.
        app.packageName = store.getData().getQueryParameter("q").substring("pname:".length());
        // Installing into the shadow package manager is what makes the second tap find the app and
        // launch it.
        shadowOf(screens.app.getPackageManager()).installPackage(app);

        screens.click(row);
        assertEquals(app.packageName, screens.started().getComponent().getPackageName());
    }

    @Test
    public void othersRowsOpenTheLinkedAppsTheHelpAndTheSettings() {
        SettingScreens screens = new SettingScreens("dcmuser01", "Evphv2014", R.id.main_tab_radiobutton5);
        assertEquals(Others.class, screens.screen().getClass());

        storeThenApp(screens, R.id.h2v_layout);
        storeThenApp(screens, R.id.my_toyota_layout);
        screens.click(R.id.online_layout);
        // The help row opens the ONLINE_HELP address as the intent data.
        assertEquals(ServiceUrls.ONLINE_HELP, screens.started().getDataString());
        screens.click(R.id.setting_layout);
        assertEquals(Setting.class, screens.screen().getClass());
    }

    @Test
    public void othersTabOfASurrenderedUserHasTheThreeLinks() {
        SettingScreens screens = new SettingScreens("olduser01", "Goodbye99", R.id.main_tab_radiobutton6);
        assertEquals(Others2.class, screens.screen().getClass());

        storeThenApp(screens, R.id.Others3LinearLayout01);
        storeThenApp(screens, R.id.Others3LinearLayout02);
        screens.click(R.id.Others3LinearLayout03);
        assertEquals(ServiceUrls.ONLINE_HELP, screens.started().getDataString());
        // Only the three links start activities, so nothing else was queued after the third.
        assertNull(screens.started());
    }

    @Test
    public void theSurrenderedOthersTabsSettingCallOpensTheSettings() {
        SettingScreens screens = new SettingScreens("olduser01", "Goodbye99", R.id.main_tab_radiobutton6);

        ((Others2) screens.screen()).onClickSetting(null);
        idle();

        assertEquals(Setting.class, screens.screen().getClass());
    }
}
