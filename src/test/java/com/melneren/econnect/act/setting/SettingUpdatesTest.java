/*
 * Checks the settings screens that send changes to the server: nickname, notification mail and
 * support addresses. Each test opens a row, fills in or toggles a field, saves and confirms, waits
 * for the result activity because the reply comes on another thread, then checks both the result
 * screen and the value held by StandIns. One test changes a stored address on the server between
 * visits to show that the screen loads the addresses again, and another shows that an address
 * without an @ is refused before anything is sent.
 */
package com.melneren.econnect.act.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.melneren.econnect.R;
import com.melneren.evphv.lib.core.Bound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SettingUpdatesTest {
    private static final String VIN = "ZVW35DCM000000001";

    private static void type(SettingScreens screens, int id, String text) {
        ((EditText) screens.screen().findViewById(id)).setText(text);
    }

    /** Taps the screen's save button and confirms. */
    private static void saveAndConfirm(SettingScreens screens, int button) {
        screens.click(button);
        // The confirmation dialog's positive button is what sends the request, so a save without
        // it changes nothing.
        SettingScreens.clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void newNicknameReachesTheTscAndShowsInTheList() {
        SettingScreens screens = SettingScreens.setting("dcmuser01", "Evphv2014");

        screens.click(R.id.item2);
        assertEquals("Blue Leaf", screens.text(R.id.nickname));
        type(screens, R.id.nickname, "Red Leaf");
        saveAndConfirm(screens, R.id.confirm_btn);
        // The result screen replaces the form only after the reply, so it is awaited rather than
        // asserted at once.
        Bound.waitFor(() -> screens.screen() instanceof ResultNickNameActivity);

        assertEquals("Red Leaf", screens.text(R.id.ResultNicknameTextView05));
        assertEquals("Red Leaf", StandIns.vehicle(VIN).nickname);
        // The result screen's button returns to the list, which by then shows the new nickname.
        screens.click(R.id.ResultNicknameButton01);
        assertEquals("Red Leaf", screens.text(R.id.config_value_nickname));
    }

    @Test
    public void notificationMailSwitchIsKeptByTheTsc() {
        SettingScreens screens = SettingScreens.setting("dcmuser01", "Evphv2014");

        screens.click(R.id.item4);
        ToggleButton mail = (ToggleButton) screens.screen().findViewById(R.id.notification_btn);
        assertTrue(mail.isChecked());
        mail.setChecked(false);
        saveAndConfirm(screens, R.id.notificationsave_btn);
        Bound.waitFor(() -> screens.screen() instanceof ResultNotificationMailActivity);

        assertEquals("OFF", screens.text(R.id.ResultNotificationMailTable02));
        // The server keeps the setting as the lowercase word, while the result screen shows it in
        // capitals.
        assertEquals("off", StandIns.vehicle(VIN).notificationMail);
        // The mail result screen uses the same button id as the nickname result to return to the
        // list.
        screens.click(R.id.ResultNicknameButton01);
        assertEquals(Setting.class, screens.screen().getClass());
    }

    @Test
    public void changedSupportAddressIsReadBackFromTheGdc() {
        SettingScreens screens = SettingScreens.setting("dcmuser01", "Evphv2014");

        screens.click(R.id.item1);
        Bound.waitFor(() -> screens.screen() instanceof SupportAddressActivity);
        type(screens, R.id.mail_address_second_edit, "second@mail.example");
        type(screens, R.id.mail_address_third_edit, "third@mail.example");
        saveAndConfirm(screens, R.id.support_address_reg_button);
        Bound.waitFor(() -> screens.screen() instanceof ResultSupportAddressActivity);
        assertEquals("second@mail.example", screens.text(R.id.TextViewMail02ContentsSetting));
        assertEquals("third@mail.example", screens.text(R.id.TextViewMail03ContentsSetting));

        // the GDC keeps them; one changed there meanwhile shows that the screen reads them anew
        assertEquals("second@mail.example", StandIns.user("dcmuser01").supportAddress.get("ADREML_02"));
        // The third address is changed only on the server, so the form can show it only by reading
        // it again.
        StandIns.user("dcmuser01").supportAddress.put("ADREML_03", "other@mail.example");
        screens.click(R.id.ResultNicknameButton01);
        screens.click(R.id.item1);
        Bound.waitFor(() -> screens.screen() instanceof SupportAddressActivity
                && screens.text(R.id.mail_address_third_edit).equals("other@mail.example"));
        assertEquals("second@mail.example", screens.text(R.id.mail_address_second_edit));
    }

    @Test
    public void supportAddressIsSavedAfterTheScreenWentOffAndOn() {
        SettingScreens screens = SettingScreens.setting("dcmuser01", "Evphv2014");
        screens.click(R.id.item1);
        Bound.waitFor(() -> screens.screen() instanceof SupportAddressActivity);

        // Pausing and resuming Main between opening the form and saving must not stop the save
        // from reaching the server.
        screens.controller.pause().resume();
        Bound.idle();
        type(screens, R.id.mail_address_second_edit, "second@mail.example");
        saveAndConfirm(screens, R.id.support_address_reg_button);
        Bound.waitFor(() -> screens.screen() instanceof ResultSupportAddressActivity);
        assertEquals("second@mail.example", StandIns.user("dcmuser01").supportAddress.get("ADREML_02"));
    }

    @Test
    public void mailAddressWithoutAtIsRefused() {
        SettingScreens screens = SettingScreens.setting("dcmuser01", "Evphv2014");
        screens.click(R.id.item1);
        Bound.waitFor(() -> screens.screen() instanceof SupportAddressActivity);

        // The address has no @, so the check fails before any request is made.
        type(screens, R.id.mail_address_second_edit, "second.mail.example");
        saveAndConfirm(screens, R.id.support_address_reg_button);

        assertEquals(screens.app.getString(R.string.ermsg_0200_011), shadowOf(SettingScreens.dialog()).getMessage());
        // The server still holds the value it had at login, so nothing was sent.
        assertEquals("", StandIns.user("dcmuser01").supportAddress.get("ADREML_02"));
        // The progress bar is not shown, so no save is running after the error.
        assertFalse(screens.screen().findViewById(R.id.support_address_progress_bar).isShown());
    }
}
