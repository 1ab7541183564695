/*
 * Checks NickNameActivity's length limit after a new user agrees to the terms. A nickname of 21
 * half-width or 11 full-width characters ends in the edit_nickname_error dialog, and the vehicle
 * record's nickname stays empty.
 */
package com.melneren.econnect.act.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melneren.econnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standins.StandIns;
import start.AppStart;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NickNameActivityTest {

    @Test
    public void aNicknameOverTwentyHalfWidthOrTenFullWidthCharactersIsRefused() throws Exception {
        AppStart app = Started.loggedIn("newuser01", "Welcome123");
        app.step("tap agreeButton");
        Started.until(app, () -> app.top() instanceof NickNameActivity);

        // Each sample is one character over its limit: 21 Latin letters against 20, and 11 kana
        // against 10.
        for (String nickname : new String[] { "ABCDEFGHIJKLMNOPQRSTU", "あいうえおかきくけこさ" }) {
            app.step("type et_user " + nickname);
            app.step("tap btn_confirm");
            // The first positive press confirms the entry, and only then does the length error
            // dialog appear; the second press dismisses it before the next sample.
            app.step("dialog positive");
            assertEquals(app.top().getString(R.string.edit_nickname_error),
                    ((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString());
            app.step("dialog positive");
        }
        assertTrue(app.top() instanceof NickNameActivity);
        assertEquals("", StandIns.vehicle("ZVW35DCM000000002").nickname);
    }
}
