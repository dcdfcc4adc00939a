/*
 * Starts and stops one BLE scan at a time through the platform adapter and tracks whether a scan
 * is running. scan wraps the caller's BluetoothScanCallback in a BleScanPresenter subclass that
 * forwards each event, skipping a null callback, and passes it to startLeScan. startLeScan and
 * stopLeScan are synchronized and use scanState to ignore a start while scanning and a stop while
 * idle.
 */
package com.wm.bluetooth.library.ble.search;

import android.bluetooth.BluetoothAdapter;

import com.wm.bluetooth.library.ble.BleMgr;
import com.wm.bluetooth.library.ble.bean.BleDevice;
import com.wm.bluetooth.library.ble.data.BleScanState;
import com.wm.bluetooth.library.callback.BluetoothScanCallback;

import java.util.List;
import java.util.UUID;

public class BleScanner {

    private final String TAG = "BleScanner";

    private BluetoothAdapter mBluetoothAdapter;
    private BleScanPresenter mBleScanPresenter;
    private BleMgr mBleMgr;
    private BleScanState scanState = BleScanState.STATE_IDLE;

    public BleScanner(BluetoothAdapter adapter, BleMgr mBleMgr) {
        this.mBluetoothAdapter = adapter;
        this.mBleMgr = mBleMgr;
    }

    public void scan(final UUID[] serviceUuids, final String[] deviceNames, String deviceMac, boolean isFuzzy,
                     final long timeoutMillis, final BluetoothScanCallback callback) {
        // Passes false for needConnect. The presenter's constructor already starts its worker
        // thread, even if startLeScan then declines the presenter.
        BleScanPresenter bleScanPresenter = new BleScanPresenter(mBleMgr, deviceNames, deviceMac, isFuzzy, false, timeoutMillis) {
            @Override
            public void onScanStarted(boolean success) {
                if (callback != null) {
                    callback.onScanStart(success);
                }
            }

            @Override
            public void onScanning(BleDevice bleDevice) {

                if (callback != null) {
                    callback.onScanning(bleDevice);
                }
            }

            @Override
            public void onScanning(List<BleDevice> bleDevice) {
                if (callback != null) {
                    callback.onScanning(bleDevice);
                }
            }

            @Override
            public void onScanStop() {
                if (callback != null) {
                    callback.onScanStop();
                }
            }
        };
        startLeScan(serviceUuids, bleScanPresenter);
    }

    /**
     * 开启扫描
     *
     * @param bleScanPresenter 扫描回调接口
     */
    private synchronized void startLeScan(UUID[] serviceUuids, BleScanPresenter bleScanPresenter) {
        if (bleScanPresenter == null)
            return;

        // 如果已经在搜索设备则直接返回
        if (scanState == BleScanState.STATE_SCANNING) {
            // A second start while scanning returns here; the new presenter is not kept, and its
            // callback receives no events.
            return;
        }
        mBleScanPresenter = bleScanPresenter;

        boolean success;

        // 如果未指定 uuid 则扫描周围的所有设备信息
        success = mBluetoothAdapter.startLeScan(serviceUuids, bleScanPresenter);

        if (success) {
            scanState = BleScanState.STATE_SCANNING;
        } else {
            scanState = BleScanState.STATE_IDLE;
        }
        // 通知扫描开始结果
        mBleScanPresenter.notifyScanStarted(success);
    }

    public synchronized void stopLeScan() {
        // Also returns when no scan was ever started.
        if (mBleScanPresenter == null || scanState == BleScanState.STATE_IDLE)
            return;
        scanState = BleScanState.STATE_IDLE;
        // The presenter is notified before the adapter stops. Its onScanStop is posted to the main
        // thread rather than called here.
        mBleScanPresenter.notifyScanStopped();
        mBluetoothAdapter.stopLeScan(mBleScanPresenter);
    }

    public BleScanState getScanState() {
        return scanState;
    }
}
