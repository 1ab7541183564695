/*
 * Logs users in through Bound and checks the session in the listener callbacks, in the core's
 * fields and in the service database: the stored assertion, the surrender flag, a refused
 * password, the chosen vehicle and CAN-BT, subscribing and unsubscribing, and renewal of an
 * outdated assertion. Each test starts from reset servers and a fresh Bound.
 */
package com.melneren.evphv.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.lib.api.CertificationManager;
import com.melneren.evphv.lib.api.ICertificationListener;
import com.melneren.evphv.lib.api.ISettingListener;
import com.melneren.evphv.service.DbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class CertificationJobsTest {
    private Bound bound;
    private final Bound.Calls calls = new Bound.Calls();

    @Before
    public void bind() {
        StandIns.start();
        StandIns.reset();
        bound = new Bound();
    }

    /**
     * Reads the assertion the service saved for the user, with its own DbManager opened and closed
     * here; null means no row, as after unsubscribe.
     */
    private String storedAssertion(String userId) {
        DbManager db = new DbManager(bound.app);
        db.openDatabase();
        try {
            return db.getSamlAssertion(userId);
        } finally {
            db.close();
        }
    }

    @Test
    public void loginKeepsTheAssertionInTheCoreAndTheServiceDatabase() {
        bound.login(Bound.DCM_USER);

        assertEquals(Bound.DCM_USER[0], bound.core.getUserId());
        assertFalse(bound.core.getSamlAssertion().isEmpty());
        assertEquals(bound.core.getSamlAssertion(), storedAssertion(Bound.DCM_USER[0]));
        assertFalse(bound.core.isSurrender());
    }

    @Test
    public void aSurrenderedUserLogsInMarkedSurrendered() {
        bound.login(Bound.SURRENDERED_USER);

        assertTrue(bound.core.isSurrender());
    }

    @Test
    public void aWrongPasswordIsRefusedByTheGdc() {
        CertificationManager certification = bound.core.getCertificationManager();
        certification.installServiceKey();
        // The service key is installed first, as in Bound.login; only the password differs.
        certification.authenticationDataUpdate(Bound.DCM_USER[0], "wrong", calls.as(ICertificationListener.class));

        // Awaiting onUpdateError itself keeps Calls.await from failing on it; argument 1 is the
        // result code, argument 2 the server's code.
        Object[] error = calls.await("onUpdateError");
        assertEquals(ResultCode.GDC_RESULT_ERROR, error[1]);
        assertEquals("101001", error[2]);
        // A refused login leaves the core's assertion at the empty value Bound set.
        assertEquals("", bound.core.getSamlAssertion());
    }

    @Test
    public void initializationDataSelectsTheVehicleAndItsCanBt() throws Exception {
        bound.login(Bound.CANBT_USER);
        bound.core.getCertificationManager().initializationDataUpdate(calls.as(ICertificationListener.class));

        CoreServiceManager.VehicleInfo vehicle = (CoreServiceManager.VehicleInfo) calls.await("onUpdateInitializationData")[1];
        assertEquals("CAN-BT", vehicle.getHardwareType());
        assertEquals("TRUE", vehicle.getActivatedFlag());
        assertEquals(bound.core._vehicleInfoRecord.getCanBtSerialNumber(), bound.core._remoteService.getSelectedCanBtId());
        // Non-empty is checked too, since two empty ids would also be equal.
        assertFalse(bound.core._remoteService.getSelectedCanBtId().isEmpty());
    }

    @Test
    public void subscribeActivatesTheVehicleAndUnsubscribeEndsTheSession() {
        bound.login(Bound.NEW_USER);
        CertificationManager certification = bound.core.getCertificationManager();
        certification.initializationDataUpdate(calls.as(ICertificationListener.class));
        // This user starts with an unactivated vehicle, so the TRUE after subscribe shows the
        // change.
        assertEquals("FALSE", ((CoreServiceManager.VehicleInfo) calls.await("onUpdateInitializationData")[1]).getActivatedFlag());

        certification.subscribeUpdate(calls.as(ICertificationListener.class));
        assertEquals("TRUE", ((CoreServiceManager.VehicleInfo) calls.await("onUpdateSubscribe")[1]).getActivatedFlag());

        certification.unsubscribeUpdate(calls.as(ICertificationListener.class));
        calls.await("onUpdateUnsubscribe");
        // Unsubscribing ends the session in the core and deletes the saved assertion.
        assertEquals("", bound.core.getUserId());
        assertNull(bound.core.getVehicleInfo());
        assertNull(storedAssertion(Bound.NEW_USER[0]));
    }

    @Test
    public void aStaleAssertionIsRenewedWhenTheTscAnswersE100() {
        bound.login(Bound.DCM_USER);
        // Only the core's copy is spoiled, so the next TSC request carries it and, by the test's
        // name, is answered E100, which must lead to a new assertion that is saved too.
        bound.core._samlAssertion = "stale";

        bound.core.getSettingManager().initializationDataUpdate(calls.as(ISettingListener.class));

        calls.await("onUpdateInitializationData");
        assertNotEquals("stale", bound.core.getSamlAssertion());
        assertEquals(bound.core.getSamlAssertion(), storedAssertion(Bound.DCM_USER[0]));
    }
}
