/*
 * Caller-side scan events: the start result, each new matching device, the snapshot of matches so
 * far, and the stop; BleScanner invokes them on the main thread.
 */
package com.wm.bluetooth.library.callback;

import com.wm.bluetooth.library.ble.bean.BleDevice;

import java.util.List;

public abstract class BluetoothScanCallback {
    /**
     * 开始扫描回调
     */
    public abstract void onScanStart(boolean success);

    /**
     * 扫描结果 回调
     */
    public abstract void onScanning(List<BleDevice> devices);

    /**
     * 扫描结果 回调
     */
    public abstract void onScanning(BleDevice device);

    /**
     * 停止扫描回调
     */
    public abstract void onScanStop();
}
