package com.wm.bluetooth.library.beacon;

import java.nio.charset.StandardCharsets;

/**
 * Reads the AD structures of a raw BLE advertisement (scan record): each structure is one
 * length byte L (0 ends the record), then L bytes: the AD type and L - 1 data bytes.
 * <p>
 * getUUID returns "0x" + the uppercase hex of the data of the first manufacturer-specific
 * structure (AD type 0xFF). The scooter is recognised by "0xAA55FF", i.e. the record holds the
 * structure {@code 04 FF AA 55 FF}: length 4, type 0xFF, data AA 55 FF (through Android's
 * AdvertiseData: addManufacturerData(0x55AA, new byte[]{(byte) 0xFF}), since the company id is
 * sent little endian).
 */
public class ParseLeAdvData {
    public static final int TYPE_SHORT_LOCAL_NAME = 0x08;
    public static final int TYPE_COMPLETE_LOCAL_NAME = 0x09;
    public static final int TYPE_MANUFACTURER_SPECIFIC = 0xFF;

    /**
     * The complete local name (type 0x09), else the shortened one (type 0x08), as UTF-8; null
     * when the record holds neither.
     */
    public static String getLocalName(byte[] scanRecord) {
        byte[] name = findData(scanRecord, TYPE_COMPLETE_LOCAL_NAME);
        if (name == null) {
            name = findData(scanRecord, TYPE_SHORT_LOCAL_NAME);
        }
        if (name == null) {
            return null;
        }
        return new String(name, StandardCharsets.UTF_8);
    }

    /**
     * "0x" + uppercase hex of the first manufacturer-specific structure's data (type 0xFF);
     * null when there is none or its data is empty.
     */
    public static String getUUID(byte[] scanRecord) {
        byte[] data = findData(scanRecord, TYPE_MANUFACTURER_SPECIFIC);
        if (data == null || data.length == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder("0x");
        for (byte b : data) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * The data bytes of the first structure of the given type, or null. Parsing stops at a zero
     * length or at a structure that runs past the end of the record.
     */
    private static byte[] findData(byte[] scanRecord, int type) {
        if (scanRecord == null) {
            return null;
        }
        int pos = 0;
        while (pos < scanRecord.length) {
            int length = scanRecord[pos] & 0xFF;
            // The structure takes bytes pos .. pos + length.
            if (length == 0 || pos + length >= scanRecord.length) {
                break;
            }
            int adType = scanRecord[pos + 1] & 0xFF;
            if (adType == type) {
                byte[] data = new byte[length - 1];
                System.arraycopy(scanRecord, pos + 2, data, 0, length - 1);
                return data;
            }
            pos += length + 1;
        }
        return null;
    }
}
