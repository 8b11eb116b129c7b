package com.renterel.ble.foloveyou.device;

import com.renterel.ble.foloveyou.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the device jobs rest on: which scan record is an AiDou device, and the commands it is sent. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private static byte[] record(int length, int companyLow) {
        byte[] r = new byte[9 + 20];
        byte[] head = {2, 1, 6, 5, 9, 'A', 'i', 'D', 'o'};
        System.arraycopy(head, 0, r, 0, head.length);
        r[9] = (byte) length;
        r[10] = (byte) 0xff;
        r[11] = (byte) companyLow;
        r[12] = 0x26;
        r[9 + 17] = 55;
        return r;
    }

    @Test
    public void aiDouRecordIsFoundAfterOtherStructuresAndOnlyWithItsIdAndLength() {
        assertTrue(Utils.isAiDou(record(0x13, 0x26)));
        assertEquals(55, Utils.getBeaconDevBatteryValue(Utils.byte2hex(record(0x13, 0x26))));
        assertFalse(Utils.isAiDou(record(0x13, 0x4c)));
        assertFalse(Utils.isAiDou(record(0x14, 0x26)));
        assertFalse(Utils.isAiDou(new byte[]{2, 1, 6, 0x13, (byte) 0xff, 0x26, 0x26, 1, 2}));
    }

    @Test
    public void commandValuesAreReadUpToTheSemicolon() {
        assertEquals(12, Utils.convertVibrateCommand("Vibrate:12;"));
        assertEquals(3, Utils.getPresetMode("Light:on;Preset:3;"));
        assertEquals(-1, Utils.getPresetMode("Vibrate:12;"));
        assertEquals(-1, Utils.convertVibrateCommand("Vibrate:x;"));
    }
}
