package com.melneren.evphv.common.record;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The records of an ACC-off frame from the car: tag, two length bytes, payload, after a 19-byte head. */
@RunWith(RobolectricTestRunner.class)
public class AccOffRecordTest {

    private static byte[] frame(int... records) {
        byte[] frame = new byte[19 + records.length];
        for (int i = 0; i < records.length; i++) {
            frame[19 + i] = (byte) records[i];
        }
        return frame;
    }

    @Test(timeout = 10000)
    public void anUnknownRecordIsSkippedAndAnEmptyLastRecordEndsTheFrame() {
        assertEquals("1234", new AccOffRecord(frame(0x63, 0, 2, 0xAA, 0xBB, 0x11, 0, 2, 0x12, 0x34)).getChgInfo());
        assertEquals("", new AccOffRecord(frame(0x11, 0, 0)).getChgInfo());
    }
}
