package com.melneren.econnect.act.chargecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.evphv.common.generic.IRemoteService;
import com.melneren.evphv.lib.api.CertificationManager;
import com.melneren.evphv.lib.api.ICertificationListener;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.lib.core.ICoreServiceListener;
import com.melneren.evphv.service.BluetoothService;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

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
        Intent intent = new Intent(app, BluetoothService.class);
        ServiceController<BluetoothService> service = Robolectric.buildService(BluetoothService.class, intent).create();
        IRemoteService remote = IRemoteService.Stub.asInterface(service.get().onBind(intent));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BluetoothService.class), service.get().onBind(intent));
        CoreServiceManager core = CoreServiceManager.getInstance(app);
        List<String> calls = new ArrayList<>();
        ICertificationListener listener = recorder(ICertificationListener.class, calls);
        core.bindService(recorder(ICoreServiceListener.class, calls));
        await(() -> calls.contains("onServiceConnected"));
        CertificationManager certification = core.getCertificationManager();
        certification.installServiceKey();
        certification.authenticationDataUpdate("canbtuser01", "Bluetooth7", listener);
        await(() -> calls.contains("onUpdateAuthenticationData"));
        certification.initializationDataUpdate(listener);
        await(() -> calls.contains("onUpdateInitializationData"));
        await(() -> car.serial.equals(remote.getConnectedCanBtId()));

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ChargeControl charge = (ChargeControl) main.getLocalActivityManager().getCurrentActivity();
        await(() -> charge.latestRecord != null);

        assertEquals("85", charge.latestRecord.getChargeInfoSOCforDisplay());
        await(() -> "31.0".equals(((TextView) charge.findViewById(R.id.ChargeControl_tv_available_distance)).getText().toString()));
        // The reply's charge information also goes up to the TSC; it lands within this test.
        await(() -> !StandIns.uploads().isEmpty());
        car.leave();
        service.destroy();
    }

    private static <T> T recorder(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        }));
    }

    /** Runs the main looper, its clock with it, until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
