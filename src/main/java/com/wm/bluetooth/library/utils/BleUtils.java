package com.wm.bluetooth.library.utils;

public class BleUtils {

    /**
     * Uppercase hex of every byte, two characters each ("0011AB"); null for null or empty input.
     */
    public static String bytesToHexString(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
