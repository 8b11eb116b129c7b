/*
 * Static helpers with no instance state except one shared Random. The AiDou methods all go through
 * getAiDouData, which walks a raw scan record; the hex variants first turn byte2hex output back
 * into bytes with hex2byte. The command parsers share getCommandValue, which returns -1 when a
 * command or its number is missing.
 */
package com.renterel.ble.foloveyou.util;

import com.clj.fastble.data.BleDevice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Random;

/**
 * Helpers for URLs, file names, device commands and AiDou devices.
 * <p>
 * An AiDou device has no GATT link: it advertises manufacturer data under id 0x2626 in the same
 * 16-byte layout that BluetoothService.createIBeaconAdvertiseData sends to it. Bytes 14 and 15
 * are its id, which the app's packets carry back, and byte 13 is its battery level in percent.
 */
public class Utils {

    private static final int AIDOU_MANUFACTURER_ID = 0x2626;
    private static final int AIDOU_DATA_LENGTH = 16;
    /**
     * One generator shared by all getRandomNum calls.
     */
    private static final Random random = new Random();

    /**
     * URL-encodes a query parameter value as UTF-8.
     */
    public static String encode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is guaranteed by the Java platform, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * "user_track_1200.txt" gives "user_track_1200"; a name without a dot stays as it is.
     */
    public static String getFileNameNoEx(String filename) {
        // A name that starts with its only dot, such as ".txt", gives an empty string.
        int dot = filename.lastIndexOf('.');
        return dot > -1 ? filename.substring(0, dot) : filename;
    }

    public static boolean isAiDou(BleDevice bleDevice) {
        // A null device counts as not AiDou; a null scan record also gives false, since
        // getAiDouData checks for it.
        return bleDevice != null && isAiDou(bleDevice.getScanRecord());
    }

    public static boolean isAiDou(byte[] scanRecord) {
        return getAiDouData(scanRecord) != null;
    }

    /**
     * The level of a "Vibrate:N;" command, or -1 if str holds none.
     */
    public static int convertVibrateCommand(String str) {
        return getCommandValue(str, "Vibrate:");
    }

    /**
     * The mode of a "Preset:N;" command, or -1 if str holds none.
     */
    public static int getPresetMode(String str) {
        return getCommandValue(str, "Preset:");
    }

    /**
     * A random number from min to max, both included.
     */
    public static int getRandomNum(int min, int max) {
        // nextInt gives 0 to max - min, so min 1, max 3 yields 1, 2 or 3; max must not be below
        // min, or nextInt throws IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Byte index (0 or 1) of the AiDou device's id, from its scan record given as hex (see
     * byte2hex).
     */
    public static byte getBeaconDevMacByte(int index, String beaconString) {
        // getAiDouData returns the 16 bytes after the manufacturer id, so the id sits at 14 and
        // 15; the hex must hold an AiDou record, or indexing the null result throws.
        return getAiDouData(hex2byte(beaconString))[14 + index];
    }

    /**
     * Battery level in percent from the AiDou scan record given as hex (see byte2hex).
     */
    public static int getBeaconDevBatteryValue(String beaconString) {
        // The mask reads the byte as unsigned, 0 to 255.
        return getAiDouData(hex2byte(beaconString))[13] & 0xff;
    }

    /**
     * Upper-case hex, two digits a byte, no separators.
     */
    public static String byte2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking stops sign extension: byte -1 prints as "FF", not a longer negative hex
            // string.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] hex2byte(String hex) {
        // An odd-length string drops its last character; a non-hex pair makes parseInt throw
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Walks the advertising structures (length, type, data) of a scan record and returns the data
     * of the AiDou manufacturer record after its id, or null if there is none.
     */
    private static byte[] getAiDouData(byte[] scanRecord) {
        int i = 0;
        // Each structure starts with a length byte; a zero length marks the padding at the end of
        // the record, and i + 1 must be in range to read the type.
        while (scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] != 0) {
            int length = scanRecord[i] & 0xff;
            // The length counts the type byte and the data, not itself.
            int end = i + 1 + length;
            // Type 0xFF is manufacturer-specific data; the length must be 3 + 16 (type, two id
            // bytes, data), the structure must fit in the array, and the id is read little-endian,
            // low byte first.
            if ((scanRecord[i + 1] & 0xff) == 0xff && length == 3 + AIDOU_DATA_LENGTH && end <= scanRecord.length
                    && ((scanRecord[i + 2] & 0xff) | (scanRecord[i + 3] & 0xff) << 8) == AIDOU_MANUFACTURER_ID) {
                // Skips the length, type and two id bytes: for a structure at i = 0 this copies
                // indexes 4 to 19, the 16 data bytes.
                return Arrays.copyOfRange(scanRecord, i + 4, end);
            }
            // A structure that does not match is skipped whole, landing on the next length byte.
            i = end;
        }
        return null;
    }

    /**
     * The number after name up to the next ';', or -1 if name is missing or no number follows.
     */
    private static int getCommandValue(String str, String name) {
        // Only the first occurrence of name is read.
        int start = str.indexOf(name);
        if (start < 0) {
            return -1;
        }
        start += name.length();
        // Without a ';' the number runs to the end of str.
        int end = str.indexOf(';', start);
        try {
            // "Vibrate: 5;" gives " 5", trimmed to 5; "Vibrate:;" gives an empty string, which
            // throws and returns -1.
            return Integer.parseInt(str.substring(start, end < 0 ? str.length() : end).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
