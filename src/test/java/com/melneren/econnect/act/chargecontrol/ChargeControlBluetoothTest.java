package com.melneren.econnect.act.chargecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.evphv.common.generic.IRemoteService;
import com.melneren.evphv.lib.core.Bound;
import com.melneren.evphv.service.BluetoothService;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.Car;
import standins.StandIns;

/** The charge screen of a CAN-BT car in Bluetooth reach: it shows what the car sends. */
@RunWith(RobolectricTestRunner.class)
public class ChargeControlBluetoothTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theCarsOwnDataIsShown() throws Exception {
        StandIns.start();
        StandIns.reset();
        Car car = Car.park("CANBT0000012345");
        car.state.put("SOCforDisplay", "85");
        car.state.put("PlugInEVRange", "31");
        Bound bound = new Bound();
        // The binder from the service's onBind is wrapped as the remote interface, so the test can
        // ask which CAN-BT id is connected.
        IRemoteService remote = IRemoteService.Stub.asInterface(bound.service.get().onBind(new Intent(app, BluetoothService.class)));
        bound.loginWithVehicles("canbtuser01", "Bluetooth7");
        // Main is built only after the connected id equals the parked car's serial and the car has
        // answered, so the screen opens with the link already up.
        await(() -> car.serial.equals(remote.getConnectedCanBtId()) && car.answered());

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ChargeControl charge = (ChargeControl) main.getLocalActivityManager().getCurrentActivity();
        await(() -> charge.latestRecord != null);

        assertEquals("85", charge.latestRecord.getChargeInfoSOCforDisplay());
        // The car's range "31" shows as "31.0", so it passes through a numeric format on its way
        // to the view.
        await(() -> "31.0".equals(((TextView) charge.findViewById(R.id.ChargeControl_tv_available_distance)).getText().toString()));
        // The reply's charge information also goes up to the TSC; it lands within this test.
        await(() -> !StandIns.uploads().isEmpty());
        // Cleanup: the car leaves and the bound service is destroyed.
        car.leave();
        bound.service.destroy();
    }

    /** Runs the main looper, its clock with it, until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Wall-clock limit of 30 s; each pass moves the looper clock on by 10 ms and sleeps 10 ms,
        // so replies from other threads can arrive.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
