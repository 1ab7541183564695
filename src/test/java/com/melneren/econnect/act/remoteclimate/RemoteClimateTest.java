/*
 * Drives Main's remote climate tab end to end under Robolectric: each test logs a DCM user in
 * through Bound against StandIns, checks Main's second tab and then reaches every screen through
 * the tab's LocalActivityManager, whose current activity changes as buttons are pressed. Server
 * replies come back on other threads, so the helpers poll with waitFor, which advances the main
 * looper and its clock until a condition holds or 30 seconds pass. Dialogs are always the latest
 * ShadowDialog and are answered through their buttons. The caution activity, started for a result,
 * is built on its own and its result is routed back into Main by confirmCaution.
 */
package com.melneren.econnect.act.remoteclimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ComponentCaller;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.evphv.lib.core.Bound;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standins.StandIns;

/**
 * The remote climate tab's jobs, from Main's second tab, with dcmuser01 (a DCM car reporting a
 * cabin temperature of 28 C) logged in through the core service against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteClimateTest {
    /**
     * Used to resolve string resources, so expected texts come from the same resources the screens
     * use rather than from literals.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can pause and resume Main and closeMain can destroy it.
     */
    private ActivityController<Main> main;
    /**
     * The activity group hosted in Main's second tab; later screens are read fresh from its
     * manager after each click, because each click may replace its current activity.
     */
    private RemoteClimateTabActivity tab;
    /**
     * The tab's first screen, with the on/off and reserve buttons, captured once in setup and
     * reused by the helpers.
     */
    private RemoteClimate home;

    @Before
    public void openRemoteClimateTab() {
        // The login runs before Main is built, so Main starts with this user and vehicle already
        // in the core.
        StandIns.start();
        StandIns.reset();
        new Bound().loginWithVehicles("dcmuser01", "Evphv2014");

        // setup() takes Main through create, start and resume.
        main = Robolectric.buildActivity(Main.class).setup();
        ((RadioButton) main.get().findViewById(R.id.main_tab_radiobutton2)).setChecked(true);
        tab = (RemoteClimateTabActivity) main.get().getLocalActivityManager().getCurrentActivity();
        home = (RemoteClimate) tab.getLocalActivityManager().getCurrentActivity();
        // Tests must not click until the on/off button is enabled, so the setup waits for the
        // tab's first exchange with the server to finish.
        waitFor(() -> home.turnOnOffButton.isEnabled());
    }

    /** Closing Main stops the tab's polling, which would otherwise keep the next login out. */
    @After
    public void closeMain() {
        main.pause().stop().destroy();
    }

    @Test
    public void airConOnPassesTheCautionAndShowsTheCabinTemperature() {
        // Turning the air conditioning on first opens the caution screen, which must be confirmed
        // before any request is sent.
        home.turnOnOffButton.performClick();
        confirmCaution();

        // The button is usable again only once the reply has come back, so waiting on it orders
        // the asserts after the reply.
        waitFor(() -> home.turnOnOffButton.isEnabled());
        assertEquals(app.getString(R.string.CTL03016), home.turnOnOffButton.getText().toString());
        // The remaining time shows as one or more digits only, with no unit text.
        assertTrue(text(home, R.id.remote_climate_remaining_time_text).matches("\\d+"));
        // The private layers list is read by reflection; one layer made from sb_temp_28_75 matches
        // the 28 C cabin temperature the vehicle reports.
        List<?> layers = ReflectionHelpers.getField(home.integrationView, "layers");
        assertEquals(1, layers.size());
        assertEquals(R.drawable.sb_temp_28_75, shadowOf((Drawable) layers.get(0)).getCreatedFromResId());
    }

    @Test
    public void airConOffReturnsToTheStoppedScreen() {
        home.turnOnOffButton.performClick();
        confirmCaution();
        waitFor(() -> home.turnOnOffButton.isEnabled());

        // Turning off asks through a plain confirmation dialog, not through the caution screen.
        home.turnOnOffButton.performClick();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> home.turnOnOffButton.isEnabled());
        assertEquals(app.getString(R.string.CTL03011), home.turnOnOffButton.getText().toString());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.remote_climate_remaining_time_text).getVisibility());
        // Read from the vehicle held by StandIns, so the assert checks that the request reached
        // the server and not just the screen.
        assertEquals("0000", StandIns.vehicle("ZVW35DCM000000001").reported("PreAirConditioningMode"));
    }

    @Test
    public void reservationForNextMondayIsListedEditedAndDeleted() {
        RemoteClimateReserveList list = openReserveList();
        addOnNextMonday(list, 7, 30, app.getString(R.string.MSG03011));
        ListView rows = list.getListView();
        // Each reservation is listed as two adapter rows, a date row at position 0 and a time row
        // at position 1.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals(app.getString(R.string.monday), rowText(rows, 0, R.id.reservation_date));
        assertEquals("7:30 AM", rowText(rows, 1, R.id.reservation_time_ex));

        // Clicking the time row opens the edit form, which replaces the list as the tab's current
        // activity.
        shadowOf(rows).performItemClick(1);
        RemoteClimateAddReservation form = (RemoteClimateAddReservation) tab.getLocalActivityManager().getCurrentActivity();
        assertEquals("7:30 AM", text(form, R.id.rr_add_time));
        form.findViewById(R.id.rr_add_time_layout).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(8, 0);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        submit(form, app.getString(R.string.MSG03011));
        // Both the count and the new time are awaited, because the list reloads with its old rows
        // before the reply changes them.
        waitFor(() -> rows.getAdapter().getCount() == 2 && rowText(rows, 1, R.id.reservation_time_ex).equals("8:00 AM"));

        shadowOf(rows).performItemClick(1);
        form = (RemoteClimateAddReservation) tab.getLocalActivityManager().getCurrentActivity();
        // The delete button opens a one-item menu; the server's answer is the dialog that follows
        // it.
        form.findViewById(R.id.rr_add_btn_del).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        shadowOf((AlertDialog) menu).clickOnItem(0);
        answer(menu, app.getString(R.string.MSG03010));
        // The empty view gets its text only after the reload, so waiting for that text as well as
        // a zero count rules out a list that is merely still loading.
        waitFor(() -> rows.getAdapter().getCount() == 0 && ((TextView) rows.getEmptyView()).getText().length() > 0);
        // The vehicle's timers list on the server side must be empty after the delete, not only
        // the screen.
        assertTrue(StandIns.vehicle("ZVW35DCM000000001").timers.isEmpty());
    }

    @Test
    public void clashingReservationLeadsToTheConflictList() {
        RemoteClimateReserveList list = openReserveList();
        addOnNextMonday(list, 7, 30, app.getString(R.string.MSG03011));
        waitFor(() -> list.getListView().getAdapter().getCount() == 2);
        // A second one-time reservation five minutes after the first on the same Monday clashes,
        // and the tab then shows RemoteClimateDelList instead of the list.
        addOnNextMonday(list, 7, 35, app.getString(R.string.MSG03009));
        RemoteClimateDelList conflicts = (RemoteClimateDelList) tab.getLocalActivityManager().getCurrentActivity();
        ListView rows = conflicts.getListView();
        // Three rows: a header, the 7:30 reservation already kept, and the new 7:35 one.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("7:30 AM", rowText(rows, 1, R.id.timeValue));
        assertEquals("7:35 AM", rowText(rows, 2, R.id.timeValue));

        // deleting the one already there puts the new time in its place
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.btn_delete).performClick();
        // Waiting on both the current activity and the count covers the return to the list and its
        // reload after the delete.
        waitFor(() -> tab.getLocalActivityManager().getCurrentActivity() == list && list.getListView().getAdapter().getCount() == 2);
        assertEquals("7:35 AM", rowText(list.getListView(), 1, R.id.reservation_time_ex));
    }

    @Test
    public void clashingRepeatLeadsToTheFailedList() {
        RemoteClimateReserveList list = openReserveList();
        addOnNextMonday(list, 7, 30, app.getString(R.string.MSG03011));
        waitFor(() -> list.getListView().getAdapter().getCount() == 2);

        // A repeating reservation at the same 7:30 time clashes with the one-time one.
        RemoteClimateAddReservation form = openForm(list);
        form.findViewById(R.id.rr_add_repetition_layout).performClick();
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = days.getListView();
        // The Monday item is looked up by its label, so the test does not depend on the order of
        // the days in the dialog.
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).toString().equals(app.getString(R.string.str_Remote_AC_Monday))) {
                shadowOf(days).clickOnItem(i);
            }
        }
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // the label of the first repeat flag, Monday's
        assertEquals(app.getString(2131361893), text(form, R.id.rr_add_repetition_title));
        form.findViewById(R.id.rr_add_time_layout).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(7, 30);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // A repeating clash ends in RemoteClimateFailedList, not in the delete list used for a
        // one-time clash.
        submit(form, app.getString(R.string.MSG03009));
        RemoteClimateFailedList failed = (RemoteClimateFailedList) tab.getLocalActivityManager().getCurrentActivity();
        assertEquals(3, failed.getListView().getAdapter().getCount());
        assertEquals("7:30 AM", rowText(failed.getListView(), 1, R.id.timeValue));
    }

    @Test
    public void aTimeChosenInTheFormStaysWhenTheScreenGoesOffAndOn() {
        RemoteClimateAddReservation form = openForm(openReserveList());
        form.findViewById(R.id.rr_add_time_layout).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(8, 0);
        clickButton(DialogInterface.BUTTON_POSITIVE);

        // Pausing and resuming Main must not reset the form, so a time picked before must still
        // show afterwards.
        main.pause().resume();
        assertEquals("8:00 AM", text(form, R.id.rr_add_time));
    }

    /** A one-time reservation for next Monday, from the list's add button. */
    private void addOnNextMonday(RemoteClimateReserveList list, int hour, int minute, String answer) {
        // The loop adds a day before each check, so the date is always 1 to 7 days ahead; on a
        // Wednesday it adds 5, and on a Monday it adds 7 rather than 0.
        Calendar monday = Calendar.getInstance();
        do {
            monday.add(Calendar.DATE, 1);
        } while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        RemoteClimateAddReservation form = openForm(list);
        form.findViewById(R.id.rr_add_date_layout).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(monday.get(Calendar.YEAR), monday.get(Calendar.MONTH), monday.get(Calendar.DATE));
        clickButton(DialogInterface.BUTTON_POSITIVE);
        form.findViewById(R.id.rr_add_time_layout).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        submit(form, answer);
    }

    private RemoteClimateReserveList openReserveList() {
        home.reserveButton.performClick();
        RemoteClimateReserveList list = (RemoteClimateReserveList) tab.getLocalActivityManager().getCurrentActivity();
        // The add button becomes visible once the list has loaded, so callers can click it
        // straight away.
        waitFor(() -> list.findViewById(R.id.remote_climate_reserve_list_button_add).getVisibility() == View.VISIBLE);
        return list;
    }

    private RemoteClimateAddReservation openForm(RemoteClimateReserveList list) {
        list.findViewById(R.id.remote_climate_reserve_list_button_add).performClick();
        return (RemoteClimateAddReservation) tab.getLocalActivityManager().getCurrentActivity();
    }

    /** The submit button's one-item menu, the caution screen, then the server's answer, which is OK'd. */
    private void submit(RemoteClimateAddReservation form, String answer) {
        // The OK button opens a menu with one item, and clicking it starts the caution screen.
        form.findViewById(R.id.rr_add_btn_ok).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        shadowOf((AlertDialog) menu).clickOnItem(0);
        confirmCaution();
        // The menu is passed as the previous dialog, so answer skips it and waits for the reply
        // dialog.
        answer(menu, answer);
    }

    /** Waits for the dialog after the given one, checks its message and presses its OK. */
    private static void answer(Dialog previous, String message) {
        // Compares by identity, so any dialog shown after the previous one counts as the answer.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous);
        assertEquals(message, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        clickButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static String rowText(ListView rows, int position, int id) {
        // getView with no recycled view inflates a fresh row, so rows can be read without a layout
        // pass.
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
    }

    /** The caution screen that the tab opens for a result: OK, then back to Main as the system does. */
    private void confirmCaution() {
        // The tab is a child of Main, so the start for a result is recorded on Main's shadow, with
        // the request code needed for the reply.
        ShadowActivity.IntentForResult started = shadowOf((Activity) main.get()).getNextStartedActivityForResult();
        // Pausing Main mirrors the system covering it with the caution activity.
        main.pause();
        // The caution is built from the recorded intent, so it sees the extras the tab sent.
        RemoteClimateCaution caution = Robolectric.buildActivity(RemoteClimateCaution.class, started.intent).setup().get();
        assertEquals(app.getString(R.string.CTL03004), ((TextView) caution.findViewById(2131100433)).getText().toString());
        caution.findViewById(2131099721).performClick();
        // the result goes to Main, addressed to the tab activity that asked for it
        ReflectionHelpers.callInstanceMethod(ActivityGroup.class, main.get(), "dispatchActivityResult",
                ClassParameter.from(String.class, main.get().getTabHost().getCurrentTabTag()),
                ClassParameter.from(int.class, started.requestCode),
                ClassParameter.from(int.class, shadowOf(caution).getResultCode()),
                ClassParameter.from(Intent.class, shadowOf(caution).getResultIntent()),
                ClassParameter.from(ComponentCaller.class, null),
                ClassParameter.from(String.class, "ACTIVITY_RESULT"));
        // Main resumes as it would once the caution closes, which lets the tab carry on from the
        // result.
        main.resume();
    }

    private static void clickButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Running the looper after the click delivers the handler work that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, its clock with it, until the condition holds (replies come on other threads). */
    private static void waitFor(BooleanSupplier condition) {
        // The 30-second deadline is wall-clock time, because replies come from real threads and
        // not from the looper.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Moving the looper's clock by 20 ms also fires delayed messages that are due, such as
            // polling timers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The timeout is only checked after a failed condition, so a condition already true on
            // the first pass always returns.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The sleep gives the reply threads real time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure, since the loop cannot go on.
                throw new AssertionError(e);
            }
        }
    }
}
