package com.melneren.econnect.act.certification;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melneren.evphv.lib.core.CoreServiceManager;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standins.StandIns;
import start.AppStart;

/** Test helper: the app under the start's host, opened at a screen. */
public final class Started {
    private Started() {
    }

    /** The screen, with the stand-ins' data fresh and the service keys installed as a first run does. */
    public static AppStart at(Class<? extends Activity> screen) throws Exception {
        AppStart app = new AppStart();
        app.boot(false);
        StandIns.reset();
        Context context = RuntimeEnvironment.getApplication();
        CoreServiceManager.getInstance(context).getCertificationManager().installServiceKey();
        app.open(new Intent(context, screen), null);
        return app;
    }

    /** Logged in from the login screen. */
    public static AppStart loggedIn(String id, String password) throws Exception {
        return logIn(at(LoginActivity.class), id, password);
    }

    /** Logs in on the login screen shown. */
    public static AppStart logIn(AppStart app, String id, String password) throws Exception {
        app.step("type login_id_et " + id);
        app.step("type login_pw_et " + password);
        app.step("tap login_bt");
        until(app, () -> !(app.top() instanceof LoginActivity) || app.dialog() != null);
        return app;
    }

    /** Lets the app run until done holds, for 30 s at most. */
    public static void until(AppStart app, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            app.step("wait 0.1");
        }
        assertTrue("the app did not get there in 30 s", done.getAsBoolean());
    }
}
