/*
 * Drives the phone's Bluetooth jobs against a Car parked under one serial: activation, linking
 * after login, latest and real-time data, and the car's uploads with their acks. Each test builds
 * a fresh Bound before parking the car, and destroys that service afterwards. Replies come on
 * other threads, so every wait goes through until, which advances the main looper's clock in 100
 * ms steps. The await and upload helpers are pollers built on it, over the recorded listener calls
 * and the servers' upload list.
 */
package com.melneren.evphv.lib.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.record.LatestDataRecord;
import com.melneren.evphv.lib.api.ICertificationListener;
import com.melneren.evphv.lib.api.ILatestDataListener;
import com.melneren.evphv.lib.api.IRealDataListener;
import com.melneren.evphv.lib.api.RealDataManager;
import com.melneren.evphv.service.DbManager;

import java.time.Duration;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.Car;
import standins.Data;
import standins.StandIns;

/**
 * The Bluetooth jobs with the car stand-in parked by the phone. Bluetooth is switched on after the
 * service started, so the service listens at its next try, 10 s on; the main looper's clock runs
 * along in these tests. The car then connects and asks the time, and the phone takes it as the
 * user's CAN-BT once the user's vehicle is known.
 */
@RunWith(RobolectricTestRunner.class)
public class CanBtJobsTest {
    private static final String SERIAL = "CANBT0000012345";
    private Bound bound;
    private Car car;
    /**
     * JUnit makes a new instance per test, so this call log starts empty each time; every listener
     * a test creates records into it.
     */
    private final Bound.Calls calls = new Bound.Calls();

    @Before
    public void parkTheCar() {
        // The servers are started and cleared of earlier tests' data before the service is built,
        // and the car is parked only once Bound has bound the service.
        StandIns.start();
        StandIns.reset();
        bound = new Bound();
        car = Car.park(SERIAL);
    }

    @After
    public void driveOff() throws InterruptedException {
        car.leave();
        // The service goes with the test, so its lost link is told to no later test.
        bound.service.destroy();
    }

    /** Runs the main looper (its clock too) until the supplier gives something other than null or false. */
    private <T> T until(Supplier<T> found) {
        // The deadline is wall-clock time while idleFor moves the looper's own clock, so a 10 s
        // delay inside the service passes after about a hundred rounds.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = found.get();
            // Boolean.FALSE counts as not found, so a condition can be polled as well as a lookup;
            // true, or any other non-null value, ends the wait.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out; calls: " + java.util.Arrays.deepToString(calls.calls.toArray()));
    }

    /**
     * Unlike Bound.Calls.await, this advances the looper clock and does not fail early on
     * onUpdateError. The matched call is removed, so a second await for the same name needs a new
     * call, and returning right after the remove keeps the for-each off the changed list.
     */
    private Object[] await(String name) {
        return until(() -> {
            synchronized (calls.calls) {
                for (Object[] call : calls.calls) {
                    if (call[0].equals(name)) {
                        calls.calls.remove(call);
                        return call;
                    }
                }
            }
            return null;
        });
    }

    private String connectedCanBt() {
        try {
            // Any checked exception from the remote call becomes an AssertionError, so the lookup
            // can sit inside an until supplier; null means no car is linked.
            return bound.core._remoteService.getConnectedCanBtId();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The CAN-BT user logs in and downloads the vehicle; the car's next time request links it. */
    private void loginWithTheCar() {
        bound.login(Bound.CANBT_USER);
        bound.core.getCertificationManager().initializationDataUpdate(calls.as(ICertificationListener.class));
        await("onUpdateInitializationData");
        // linked before the answer goes out; requests wait for the answer, or the phone is busy
        until(() -> SERIAL.equals(connectedCanBt()) && car.answered());
    }

    private Data.Upload upload(int index) {
        // Waits until more than index uploads have reached the servers and returns that one
        // without removing it, so upload(0) can be read twice for the same request.
        return until(() -> StandIns.uploads().size() > index ? StandIns.uploads().get(index) : null);
    }

    private static int sequence(byte[] ack) {
        // Bytes 7 and 8 form a big-endian 16-bit number; masking with 0xFF stops sign extension,
        // so 0x12, 0x34 gives 0x1234 and two 0xFF bytes give 65535 rather than -1.
        return ((ack[7] & 0xFF) << 8) | (ack[8] & 0xFF);
    }

    @Test
    public void activationLearnsTheSerialOfTheCarThatConnects() {
        assertEquals(ResultCode.OK, bound.core.getCertificationManager().canBtActivationUpdate(calls.as(ICertificationListener.class)));

        assertEquals(SERIAL, await("onUpdateCanBtActivation")[1]);
        assertEquals(SERIAL, bound.core._vehicleInfoRecord.getCanBtSerialNumber());
    }

    @Test
    public void aTimeRequestReadInTwoPartsStillLinksTheCar() {
        // Set before login, so the time request that links the car is the one sent in two reads.
        car.splitTimeRequest = true;

        loginWithTheCar();
    }

    @Test
    public void latestDataComesFromTheCarAndItsChargeInfoGoesUp() {
        loginWithTheCar();
        // The car's state must be in place before reqestUpdateBT asks the car.
        car.state.put("SOCforDisplay", "85");
        car.state.put("PlugInInformationDisplayData", "0010");

        assertEquals(ResultCode.OK, bound.core.getLatestDataManager().reqestUpdateBT(calls.as(ILatestDataListener.class)));

        LatestDataRecord record = (LatestDataRecord) await("onUpdate")[1];
        assertEquals("85", record.getChargeInfoSOCforDisplay());
        assertEquals("0010", record.getChargeInfoPlugInInformationDisplayData());
        // The charge info also goes up to the servers, as the first upload since reset.
        assertEquals("VehicleDataUp", upload(0).path);
        assertTrue(upload(0).body.contains("<ChargeInfo>00000000000000000000000000000055"));
    }

    @Test
    public void realTimeDataStreamsTheCarsFields() {
        loginWithTheCar();
        car.state.put("vehicleSpeed", "42");
        RealDataManager realData = bound.core.getRealDataManager();

        assertEquals(ResultCode.OK, realData.requestUpdate(calls.as(IRealDataListener.class)));

        Map<?, ?> fields = (Map<?, ?>) await("onUpdate")[1];
        // Cancelled before the checks, so the stream stops even when an assertion fails.
        realData.cancelUpdate();
        assertEquals(33, fields.size());
        assertArrayEquals(new byte[] {0, 0, 0, 42}, (byte[]) fields.get("vehicleSpeed"));
    }

    @Test
    public void anAccOffGoesToTheTscWithAFixAndItsTripNumberIsAckedNext() throws Exception {
        // Permission and a simulated GPS fix are set up before login, so a location is already
        // known when the car's upload arrives.
        shadowOf(bound.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.4657);
        fix.setLongitude(139.6223);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) bound.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        loginWithTheCar();

        byte[] ack = car.upload(0x40);
        // The ack is compared byte for byte; its last two bytes, read by sequence, give 0.
        assertArrayEquals(new byte[] {(byte) 0x80, 0, 1, 0, (byte) 0x81, 0, 2, 0, 0}, ack);
        Data.Upload accOff = upload(0);
        assertEquals(SERIAL, accOff.canBtSerial);
        assertTrue(accOff.body, accOff.body.contains("<Lat>35.4657</Lat>"));
        // The trip number is saved asynchronously, so the next upload is sent only once the
        // database reads 1, and its ack is then checked against it.
        until(() -> savedTripNumber() == 1);

        assertEquals(1, sequence(car.upload(0x41)));
        assertEquals("VehicleDataUp", upload(1).path);
    }

    private int savedTripNumber() {
        // A fresh DbManager for each poll, closed in finally even when the read throws.
        DbManager db = new DbManager(bound.app);
        db.openDatabase();
        try {
            return db.getTscActualData(SERIAL, (byte) 0x81);
        } finally {
            db.close();
        }
    }

    @Test
    public void anUploadThePhoneCannotNumberIsAckedAsFailed() throws Exception {
        loginWithTheCar();
        // The service's database file is opened read-write (flags 0) and the numbering table
        // dropped, so the phone has no sequence number for the next upload.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(bound.app.getDatabasePath("evphv.db").getPath(), null, 0);
        db.execSQL("DROP TABLE seq_no_info");
        db.close();

        byte[] ack = car.upload(0x80);

        // Failure shows as byte 3 set to 1 and a sequence of 0xFFFF.
        assertEquals(1, ack[3]);
        assertEquals(0xFFFF, sequence(ack));
    }

    @Test
    public void aLostLinkIsLeftAndTheCarIsLinkedAgain() {
        loginWithTheCar();

        car.drop();

        // The dropped link must first be cleared, then the same serial linked again without
        // another login.
        until(() -> connectedCanBt() == null);
        until(() -> SERIAL.equals(connectedCanBt()));
    }
}
