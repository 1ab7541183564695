package com.melneren.econnect.act.chargecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.evphv.lib.core.Bound;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ChargeControlTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept from open so a test can drive Main's lifecycle, as the pause and resume in the popup
     * test do.
     */
    private ActivityController<Main> main;

    @Before
    public void startStandIns() {
        StandIns.start();
        StandIns.reset();
    }

    @Test
    public void showsTheSocAndRangeOfTheDcmCar() {
        ChargeControl charge = open("dcmuser01", "Evphv2014");

        // The battery image is compared by the resource id its drawable was created from, since
        // the view only holds a Drawable.
        assertEquals(R.drawable.batt_60_75, shadowOf(charge.findViewById(R.id.ChargeControl_iv_batt).getBackground()).getCreatedFromResId());
        assertEquals("14", text(charge, R.id.ChargeControl_tv_available_distance));
        assertEquals(View.VISIBLE, charge.findViewById(R.id.ChargeControl_tv_available_distance_km_unit).getVisibility());
    }

    @Test
    public void reloadShowsTheTimeOfTheNewReport() throws Exception {
        ChargeControl charge = open("dcmuser01", "Evphv2014");
        // The report time before reload; the wait below needs it to change and the progress
        // indicator to be gone, so the checks run on the new record once fully shown.
        String before = charge.latestRecord.getChargeInfoDateTime();

        charge.findViewById(R.id.ChargeControl_bn_reload).performClick();
        await(() -> !before.equals(charge.latestRecord.getChargeInfoDateTime())
                && charge.findViewById(R.id.ChargeControl_pb_indicator).getVisibility() == View.GONE);

        // The expected text is the record's UTC time passed through the app's own formatter, so
        // the check holds in any time zone.
        assertEquals(EvUtils.formatUtcToLocalUpdateTime(charge.latestRecord.getChargeInfoDateTime()),
                text(charge, R.id.ChargeControl_tv_updated_time_value));
    }

    @Test
    public void startChargingRunsTheCommandAndShowsTheChargingView() {
        ChargeControl charge = open("dcmuser01", "Evphv2014");

        charge.findViewById(R.id.ChargeControl_bn_charge_start).performClick();
        // Start first asks for confirmation; only the positive button sends the command.
        assertEquals(charge.getString(R.string.ChargeControl_start_charge_msg), message());
        press(AlertDialog.BUTTON_POSITIVE);
        // The long-battery caution showing marks the charging view as in place.
        await(() -> charge.findViewById(R.id.ChargeControl_tv_long_battery_caution_Start).getVisibility() == View.VISIBLE);

        assertEquals("0010", StandIns.vehicle("ZVW35DCM000000001").reported("PlugInInformationDisplayData"));
        assertEquals("0.6", text(charge, R.id.ChargeControl_tv_time_remaining_charge));
        // the completion alert's "don't show again" holds for the next start
        assertEquals(charge.getString(R.string.ChargeControl_charge_start_req_completed), message());
        // The negative button of the completion alert is its "don't show again" choice.
        press(AlertDialog.BUTTON_NEGATIVE);
        // Calls the start handler directly with a null view; the handler does not need the clicked
        // view here.
        charge.onChargeStartBtn(null);
        press(AlertDialog.BUTTON_POSITIVE);
        // The request label shows while the command is out and goes when it ends; afterwards the
        // latest dialog is still the start confirmation, so no completion alert followed.
        assertEquals(View.VISIBLE, charge.findViewById(R.id.ChargeControl_tv_request).getVisibility());
        await(() -> charge.findViewById(R.id.ChargeControl_tv_request).getVisibility() == View.GONE);
        assertEquals(charge.getString(R.string.ChargeControl_start_charge_msg), message());
    }

    @Test
    public void aTscErrorShowsTheServerErrorMessage() {
        // dcmuser02's car is out of the network: the TSC refuses its commands
        ChargeControl charge = open("dcmuser02", "Evphv2015");

        // Reload sends a command the TSC refuses for this user, and the screen answers with the
        // common server error text.
        charge.findViewById(R.id.ChargeControl_bn_reload).performClick();
        await(() -> message().equals(charge.getString(R.string.Common_server_error_message)));
    }

    @Test
    public void aCanBtCarOutOfReachIsReadFromTheTscWithAPopupThatCanBeTurnedOff() {
        ChargeControl charge = open("canbtuser01", "Bluetooth7");
        // The popup says the data could not come from the car, while the model name is still
        // shown.
        assertEquals(charge.getString(R.string.Common_data_sync_available_fail_message_cg), message());
        assertEquals("White Wing", text(charge, R.id.ChargeControl_model_name));

        // Negative turns the popup off; the same popup object stays latest after the screen
        // reloads on resume, so no new one was shown.
        press(AlertDialog.BUTTON_NEGATIVE);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        main.pause().resume();
        // The indicator going on and then off marks one full reload after resume.
        await(() -> charge.findViewById(R.id.ChargeControl_pb_indicator).getVisibility() == View.VISIBLE);
        await(() -> charge.findViewById(R.id.ChargeControl_pb_indicator).getVisibility() == View.GONE);
        assertSame(popup, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withLocationGrantedTheBackgroundLocationPromptAsksForIt() {
        // With fine location already granted, the first prompt's positive button leads straight on
        // to the background location prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ChargeControl charge = open("canbtuser01", "Bluetooth7");

        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(charge.getString(R.string.Common_location_background_permission_message), message());
        press(AlertDialog.BUTTON_POSITIVE);
        // The request is recorded on the parent, Main, since the charge screen runs inside its
        // LocalActivityManager.
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                shadowOf(charge.getParent()).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** Logs the user in as the app does and opens Main, whose first tab is the charge control. */
    private ChargeControl open(String userId, String password) {
        // The Bound core logs in and loads the vehicles before Main exists, so Main starts with a
        // logged-in user.
        new Bound().loginWithVehicles(userId, password);
        main = Robolectric.buildActivity(Main.class).setup();
        ChargeControl charge = (ChargeControl) main.get().getLocalActivityManager().getCurrentActivity();
        // An empty update time means the first report is not yet shown; returning earlier would
        // leave tests reading an unfilled screen.
        await(() -> !text(charge, R.id.ChargeControl_tv_updated_time_value).isEmpty());
        return charge;
    }

    private static String text(ChargeControl charge, int id) {
        return ((TextView) charge.findViewById(id)).getText().toString();
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives "" when no dialog has been shown, so message().equals inside await cannot throw.
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    /** Presses a button of the dialog shown last; the dialog's handler runs its listener. */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs the work the click posted to the looper before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock with it, until the condition holds. */
    private static void await(BooleanSupplier condition) {
        // Same 30 s wall-clock limit; an interrupt becomes an AssertionError, as this method
        // declares no checked exception.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
