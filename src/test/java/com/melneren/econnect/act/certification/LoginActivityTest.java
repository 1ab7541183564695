/*
 * Covers LoginActivity through AppStart. A valid login reaches Main and saves the user id in app
 * preferences, while a refused password shows the wrong-id dialog and empties the password field.
 * Local checks reject an empty id or a password with a non-alphanumeric character. The forgot
 * button launches a browser intent for ServiceUrls.FORGET_ID_PASS_URL.
 */
package com.melneren.econnect.act.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.econnect.generic.ServiceUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import start.AppStart;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest {

    /**
     * Reads the standard message view of the dialog that AppStart reports as showing; with no
     * dialog up, app.dialog() is null and the call throws.
     */
    private static String dialogMessage(AppStart app) {
        return ((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void anActivatedUserLogsInToMainAndIsRemembered() throws Exception {
        AppStart app = Started.loggedIn("dcmuser01", "Evphv2014");

        assertTrue(app.top() instanceof Main);
        // The id is stored under _LAST_LOGIN_USER_ID_; the empty default makes a missing entry
        // fail the comparison instead of throwing.
        assertEquals("dcmuser01", EvUtils.getAppPreferences(app.top()).getString("_LAST_LOGIN_USER_ID_", ""));
    }

    @Test
    public void aWrongPasswordShowsTheErrorDialogAndClearsThePassword() throws Exception {
        AppStart app = Started.loggedIn("dcmuser01", "Wrong1");

        assertTrue(app.top() instanceof LoginActivity);
        // The refusal from the server uses the same pw_err_wrong_id message as the local checks
        // below.
        assertEquals(app.top().getString(R.string.pw_err_wrong_id), dialogMessage(app));
        app.step("dialog positive");
        assertEquals("", ((EditText) app.top().findViewById(R.id.login_pw_et)).getText().toString());
    }

    @Test
    public void anEmptyIdOrANonAlphanumericPasswordIsRefusedBeforeAnyRequest() throws Exception {
        AppStart app = Started.at(LoginActivity.class);
        // Only the password is typed, so the empty id field is enough to trigger the dialog.
        app.step("type login_pw_et Evphv2014");
        app.step("tap login_bt");
        assertEquals(app.top().getString(R.string.pw_err_wrong_id), dialogMessage(app));
        app.step("dialog positive");

        app.step("type login_id_et dcmuser01");
        // The hyphen makes the password non-alphanumeric; afterwards the login button is still
        // enabled, so the user can try again.
        app.step("type login_pw_et Evphv-2014");
        app.step("tap login_bt");
        assertEquals(app.top().getString(R.string.pw_err_wrong_id), dialogMessage(app));
        assertTrue(app.top().findViewById(R.id.login_bt).isEnabled());
    }

    @Test
    public void theForgotButtonOpensTheForgotIdPage() throws Exception {
        AppStart app = Started.at(LoginActivity.class);
        app.step("tap forget_id_pass_bt");

        Intent browser = app.left.get(app.left.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(ServiceUrls.FORGET_ID_PASS_URL, browser.getDataString());
    }
}
