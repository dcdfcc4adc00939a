/*
 * Integer ids for messages about Bluetooth connection, password matching, device info and
 * renaming, matched by switches on the message type.
 */
package com.sylario.kcqscooter.constant;

public class MessageTypeConstant {
    //蓝牙连接状态
    public static final int MESSAGE_TYPE_CONNECT = 0x0100;
    //蓝牙断开连接
    public static final int MESSAGE_TYPE_DISCONNECT = 0x0101;
    //密码连接
    public static final int MESSAGE_TYPE_CONNECT_PWD = 0x0102;
    //密码匹配结果
    public static final int MESSAGE_TYPE_CONNECT_PWD_STATUS = 0x0103;
    //设备信息
    public static final int MESSAGE_TYPE_DEVICE_INFO = 0x0104;

    //修改蓝牙名称
    public static final int MESSAGE_TYPE_BLE_NAME = 0x0105;
    //参数设置 报文长度 为56
    public static final int MESSAGE_TYPE_DEVICE_INFO_56 = 0x0106;
    //参数设置 报文长度 为57
    public static final int MESSAGE_TYPE_DEVICE_INFO_57 = 0x0107;
}
