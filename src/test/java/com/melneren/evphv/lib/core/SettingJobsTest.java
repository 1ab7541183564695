/*
 * Each test logs the DCM user in with vehicles, then calls the SettingManager,
 * SmartGBookLinkManager or HttpsConnectionManager. Every request must return ResultCode.OK at once
 * and later deliver its result to a recording listener. The checks then read the result back from
 * the core, from the service database or through a second request.
 */
package com.melneren.evphv.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.record.VehicleInfoRecord;
import com.melneren.evphv.common.smartgbook.SmartGBookSupportAddressData;
import com.melneren.evphv.common.xml.XmlGenerator;
import com.melneren.evphv.lib.api.IHttpsConnectionListener;
import com.melneren.evphv.lib.api.ISettingListener;
import com.melneren.evphv.lib.api.ISmartGBookLinkListener;
import com.melneren.evphv.lib.api.SettingManager;
import com.melneren.evphv.service.DbManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.StandIns;

/**
 * The settings kept on the TSC (nickname, notification mail) and the GDC (support addresses,
 * G-Memory), the raw pass-throughs to both, and the local preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    private Bound bound;
    private final Bound.Calls calls = new Bound.Calls();
    private SettingManager setting;

    @Before
    public void loginWithTheVehicle() {
        StandIns.start();
        StandIns.reset();
        bound = new Bound();
        // The vehicles must be downloaded first, since the setting calls below read and change the
        // core's vehicle info.
        bound.loginWithVehicles(Bound.DCM_USER[0], Bound.DCM_USER[1]);
        setting = bound.core.getSettingManager();
    }

    private ISettingListener listener() {
        // A new proxy per call, all recording into the same list.
        return calls.as(ISettingListener.class);
    }

    @Test
    public void nicknameChangeIsKeptInTheCoreAndTheServiceDatabase() {
        assertEquals(ResultCode.OK, setting.nicknameChangeUpdate("Blue car", listener()));
        calls.await("onUpdateNicknameChange");

        assertEquals("Blue car", bound.core.getVehicleInfo().getNickname());
        DbManager db = new DbManager(bound.app);
        db.openDatabase();
        // The database's copy is read apart from the core; the DCM user's first vehicle is
        // expected to carry the new nickname.
        List vehicles = db.getVehicleInfo(Bound.DCM_USER[0], new ArrayList());
        db.close();
        assertEquals("Blue car", ((VehicleInfoRecord) vehicles.get(0)).getNickname());
    }

    @Test
    public void notificationMailIsSwitched() {
        // The flag is flipped from whatever it is now, so the test holds for either starting
        // value.
        boolean before = bound.core.getVehicleInfo().getNotificationMail();

        assertEquals(ResultCode.OK, setting.notificationMailUpdate(!before, listener()));
        calls.await("onUpdateNotificationMail");

        assertEquals(!before, bound.core.getVehicleInfo().getNotificationMail());
    }

    @Test
    public void supportAddressesAreReadAndChanged() {
        assertEquals(ResultCode.OK, setting.supportAddressUpdate(listener()));
        SmartGBookSupportAddressData address = (SmartGBookSupportAddressData) calls.await("onUpdateSupportAddress")[1];
        assertFalse(address.getMail01().isEmpty());

        // Changed on the object read from the server and sent back whole; the second read below
        // shows the server kept it, not just the local object.
        address.setMail02("second@example.com");
        assertEquals(ResultCode.OK, setting.supportAddressChangeUpdate(address, listener()));
        calls.await("onUpdateSupportAddressChange");

        assertEquals(ResultCode.OK, setting.supportAddressUpdate(listener()));
        assertEquals("second@example.com", ((SmartGBookSupportAddressData) calls.await("onUpdateSupportAddress")[1]).getMail02());
    }

    @Test
    public void aPointIsSentToTheCarNavigationAsGMemory() {
        assertEquals(ResultCode.OK, bound.core.getSmartGBookLinkManager().gMemoryUpdate(
                "Station", "35.6812", "139.7671", "Tokyo", "0312345678", calls.as(ISmartGBookLinkListener.class)));

        // Only the arrival of the callback is checked.
        calls.await("onUpdateGMemory");
    }

    @Test
    public void aRawGdcRequestGetsTheRawReply() {
        String request = "<?xml version='1.0' encoding='utf-8' ?><SPML><COMMON><USER><USER_ID>" + Bound.DCM_USER[0]
                + "</USER_ID></USER></COMMON></SPML>";
        assertEquals(ResultCode.OK, bound.core.getSmartGBookLinkManager().requestUpdate("07001", request,
                calls.as(ISmartGBookLinkListener.class)));

        Object[] update = calls.await("onUpdate");
        // The callback echoes the request code, then an int, here 1, then the raw reply text.
        assertEquals("07001", update[1]);
        assertEquals(1, update[2]);
        assertTrue(((String) update[3]).contains("007000"));
    }

    @Test
    public void aRawTscRequestGetsTheRawReply() throws Exception {
        // The body is built as a latest-data request with the logged-in session and the vehicle's
        // VIN.
        String request = new XmlGenerator().generateLatestData(Bound.DCM_USER[0], bound.core.getSamlAssertion(),
                bound.core.getVehicleInfo().getVin());
        assertEquals(ResultCode.OK, bound.core.getHttpsConnectionManager().requestUpdate("/remoteservices/datadl", request, 10,
                false, calls.as(IHttpsConnectionListener.class)));

        // The reply comes back as raw text, so a charge-info tag is searched for directly.
        assertTrue(((String) calls.await("onUpdate")[1]).contains("<ResChargeInfo>"));
    }
}
