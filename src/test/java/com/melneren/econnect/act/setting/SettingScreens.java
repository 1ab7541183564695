package com.melneren.econnect.act.setting;

import static com.melneren.evphv.lib.core.Bound.idle;
import static com.melneren.evphv.lib.core.Bound.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melneren.econnect.act.Main;
import com.melneren.evphv.lib.core.Bound;
import com.melneren.evphv.lib.core.CoreServiceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standins.StandIns;

/**
 * Test helper: a user logged in through the core against the stand-in servers, and Main switched
 * to one of its tabs; the screen shown is the tab host's current activity.
 */
final class SettingScreens {
    final Application app = RuntimeEnvironment.getApplication();
    final CoreServiceManager core = CoreServiceManager.getInstance(app);
    final ActivityController<Main> controller;
    final Main main;

    /** Logs in and opens Main's tab with this radio button (5 settings, 6 others). */
    SettingScreens(String userId, String password, int radioButton) {
        StandIns.start();
        StandIns.reset();
        new Bound().loginWithVehicles(userId, password);

        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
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
}
