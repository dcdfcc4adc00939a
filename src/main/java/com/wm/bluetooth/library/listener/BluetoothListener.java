/*
 * Receives connection changes, notified characteristic data keyed by UUID string, and password and
 * serial-number events.
 */
package com.wm.bluetooth.library.listener;

public interface BluetoothListener {
    void onConnect(int status);

    void onDisconnect();

    void onNotifyData(String characteristicUuid, byte[] bytes);

    void onPwdStatus(boolean pwdStatus);

    void onConnectPwd(String password);

    void onSerialNumber(String serialNumber);
}
