package com.melneren.evphv.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.melneren.evphv.lib.api.CertificationManager;
import com.melneren.evphv.lib.api.ICertificationListener;
import com.melneren.evphv.service.BluetoothService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Test helper: the real BluetoothService, created and started as startForegroundService would,
 * handed to CoreServiceManager.bindService through Robolectric; and listeners that record their
 * calls so a test can wait for one. The screens' tests log in through it too.
 */
public final class Bound {
    /** Users of the stand-ins' data, ID and password. */
    static final String[] DCM_USER = {"dcmuser01", "Evphv2014"};
    static final String[] NEW_USER = {"newuser01", "Welcome123"};
    static final String[] SURRENDERED_USER = {"olduser01", "Goodbye99"};
    static final String[] CANBT_USER = {"canbtuser01", "Bluetooth7"};

    final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<BluetoothService> service;
    public final CoreServiceManager core;
    final Calls coreCalls = new Calls();

    public Bound() {
        Intent intent = new Intent(app, BluetoothService.class);
        service = Robolectric.buildService(BluetoothService.class, intent).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BluetoothService.class), service.get().onBind(intent));
        core = CoreServiceManager.getInstance(app);
        // The singleton outlives a test; each test starts with no session and no running manager.
        core._activeManagers.clear();
        core._userId = "";
        core._userPassword = "";
        core._samlAssertion = "";
        core._vehicleInfoRecord = null;
        core._vehicleInfo = null;
        assertEquals(true, core.bindService(coreCalls.as(ICoreServiceListener.class)));
        coreCalls.await("onServiceConnected");
    }

    /** Installs the service keys and logs in; the session is then in the core and the DB. */
    void login(String[] user) {
        Calls calls = new Calls();
        CertificationManager certification = core.getCertificationManager();
        certification.installServiceKey();
        certification.authenticationDataUpdate(user[0], user[1], calls.as(ICertificationListener.class));
        calls.await("onUpdateAuthenticationData");
    }

    /** Logs in and downloads the user's vehicles, as the app does after a login. */
    public void loginWithVehicles(String userId, String password) {
        login(new String[] {userId, password});
        Calls calls = new Calls();
        core.getCertificationManager().initializationDataUpdate(calls.as(ICertificationListener.class));
        calls.await("onUpdateInitializationData");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; replies come from the stand-ins' threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records every call made on the listeners it makes. */
    static final class Calls {
        final List<Object[]> calls = new ArrayList<>();

        <T> T as(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "toString": return type.getSimpleName() + calls;
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == args[0];
                }
                synchronized (calls) {
                    Object[] call = new Object[(args == null ? 0 : args.length) + 1];
                    call[0] = method.getName();
                    if (args != null) {
                        System.arraycopy(args, 0, call, 1, args.length);
                    }
                    calls.add(call);
                }
                return null;
            }));
        }

        /**
         * Runs the main looper until the named call arrives (its arguments are returned, the name
         * first) and fails on an onUpdateError meanwhile, unless that is what is awaited.
         */
        Object[] await(String name) {
            Object[][] found = new Object[1][];
            waitFor(() -> {
                synchronized (calls) {
                    for (Object[] call : calls) {
                        if (call[0].equals(name)) {
                            calls.remove(call);
                            found[0] = call;
                            return true;
                        }
                        if (call[0].equals("onUpdateError")) {
                            fail("awaiting " + name + ", got " + Arrays.toString(call));
                        }
                    }
                }
                return false;
            });
            return found[0];
        }
    }
}
