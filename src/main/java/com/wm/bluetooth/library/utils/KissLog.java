package com.wm.bluetooth.library.utils;

import android.util.Log;

/**
 * Logs to android.util.Log and appends the same line to the file set up by LogToFile.init.
 */
public class KissLog {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        LogToFile.write("E", tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        LogToFile.write("D", tag, String.valueOf(msg));
    }

    /**
     * Logs len bytes of data from offset as uppercase hex pairs separated by spaces,
     * e.g. "AA 55 00 01".
     */
    public static void printHex(String tag, byte[] data, int offset, int len) {
        StringBuilder builder = new StringBuilder();
        for (int i = offset; i < offset + len; i++) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02X", data[i] & 0xFF));
        }
        d(tag, builder.toString());
    }
}
