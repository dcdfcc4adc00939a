/*
 * Connect and scan timeouts in milliseconds, 20 and 30 seconds.
 */
package com.sylario.kcqscooter.constant;

public class TimeConstant {
    public static final int TIME_OUT_CONNECT = 20 * 1000;
    public static final int TIME_OUT_SCAN = 30 * 1000;
}
