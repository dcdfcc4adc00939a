/*
 * Bluetooth LE implementation of the library's manager, which forwards each manager call to one
 * BleScanner and one BleBluetooth created in its constructor. Searches go to the scanner, using
 * the filter rules from BleScanRuleConfig and a 40-second timeout. Connecting, writing, reading,
 * listener registration and the connected address all go to the BleBluetooth object. getInstance
 * hands out a shared instance, although the constructor is also public.
 */
package com.wm.bluetooth.library.ble;

import android.content.Context;

import com.wm.bluetooth.library.ble.connect.BleBluetooth;
import com.wm.bluetooth.library.ble.search.BleScanRuleConfig;
import com.wm.bluetooth.library.ble.search.BleScanner;
import com.wm.bluetooth.library.callback.BluetoothScanCallback;
import com.wm.bluetooth.library.listener.BluetoothListener;
import com.wm.bluetooth.library.mgr.BluetoothMgr;

import java.util.UUID;

/** 蓝牙模块的实现类 */
public class BleMgr extends BluetoothMgr {

    /** 单例 */
    private static BleMgr mInstance;

    /** 扫描工具 */
    private BleScanner mBleScanner;

    /** 扫描设备 的过滤规则 */
    private BleScanRuleConfig mBleScanRuleConfig;

    /** 蓝牙实例 */
    private BleBluetooth mBle;
    /** 扫描的时长 */
    private final long SCAN_TIME_OUT = 1000 * 40;

    /**
     * 获取实例
     * @param context
     * @return
     */
    public static BleMgr getInstance(Context context) {
        // Locking on the class makes the null check and the creation one step, so concurrent first
        // calls get the same instance; once it exists, the context passed to later calls is
        // ignored.
        synchronized (BleMgr.class) {
            if (mInstance == null) {
                mInstance = new BleMgr(context);
            }
            return mInstance;
        }
    }

    /**
     * 构造函数
     * @param context
     */
    public BleMgr(Context context) {
        // mBluetoothAdapter is inherited from BluetoothMgr and is read on the next line, after the
        // superclass constructor has run.
        super(context);
        mBleScanner = new BleScanner(mBluetoothAdapter, this);
        mBleScanRuleConfig = new BleScanRuleConfig();
        mBle = new BleBluetooth();
        // The connection object is initialised with the same context here, before any connect,
        // read or write call can reach it.
        mBle.initialize(context);
    }

    /**
     * 注册监听器
     * @param listener 连接/收发数据/断开连接
     */
    @Override
    public void registerListener(BluetoothListener listener) {
        mBle.setListener(listener);
    }

    /**
     * 连接蓝牙
     * @param address 蓝牙mac地址
     */
    @Override
    public void connect(String address, int timeout) {
        // Synchronising on this instance keeps two connect requests through this manager from
        // running at the same time.
        synchronized (this) {
            mBle.connect(address,timeout);
        }
    }

    /**
     * 搜索蓝牙
     * @param bluetoothScanCallback
     */
    @Override
    public void startSearch(BluetoothScanCallback bluetoothScanCallback) {
        /** UUID数组 */
        UUID[] serviceUuids = mBleScanRuleConfig.getServiceUuids();
        /** 指定过虑的名字 */
        String[] names = mBleScanRuleConfig.getDeviceNames();
        /** 指定mac地址 */
        String mac = mBleScanRuleConfig.getDeviceMac();
        /** 是否开启模糊搜索 */
        boolean isFuzzy = mBleScanRuleConfig.isFuzzy();

        // The rules come from the BleScanRuleConfig made in the constructor, and nothing in this
        // class changes them, so the scan uses whatever that object holds. SCAN_TIME_OUT is 1000 *
        // 40 = 40000 ms.
        mBleScanner.scan(serviceUuids, names, mac, isFuzzy, SCAN_TIME_OUT, bluetoothScanCallback);
    }

    /** 停止扫描 */
    @Override
    public void stopSearch() {
        mBleScanner.stopLeScan();
    }

    /**
     * 写数据
     * @param uuid
     * @param content
     */
    @Override
    public void write(UUID uuid, byte[] content) {
        mBle.write(uuid, content);
    }

    /**
     * 通知
     * @param enable 发送 或者不发送
     * @param uuid
     * @return
     */
    @Override
    public int notify(boolean enable, String uuid) {
        return 0;
    }

    /**
     * 是否连接
     * @return
     */
    @Override
    public boolean isConnect() {
        return mBle.isConnect();
    }

    /**
     * 获取蓝牙mac地址
     * @return
     */
    public String getConnectAddress() {
        return mBle.getConnectAddress();
    }

    /**
     * 设置mac地址
     * @param address
     */
    public void setConnectAddress(String address) {
        mBle.setConnectAddress(address);
    }

    /**
     * 断开蓝牙
     */
    public void disconnect() {
        mBle.disconnect();
    }

    /**
     * 读取数据
     * @param serviceUUID
     * @param character
     */
    public void read(UUID serviceUUID, UUID character) {
        // Any exception from the read is printed and swallowed, so callers get no error back from
        // this method.
        try {
            mBle.read(serviceUUID,character);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
