/*
 * Fixed UUIDs for a BLE GATT profile: one custom service whose characteristics cover password
 * status, name change, password, outgoing data and notified data, plus the standard client
 * configuration descriptor and the device information service with its system ID characteristic.
 */
package com.wm.bluetooth.library.Constants;

import java.util.UUID;

public class UUIDConstant {

    /**
     * Every UUID here is built on the Bluetooth base UUID, so only its 16-bit short value differs:
     * 0xFFF0 for the custom service, and values from 0xFFF1 to 0xFFF7 for its characteristics.
     */
    public static final UUID SERVICE_UUID = UUID
            .fromString("0000FFF0-0000-1000-8000-00805f9b34fb");

    /** 读写蓝牙是否加密状态 */
    public static final UUID WRITE_AND_READ_PWD_STATUS = UUID
            .fromString("0000FFF1-0000-1000-8000-00805f9b34fb");

    /** 修改蓝牙名称 */
    public static final UUID BLE_NAME_MODIFY = UUID
            .fromString("0000FFF3-0000-1000-8000-00805f9b34fb");

    /** 读写加密密码 */
    public static final UUID WRITE_AND_READ_PWD = UUID
            .fromString("0000FFF5-0000-1000-8000-00805f9b34fb");

    /** 写实时数据 */
    public static final UUID WRITE = UUID
            .fromString("0000FFF6-0000-1000-8000-00805f9b34fb");

    /** 读实时数据 */
    public static final UUID NOTIFY = UUID
            .fromString("0000FFF7-0000-1000-8000-00805f9b34fb");

    /** 写通知的描述信息 */
    public static final UUID DESCRIPTOR = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");


    /** 读取终端实时信息 */
    public static final UUID SERVICE_DEVICE_INFOMATION = UUID
            .fromString("0000180a-0000-1000-8000-00805f9b34fb");

    /** 获取系统id */
    public static final UUID SYSTEM_ID = UUID
            .fromString("00002a23-0000-1000-8000-00805f9b34fb");
}
