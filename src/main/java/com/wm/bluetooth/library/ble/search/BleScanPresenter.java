/*
 * Filters BLE advertisements and relays the matches to abstract callbacks on the main thread. The
 * platform calls onLeScan for each advertisement, and checkDevice keeps a device only if it has an
 * address, a usable device name and a scan record, a local name not yet seen this scan, and an
 * advertised UUID string equal to WEAR_SERVICE_ID. Each match is queued to a private
 * HandlerThread, whose ScanHandler re-posts it to the main looper, so every onScanning call runs
 * on the main thread. notifyScanStarted resets the seen lists and arms the timeout before the
 * start callback. notifyScanStopped cancels pending work and quits the worker thread.
 */
package com.wm.bluetooth.library.ble.search;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.wm.bluetooth.library.beacon.ParseLeAdvData;
import com.wm.bluetooth.library.ble.BleMgr;
import com.wm.bluetooth.library.ble.bean.BleDevice;
import com.wm.bluetooth.library.utils.KissLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BleScanPresenter implements BluetoothAdapter.LeScanCallback {

    private static final String TAG = "BleScanPresenter";

    /**
     * Compared with equals against the string that ParseLeAdvData.getUUID returns, so the match is
     * exact and case-sensitive.
     */
    private final String WEAR_SERVICE_ID = "0xAA55FF";
    private String[] mDeviceNames = null;
    private String mDeviceMac = null;
    private boolean mFuzzy = false;
    private boolean mNeedConnect = false;

    private BleMgr mBleMgr;
    private Handler mMainHandler;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Delay in milliseconds before mStopScanRunnable ends the scan; zero or a negative value arms
     * no timeout.
     */
    private long mScanTimeout;
    // Filled on the scan's binder thread, cleared and read on the main thread.
    private List<String> mBleNameList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Devices accepted during this scan, in arrival order; the list callback receives snapshot
     * copies of it.
     */
    private List<BleDevice> mBleDeviceList = Collections.synchronizedList(new ArrayList<BleDevice>());

    public BleScanPresenter(BleMgr bleMgr, String[] deviceNames, String deviceMac,
                            boolean isFuzzy,
                            boolean needConnect, long timeoutMillis) {
        this.mBleMgr = bleMgr;
        mDeviceNames = deviceNames;
        mDeviceMac = deviceMac;
        mFuzzy = isFuzzy;
        mNeedConnect = needConnect;
        mScanTimeout = timeoutMillis;

        mMainHandler = new Handler(Looper.getMainLooper());
        mHandlerThread = new HandlerThread("BleScanPresenter");
        mHandlerThread.start();
        // The worker thread must be started before its looper is read; ScanHandler then handles
        // results on that thread, not on the scan's binder thread.
        mHandler = new ScanHandler(mHandlerThread.getLooper(), this);
    }

    /**
     * Holds the presenter weakly, so queued messages don't keep a discarded presenter reachable;
     * messages handled after it is collected are dropped.
     */
    private static final class ScanHandler extends Handler {

        private final WeakReference<BleScanPresenter> mBleScanPresenter;

        ScanHandler(Looper looper, BleScanPresenter bleScanPresenter) {
            super(looper);
            mBleScanPresenter = new WeakReference<>(bleScanPresenter);
        }

        @Override
        public void handleMessage(Message msg) {
            final BleScanPresenter presenter = mBleScanPresenter.get();
            if (presenter != null) {
                // A what of 0 carries one BleDevice and a what of 153 carries a list snapshot; any
                // other code is ignored.
                switch (msg.what) {
                    case 0:
                        BleDevice device = (BleDevice) msg.obj;
                        if (device != null) {
                            presenter.handleResult(device);
                        }
                        break;
                    case 153:
                        List<BleDevice> devices = (List<BleDevice>) msg.obj;
                        presenter.handleResult(devices);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Both overloads only hop to the main thread; all filtering has already happened in onLeScan.
     */
    private void handleResult(final List<BleDevice> bleDevice) {
        // 通知扫描结果给调用者
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onScanning(bleDevice);
            }
        });
    }

    private void handleResult(final BleDevice bleDevice) {

        // 通知扫描结果给调用者
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onScanning(bleDevice);
            }
        });
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device == null)
            return;

        String localName = ParseLeAdvData.getLocalName(scanRecord);
        if (localName != null) {
            KissLog.d(TAG, "localName=" + localName);
        }


        BleDevice bleDevice = new BleDevice(
                device.getAddress(), localName, rssi, scanRecord);

        boolean isFound = checkDevice(device, scanRecord);

        if (!isFound) {
            return;
        }

        // A copy of the list is sent, so the receiver sees the devices found up to this hit.
        mBleDeviceList.add(bleDevice);
        // Two messages are sent for each match, the list first. For devices A then B, the
        // callbacks see [A], A, [A,B], B.
        Message msg = mHandler.obtainMessage();
        msg.what = 153;
        msg.obj = new ArrayList<>(mBleDeviceList);
        mHandler.sendMessage(msg);

        Message msg2 = mHandler.obtainMessage();
        msg2.what = 0;
        msg2.obj = bleDevice;
        mHandler.sendMessage(msg2);

        // Recorded after the messages are queued. Because isDeviceFound checks this list, later
        // advertisements with the same local name are rejected for the rest of the scan, even when
        // they come from a different address.
        mBleNameList.add(localName);
    }

    /**
     * 验证设备是否已搜索到
     */
    private boolean isDeviceFound(String name) {
        // Iterates under the list's own lock, as synchronizedList requires for iteration, and
        // keeps looping after a hit.
        boolean isFound = false;
        synchronized (mBleNameList) {
            for (String item : mBleNameList) {
                // an advertisement without a local name is stored as null
                if (TextUtils.equals(item, name)) {
                    isFound = true;
                }
            }
        }
        return isFound;
    }

    /**
     * 通知开始扫描
     *
     * @param success 是否扫描成功
     */
    public final void notifyScanStarted(final boolean success) {
        // Clearing here lets a device seen in a previous scan be reported again.
        mBleDeviceList.clear();
        mBleNameList.clear();
        // Runs before the timeout is posted, because it clears every pending main-thread callback
        // and would otherwise cancel the new timeout too.
        removeHandlerMsg();
        // 超时之后停止扫描蓝牙设备
        if (success && mScanTimeout > 0) {
            // For example, a timeout of 10000 posts a stop 10 s after a successful start; after a
            // failed start no stop is armed.
            mMainHandler.postDelayed(mStopScanRunnable, mScanTimeout);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onScanStarted(success);
            }
        });
    }

    /**
     * When the timeout elapses, ends the scan through BleMgr.stopSearch rather than stopping the
     * adapter directly.
     */
    private Runnable mStopScanRunnable = new Runnable() {
        @Override
        public void run() {
            mBleMgr.stopSearch();
        }
    };

    /**
     * 通知停止扫描
     */
    public final void notifyScanStopped() {
        // Drops queued result messages and main-thread posts, so no onScanning callback arrives
        // after this point; onScanStop is posted afterwards, so the clearing does not remove it.
        removeHandlerMsg();
        // After quit, the worker looper handles no further messages.
        mHandlerThread.quit();
        // 先把延迟执行停止蓝牙搜索的请求移除，然后再直接触发停止扫描
        mMainHandler.removeCallbacks(mStopScanRunnable);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onScanStop();
            }
        });
    }

    /**
     * Clears both handlers completely, including the timeout runnable and any pending
     * onScanStarted or onScanning post.
     */
    public final void removeHandlerMsg() {
        mMainHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
    }

    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(List<BleDevice> bleDevice);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanStop();

    /**
     * 验证特定的蓝牙信息
     */
    private boolean checkDevice(BluetoothDevice device, byte[] scanRecord) {
        // Rejects a device with an empty address, or whose platform name is null, empty or the
        // literal text null. This check uses the device name, while deduplication uses the
        // advertised local name.
        if (TextUtils.isEmpty(device.getAddress()) || device.getName() == null || "".equals(device.getName()) || "null".equals(device.getName())) {
            return false;
        }
        if (scanRecord == null) {
            return false;
        }

        String remoteLocalName = ParseLeAdvData.getLocalName(scanRecord);
        // Since a missing local name is stored as null and null matches null, only one nameless
        // match can be accepted per scan.
        boolean isFound = isDeviceFound(remoteLocalName);
        if (isFound) {
            return false;
        }
        String serviceId = ParseLeAdvData.getUUID(scanRecord);
        if (serviceId == null) {
            return false;
        }
        if (!serviceId.equals(WEAR_SERVICE_ID)) {
            return false;
        }

        return true;
    }
}
