/*
 * Negative integer error codes for Bluetooth failures, numbered -1 through -7 with no two sharing
 * a value, so a returned code can be compared against them.
 */
package com.wm.bluetooth.library.Constants;

public class ErroConstants {
    /**
     * 未知的连接方式
     */
    public static final int ERRO_UNKNOWN_BLE=-1;
    /**
     * 蓝牙连接失败
     */
    public static final int ERRO_BLE_CONNECTION_FAIL=-2;
    /**
     * 蓝牙没有打开
     */
    public static final int ERRO_BLE_NOT_OPEN=-3;
    /**
     * 参数不合法
     */
    public static final int ERRO_PARAMETER_INVALID=-4;
    /**
     * 蓝牙断开连接
     */
    public static final int ERRO_DISCONNECT=-5;

    public static final int ERRO_WRITE_SET_VALUE_FAIL=-6;

    public static final int ERRO_WRITE_FAIL=-7;


}
