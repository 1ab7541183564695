/*
 * Opens InducedSupportCenterActivity directly with Started.at and checks that its call button
 * sends an ACTION_DIAL intent for the support centre's number.
 */
package com.melneren.econnect.act.certification;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import start.AppStart;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InducedScreensTest {

    @Test
    public void theSupportCentreScreenDialsTheSupportCentre() throws Exception {
        AppStart app = Started.at(InducedSupportCenterActivity.class);
        app.step("tap call_button");

        // Takes the newest intent recorded in app.left, which is the one the call button just
        // launched.
        Intent dial = app.left.get(app.left.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:08005550100", dial.getDataString());
    }
}
