/*
 * Follows SplashActivity across starts. A first run asks for permissions and then shows
 * RegistrationNaviStartActivity, which leads to login. After a first run that logs in with auto
 * login on and backs out, a later start goes straight to Main. If the saved password no longer
 * matches, the later start shows the EVPHV01005E error and then the login screen.
 */
package com.melneren.econnect.act.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.EvUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standins.StandIns;
import start.AppStart;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {

    /** A first start: permissions, the guide, then login with auto login on, Main, and Back. */
    private static AppStart firstRunWithAutoLogin() throws Exception {
        // This path does not go through Started.at, so it starts and resets StandIns itself before
        // booting.
        StandIns.start();
        StandIns.reset();
        AppStart app = new AppStart();
        app.boot(false);
        app.step("start");
        app.step("permissions allow");
        Started.until(app, () -> app.top() instanceof RegistrationNaviStartActivity);
        app.step("tap start_button");
        app.step("type login_id_et dcmuser01");
        app.step("type login_pw_et Evphv2014");
        // Tapping auto_login_btstate before login turns auto login on, which is what lets a later
        // start skip the login screen.
        app.step("tap auto_login_btstate");
        app.step("tap login_bt");
        Started.until(app, () -> app.top() instanceof Main);
        app.step("back");
        // Back from Main leaves no activity on top, so the next start step begins a new launch
        // with the preferences this run saved.
        assertEquals(null, app.top());
        return app;
    }

    @Test
    public void firstRunAsksPermissionsThenShowsTheGuideThatLeadsToLogin() throws Exception {
        AppStart app = new AppStart();
        app.boot(false);
        app.step("start");
        assertTrue(app.top() instanceof SplashActivity);
        app.step("permissions allow");
        Started.until(app, () -> app.top() instanceof RegistrationNaviStartActivity);

        app.step("tap start_button");
        assertTrue(app.top() instanceof LoginActivity);
    }

    @Test
    public void aSecondStartWithAutoLoginGoesStraightToMain() throws Exception {
        AppStart app = firstRunWithAutoLogin();

        app.step("start");
        Started.until(app, () -> app.top() instanceof Main);
    }

    @Test
    public void aFailedAutoLoginShowsItsErrorThenLogin() throws Exception {
        AppStart app = firstRunWithAutoLogin();
        // Overwriting the value saved under _LAST_LOGIN_PASSWORD_ makes the next auto login fail.
        // commit writes it at once, so the following start reads the changed value.
        EvUtils.getAppPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("_LAST_LOGIN_PASSWORD_", "Changed1").commit();

        app.step("start");
        Started.until(app, () -> app.dialog() != null);
        assertEquals(app.top().getString(R.string.EVPHV01005E),
                ((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString());
        app.step("dialog positive");
        assertTrue(app.top() instanceof LoginActivity);
    }
}
