/*
 * Base for Bluetooth managers. It obtains the default adapter from the system BluetoothManager
 * service and answers whether an address is among the bonded devices; the remaining IBluetoothMgr
 * operations are left to subclasses.
 */
package com.wm.bluetooth.library.mgr;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public abstract class BluetoothMgr implements IBluetoothMgr {

    private final String TAG = "BluetoothMgr";
    protected BluetoothAdapter mBluetoothAdapter;
    protected Context mContext;

    public BluetoothMgr(Context context) {
        mContext = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            // mBluetoothAdapter stays null when the service lookup returns null.
            mBluetoothAdapter = manager.getAdapter();
        }
    }

    /**
     * 判断是否绑定的设备
     *
     * @param device 设备的mac地址
     * @return 是否绑定
     */
    public boolean isBond(String device) {
        boolean isExit = false;
        Object[] pairedDevices = mBluetoothAdapter.getBondedDevices().toArray();
        for (int i = 0; i < pairedDevices.length; i++) {
            // Exact, case-sensitive comparison against each bonded address that stops at the first
            // match; device must be non-null, or equals cannot be called.
            if (device.equals(((BluetoothDevice) pairedDevices[i]).getAddress())) {
                isExit = true;
                break;
            }
        }
        return isExit;
    }
}
