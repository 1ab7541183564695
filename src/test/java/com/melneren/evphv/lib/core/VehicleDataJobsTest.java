/*
 * With the DCM user logged in and vehicles loaded, drives LatestDataManager and the
 * RemoteDataManager commands through the servers; no car is parked in these tests. Each command
 * test awaits its callbacks in the order they come: the command code in onReceiveResponse, then
 * the result in onUpdate, onUpdateRemoteControl or a state callback.
 */
package com.melneren.evphv.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.record.LatestDataRecord;
import com.melneren.evphv.lib.api.ILatestDataListener;
import com.melneren.evphv.lib.api.IRemoteDataListener;
import com.melneren.evphv.lib.api.RemoteDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.StandIns;

/**
 * Latest data and the remote commands of a DCM car, through the TSC. Each command is accepted,
 * then the car's report is polled until it is newer than the command.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleDataJobsTest {
    private Bound bound;
    private final Bound.Calls calls = new Bound.Calls();
    private RemoteDataManager remote;

    @Before
    public void loginWithTheVehicle() {
        StandIns.start();
        StandIns.reset();
        bound = new Bound();
        bound.loginWithVehicles(Bound.DCM_USER[0], Bound.DCM_USER[1]);
        remote = bound.core.getRemoteDataManager();
    }

    private IRemoteDataListener listener() {
        // Every listener records into the one call list, so an await finds calls from any of them.
        return calls.as(IRemoteDataListener.class);
    }

    @Test
    public void latestDataComesFromTheTscWhenNoCarIsConnected() {
        assertEquals(ResultCode.OK, bound.core.getLatestDataManager().requestUpdate(calls.as(ILatestDataListener.class)));

        LatestDataRecord record = (LatestDataRecord) calls.await("onUpdate")[1];
        // Only the presence of values is checked, not particular figures.
        assertFalse(record.getChargeInfoSOCforDisplay().isEmpty());
        assertFalse(record.getChargeInfoDateTime().isEmpty());
    }

    @Test
    public void chargeStateCheckReportsTheNewChargeState() {
        assertEquals(ResultCode.OK, remote.chargeStateCheck(listener()));

        assertEquals(RemoteDataManager.COMMAND_CHARGE_STATE_CHECK, calls.await("onReceiveResponse")[1]);
        assertFalse(((LatestDataRecord) calls.await("onUpdate")[1]).getChargeInfoDateTime().isEmpty());
    }

    @Test
    public void chargeStartIsReportedWhenTheCarCharges() {
        assertEquals(ResultCode.OK, remote.remoteChargeConOn(listener()));

        assertEquals(RemoteDataManager.COMMAND_REMOTE_CHARGE_CON_ON, calls.await("onReceiveResponse")[1]);
        // Argument 1 is the result code and argument 2 the record read after the command.
        Object[] update = calls.await("onUpdateRemoteControl");
        assertEquals(ResultCode.OK, update[1]);
        // The plug-in display reads "0010" once charging starts, the same value the CAN-BT test
        // sets on the car.
        assertEquals("0010", ((LatestDataRecord) update[2]).getChargeInfoPlugInInformationDisplayData());
    }

    @Test
    public void airConditioningStartsIsSeenRunningAndStops() {
        // Each step awaits its callbacks before the next command, so the calls of on, check, off
        // and completion cannot be confused.
        assertEquals(ResultCode.OK, remote.remoteAirConOn(listener()));
        assertEquals(RemoteDataManager.COMMAND_REMOTE_AIR_CON_ON, calls.await("onReceiveResponse")[1]);
        assertEquals(ResultCode.OK, calls.await("onUpdateRemoteControl")[1]);

        assertEquals(ResultCode.OK, remote.preAirStateCheck(listener()));
        // true reports the air conditioning running after the on command.
        assertEquals(true, calls.await("onUpdatePreAirState")[1]);

        assertEquals(ResultCode.OK, remote.remoteAirConOff(listener()));
        assertEquals(RemoteDataManager.COMMAND_REMOTE_AIR_CON_OFF, calls.await("onReceiveResponse")[1]);
        assertEquals(ResultCode.OK, calls.await("onUpdateRemoteControl")[1]);

        assertEquals(ResultCode.OK, remote.preAirUpdate(listener()));
        // After the off command, the completed record's pre-air mode reads "0000".
        assertEquals("0000", ((LatestDataRecord) calls.await("onUpdateIsCompleted")[1]).getPreAcInfoPreAirConditioningMode());
    }
}
