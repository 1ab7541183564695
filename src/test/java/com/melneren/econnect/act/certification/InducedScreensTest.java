package com.melneren.econnect.act.certification;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import start.AppStart;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InducedScreensTest {

    @Test
    public void theResignAndSupportCentreScreensDialTheSupportCentre() throws Exception {
        for (Class<? extends CertificationBase> screen : List.of(InducedResignActivity.class, InducedSupportCenterActivity.class)) {
            AppStart app = Started.at(screen);
            app.step("tap call_button");

            Intent dial = app.left.get(app.left.size() - 1);
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:08005550100", dial.getDataString());
        }
    }
}
