/*
 * Covers UserAgreementActivity. Agreeing activates the account's vehicle in StandIns and then
 * leads through nickname entry and its result screen to Main, and disagreeing returns to login. An
 * account refused as cancelled lands on InducedResignActivity, whose call button dials the support
 * centre. For a user with no vehicle known, a parked Car leads to the alert_msg_34 dialog and then
 * to activation.
 */
package com.melneren.econnect.act.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standins.Car;
import standins.StandIns;
import start.AppStart;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserAgreementActivityTest {
    /**
     * This is the vehicle of the newuser01 account; it is read from StandIns after each step to
     * see what the app's requests changed.
     */
    private static final String VIN = "ZVW35DCM000000002";

    @Test
    public void agreeSubscribesThenTheFirstNicknameIsRegisteredAndShownBeforeMain() throws Exception {
        AppStart app = Started.loggedIn("newuser01", "Welcome123");
        assertTrue(app.top() instanceof UserAgreementActivity);

        app.step("tap agreeButton");
        Started.until(app, () -> app.top() instanceof NickNameActivity);
        assertTrue(StandIns.vehicle(VIN).activated);

        app.step("type et_user Green Leaf");
        app.step("tap btn_confirm");
        // The confirm tap opens a confirmation dialog whose positive button sends the nickname;
        // the result screen then shows the value that was stored.
        app.step("dialog positive");
        Started.until(app, () -> app.top() instanceof ResultNickNameActivity);
        assertEquals("Green Leaf", StandIns.vehicle(VIN).nickname);
        assertEquals("Green Leaf", ((TextView) app.top().findViewById(R.id.tv_user_done)).getText().toString());

        app.step("tap btn_ok");
        assertTrue(app.top() instanceof Main);
    }

    @Test
    public void disagreeGoesBackToLogin() throws Exception {
        AppStart app = Started.loggedIn("newuser01", "Welcome123");
        app.step("tap disagreeButton");

        assertTrue(app.top() instanceof LoginActivity);
        assertTrue(!StandIns.vehicle(VIN).activated);
    }

    @Test
    public void aSubscribeRefusedAsCancelledLeavesForTheResignScreenWhichDialsTheSupportCentre() throws Exception {
        AppStart app = Started.loggedIn("exuser01", "Farewell8");
        app.step("tap agreeButton");
        Started.until(app, () -> app.top() instanceof InducedResignActivity);
        // The refused subscription must leave this account's vehicle unactivated.
        assertTrue(!StandIns.vehicle("ZVW35DCM000000006").activated);

        app.step("tap call_button");
        // Takes the newest intent recorded in app.left, which is the one the call button just
        // launched.
        Intent dial = app.left.get(app.left.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:08005550100", dial.getDataString());
    }

    @Test
    public void withNoVehicleKnownTheCanBtAdapterIsActivatedThenSubscribed() throws Exception {
        AppStart app = Started.at(LoginActivity.class);
        // The Car is parked before login so it is present when the user agrees; the finally block
        // makes it leave even when an assertion fails, so later tests do not see it.
        Car car = Car.park("CANBT0000067890");
        try {
            Started.logIn(app, "newcanbt01", "Pairing42");
            app.step("tap agreeButton");
            assertEquals(app.top().getString(R.string.alert_msg_34),
                    ((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString());

            // Accepting the alert_msg_34 dialog lets activation go ahead, after which the flow
            // joins the usual nickname step.
            app.step("dialog positive");
            Started.until(app, () -> app.top() instanceof NickNameActivity);
            assertTrue(StandIns.vehicle("ZVW35CBT000000005").activated);
        } finally {
            car.leave();
        }
    }
}
