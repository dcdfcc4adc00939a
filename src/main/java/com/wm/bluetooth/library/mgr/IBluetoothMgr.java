package com.wm.bluetooth.library.mgr;

import com.wm.bluetooth.library.callback.BluetoothScanCallback;
import com.wm.bluetooth.library.listener.BluetoothListener;

import java.util.UUID;

/**
 * Contract for a Bluetooth manager: search, connect, enable notifications, write data, and report
 * events to a registered listener.
 */
public interface IBluetoothMgr {

    /**
     * 是否连接
     *
     * @return 是否连接
     */
    boolean isConnect();

    /**
     * 注册监听器
     *
     * @param listener 监听对象
     */
    void registerListener(BluetoothListener listener);

    /**
     * 开始搜索
     * 开启扫描
     */
    void startSearch(BluetoothScanCallback scanCallback);

    /**
     * 停止搜索
     */
    void stopSearch();

    /**
     * 连接设备
     *
     * @param deviceMac      设备的mac地址
     * @param timeout        连接超时（毫秒）
     */
    void connect(String deviceMac, int timeout);

    /**
     * 开始监听
     *
     * @param enable 是否监听
     */
    int notify(boolean enable, String uuid);

    /**
     * 写
     */
    void write(UUID serviceUuid, byte[] data);
}
