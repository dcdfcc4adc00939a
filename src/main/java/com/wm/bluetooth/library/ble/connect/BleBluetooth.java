/*
 * Runs a single BLE GATT connection on Android and reports results through a BluetoothListener.
 * initialize obtains the adapter, and connect opens the GATT link and then blocks its caller until
 * notifications are switched on, a disconnect arrives or the timeout passes. The GATT callback
 * runs on a stack thread. It talks to the blocked connect and to the packet writer only through
 * the shared fields mIsConnecting, mIsService, mIsWrite and mConnectionState. Once connected, the
 * callback discovers services, subscribes to the notify characteristic, and forwards
 * notifications, certain characteristic reads and disconnects to the listener. initialize and
 * setListener must both be called before connect.
 */
package com.wm.bluetooth.library.ble.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.wm.bluetooth.library.Constants.ErroConstants;
import com.wm.bluetooth.library.Constants.UUIDConstant;
import com.wm.bluetooth.library.callback.BluetoothWriteCallback;
import com.wm.bluetooth.library.listener.BluetoothListener;
import com.wm.bluetooth.library.utils.BleUtils;
import com.wm.bluetooth.library.utils.KissLog;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.UUID;

/**
 * title：bluetooth ble connect
 */
public class BleBluetooth {
    private static final String TAG = "BleBluetooth";
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    /**
     * connect sets this to -1, which matches none of the three states, while it waits. Only
     * connect's success path sets STATE_CONNECTED.
     */
    private int mConnectionState = STATE_DISCONNECTED;
    /**
     * Set to true by every connection-state callback, whatever the new state.
     */
    private boolean mIsConnecting = false;
    /**
     * Volatile because the GATT callback thread sets it while the writer thread polls it.
     */
    private volatile boolean mIsWrite = false;
    /**
     * A 10 KiB buffer that is only zeroed here, by emptyData.
     */
    private byte[] mTotalData = new byte[10 * 1024];
    private Context mContext;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothListener mListener;
    private BluetoothDevice device;
    private final int CONNECT_TIMEOUT = 10000;


    public void setListener(BluetoothListener listener) {
        mListener = listener;
    }

    /**
     * Masks the byte to 0..255, pads to two digits and upper-cases the result. For example, -1
     * gives "FF" and 10 gives "0A".
     */
    public static String byteToHex(byte bData) {
        String strHex = Integer.toHexString(bData & 0xFF);
        if (strHex.length() < 2) {
            strHex = "0" + strHex;
        }
        strHex = strHex.toUpperCase();
        return strHex;
    }


    /**
     * The manager is looked up once and cached, but the adapter is fetched again on each call.
     * Returns false when either one is unavailable, and connect then reports
     * ERRO_PARAMETER_INVALID because the adapter is null.
     */
    public boolean initialize(Context context) {
        mContext = context;
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                KissLog.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            KissLog.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * isNotify sets this when the notification descriptor write is accepted. It is the condition
     * connect uses to decide success.
     */
    private boolean mIsService = false;
    /**
     * The last address passed to connect. The disconnect callback resets it to "".
     */
    private String mAddress = "";
    // first 16 bytes of the last notification, used to drop repeated notifications
    private byte[] last_data = new byte[16];

    /**
     * Blocks the calling thread. It waits 500 ms at the start, then polls for up to timeout ms,
     * then waits 100 ms more before reporting success. The outcome arrives only through
     * mListener.onConnect.
     */
    public void connect(final String address, int timeout) {
        KissLog.e(TAG, "connect--->");
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // With no listener, no result can be reported, so the call does nothing at all.
        if (mListener == null) {
            return;
        }
        if (mBluetoothAdapter == null || address == null) {
            KissLog.e(TAG, "BluetoothAdapter not initialized or unspecified address.");
            mListener.onConnect(ErroConstants.ERRO_PARAMETER_INVALID);
            return;
        }

        // Clears the flags from any earlier connection, so that stale values cannot satisfy the
        // wait loop below.
        mAddress = address;
        mIsConnecting = false;
        mIsService = false;
        emptyData();

        device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            KissLog.e(TAG, "Device not found.  Unable to connect.");
            mListener.onConnect(ErroConstants.ERRO_BLE_CONNECTION_FAIL);
            return;
        }

        // Releases the previous GATT client so that only one is held at a time.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }

        // connectGatt runs on its own thread and assigns mBluetoothGatt there. The field is
        // therefore set asynchronously with respect to the loop below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
            }
        }).start();
        KissLog.e(TAG, "Trying to create a new connection.");
        mConnectionState = -1;

        // Polls every 10 ms. With a timeout of 10000 the loop runs for up to 10 s. It exits early
        // when the disconnect callback sets STATE_DISCONNECTED, or when a state callback has
        // arrived and the descriptor write was accepted.
        long sysTime = System.currentTimeMillis();
        long deadline = sysTime + timeout;
        int checkInterval = 10;
        while (deadline > sysTime && mConnectionState != STATE_DISCONNECTED) {
            if (mIsConnecting && mIsService) {
                KissLog.e(TAG, "mIsConnecting = " + mIsConnecting + "----mIsService = " + mIsService);
                break;
            } else {
                try {
                    Thread.sleep(checkInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sysTime = System.currentTimeMillis();
            }
        }

        // Success depends on mIsService alone. If the loop timed out or a disconnect came before
        // the descriptor write, the listener receives ERRO_BLE_CONNECTION_FAIL.
        if (!mIsService) {
            mListener.onConnect(ErroConstants.ERRO_BLE_CONNECTION_FAIL);
        } else {
            // isConnect returns true only from this point on.
            mConnectionState = STATE_CONNECTED;
            if (mListener != null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mListener.onConnect(0);
            }
        }

    }


    /**
     * Marks the link disconnected at once. The GATT object itself is closed later, when the
     * disconnect callback calls close.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            KissLog.e(TAG, "BluetoothAdapter not initialized");
            return;
        }
        KissLog.e(TAG, "mBluetoothGatt disconnect");
        mBluetoothGatt.disconnect();
        mConnectionState = STATE_DISCONNECTED;
    }


    /**
     * Nulling the field makes later calls to disconnect and readCharacteristic return early, and
     * lets connect skip its own close.
     */
    public void close() {

        if (mBluetoothGatt == null) {
            return;
        }
        KissLog.e(TAG, "mBluetoothGatt closed");
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            KissLog.e(TAG, "BluetoothAdapter not initialized");
            return;
        }

        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Called from onServicesDiscovered. It finds the service by scanning the discovered list,
     * enables local notification on the characteristic, then writes the client configuration
     * descriptor. It pauses 500 ms twice along the way. The returned flag is the
     * setCharacteristicNotification result, not the descriptor write result.
     */
    public boolean isNotify(UUID service_UUID, UUID COMMUNICATION_UUID, boolean enabled) {

        try {
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BluetoothGattService gattService = null;
        for (BluetoothGattService service : mBluetoothGatt.getServices()) {
            if (service.getUuid().equals(service_UUID)) {
                gattService = service;
                break;
            }
        }

        if (gattService == null) {
            KissLog.e(TAG, "bluetooth service is null");
            return false;
        }


        BluetoothGattCharacteristic ch = gattService.getCharacteristic(COMMUNICATION_UUID);

        try {
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean flag = mBluetoothGatt.setCharacteristicNotification(ch, enabled);

        // The client configuration descriptor (0x2902) is written with the enable-notification value.
        for (BluetoothGattDescriptor dp : ch.getDescriptors()) {
            if (UUIDConstant.DESCRIPTOR.equals(dp.getUuid())) {
                dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // connect() waits on this flag: it is set when that write was accepted.
                mIsService = mBluetoothGatt.writeDescriptor(dp);
            }
        }

        return flag;
    }

    /**
     * Called at the start of connect. Zeroing last_data keeps the first notification of the new
     * link from being compared against data from the previous one.
     */
    private void emptyData() {
        Arrays.fill(mTotalData, (byte) 0);
        Arrays.fill(last_data, (byte) 0);
    }

    /**
     * These callbacks run on a Bluetooth stack thread, not on the thread blocked in connect.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt
                                                    gatt, int status, int newState) {
            KissLog.e(TAG, "onConnectionStateChange status = " + status);
            // Service discovery starts 50 ms after the link comes up. Its result arrives in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                KissLog.e(TAG, "Connected to GATT server.");
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                KissLog.e(TAG, "Attempting to start service discovery:" +
                        mBluetoothGatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The listener is told about a disconnect, and the GATT is closed, every time this
                // state arrives. That includes a disconnect that happens while connect is still
                // waiting.
                mConnectionState = STATE_DISCONNECTED;
                KissLog.e(TAG, "Disconnected from GATT server.");
                mAddress = "";
                mListener.onDisconnect();
                close();
            } else {
                KissLog.e(TAG, "Attempting to start service newState:" + newState);
            }
            // Because this runs on every state change, mIsConnecting alone does not mean the link
            // is up. connect also needs mIsService.
            mIsConnecting = true;
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt
                                                 gatt, int status) {
            // Only a successful discovery leads to subscribing. Otherwise mIsService stays false,
            // and connect reports failure after its timeout.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                KissLog.e(TAG, "service 被发现");
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                isNotify(UUIDConstant.SERVICE_UUID, UUIDConstant.NOTIFY, true);
            } else {
                KissLog.e(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt
                                                 gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {

                KissLog.e(TAG, "onCharacteristicRead---> " + characteristic.getUuid().toString());
                byte[] data = characteristic.getValue();
                if (data != null) {
                    KissLog.printHex(TAG, data, 0, data.length);
                }

                if (characteristic.getUuid().equals(UUIDConstant
                        .WRITE_AND_READ_PWD_STATUS)) {
                    // The status is true only when the first byte is 0x01. A null or empty value
                    // reports false.
                    if (data != null && data.length > 0 && data[0] == 0x01) {
                        mListener.onPwdStatus(true);
                    } else {
                        mListener.onPwdStatus(false);
                    }
                } else if (characteristic.getUuid().equals(UUIDConstant.WRITE_AND_READ_PWD)) {
                    try {
                        // The password bytes are decoded as GBK text. If the encoding is
                        // unsupported, nothing is reported.
                        String pwd = new String(data, "GBK");
                        KissLog.e(TAG, "pwd received");
                        mListener.onConnectPwd(pwd);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (characteristic.getUuid().equals(UUIDConstant.SYSTEM_ID)) {
                    // A 16-character hex string gives characters 0–5 joined with characters 10–15,
                    // a 12-character serial. Strings shorter than 6 characters are ignored.
                    String temp = BleUtils.bytesToHexString(data);
                    if (temp == null || temp.length() < 6) {
                        return;
                    }
                    String front = temp.substring(0, 6);
                    String back = temp.substring(temp.length() - 6, temp.length());
                    String serial_number = front + back;
                    mListener.onSerialNumber(serial_number);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt
                                                  gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            KissLog.e(TAG, "onCharacteristicWrite ---> status " + status);
            // Only a successful status sets the flag. After a failed status, the packet writer
            // keeps waiting until its one-second deadline.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mIsWrite = true;
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt
                                                    gatt, BluetoothGattCharacteristic characteristic) {
            // Compares the first 16 bytes of the value, with shorter values zero-padded, against
            // the last forwarded value. If two notifications share their first 16 bytes, the
            // second is dropped even when the rest differs. last_data is updated only after the
            // listener has been called.
            byte[] check_data = characteristic.getValue();
            if (check_data == null) {
                return;
            }
            byte[] temp = new byte[16];
            System.arraycopy(check_data, 0, temp, 0, Math.min(check_data.length, temp.length));
            if (Arrays.equals(temp, last_data)) {
                return;
            }
            KissLog.e(TAG, "onCharacteristicChanged--->");

            mListener.onNotifyData(characteristic.getUuid().toString(), check_data);
            System.arraycopy(temp, 0, last_data, 0, last_data.length);

        }
    };


    /**
     * Runs on a new thread and issues one write through the single-buffer writeValue, without
     * waiting for the write callback. Exceptions, for example when there is no GATT or the service
     * is missing, are printed and not reported to the caller.
     */
    public void write(final UUID characteristic, final byte[] bWrite) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BluetoothGattService gattService = mBluetoothGatt.getService(UUIDConstant
                            .SERVICE_UUID);
                    BluetoothGattCharacteristic mCharacteristic = gattService.getCharacteristic
                            (characteristic);
                    if (bWrite != null) {
                        KissLog.e(TAG, "write--->");
                        KissLog.printHex(TAG, bWrite, 0, bWrite.length);
                    }
                    writeValue(mCharacteristic, bWrite);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * The value is not returned here. It arrives later in onCharacteristicRead, which handles only
     * the password, password-status and system-id characteristics.
     */
    public void read(UUID serviceUUID, UUID characteristicUUID) throws InterruptedException {
        BluetoothGattService gattService = mBluetoothGatt.getService(serviceUUID);
        BluetoothGattCharacteristic mCharacteristic = gattService
                .getCharacteristic(characteristicUUID);
        mBluetoothGatt.readCharacteristic(mCharacteristic);
    }

    /**
     * True from connect's success until disconnect or the disconnect callback resets the state.
     */
    public boolean isConnect() {
        return mConnectionState == STATE_CONNECTED;
    }

    public String getConnectAddress() {
        return mAddress;
    }

    public void setConnectAddress(String address) {
        this.mAddress = address;
    }

    private void showMessage(String message) {
        KissLog.e(TAG, message);
    }


    /**
     * Sets the value and then issues the write. It returns false if the stack refuses the write,
     * and otherwise returns the setValue result.
     */
    public boolean writeValue(BluetoothGattCharacteristic
                                      characteristic, byte[] data) {
        boolean flag = characteristic.setValue(data);
        if (!mBluetoothGatt.writeCharacteristic(characteristic)) {
            return false;
        }
        return flag;
    }

    /**
     * Writes the packets one after another, each once the previous one's write callback came, and
     * stops at the first failure. It reports -6 when setValue fails and -7 when writeCharacteristic
     * fails or a packet's write is not confirmed within a second.
     */
    public void writeValue(BluetoothGattCharacteristic
                                   characteristic, byte[] data, boolean loop, BluetoothWriteCallback mCallback) {
        // Stays true only if every packet was both set and confirmed. An empty payload gives zero
        // packets, so onSuccess is called without any write.
        boolean writeSuc = true;
        // split the data into 20-byte packets
        byte[][] temp = new byte[(data.length + 19) / 20][20];
        // Every packet is 20 bytes with the tail zero-filled. A 45-byte payload gives 20, 20,
        // then 5 data bytes plus 15 zeros; a 40-byte payload gives two packets.
        for (int i = 0; i < temp.length; i++) {
            for (int j = 0; j < 20; j++) {
                int pos = i * 20 + j;
                if (pos >= data.length) {
                    break;
                } else {
                    temp[i][j] = data[pos];
                }
            }
        }


        for (int i = 0; i < temp.length; i++) {
            boolean flag = characteristic.setValue(temp[i]);
            if (!flag) {
                mCallback.onFail(ErroConstants.ERRO_WRITE_SET_VALUE_FAIL);
                writeSuc = false;
                break;
            }
            // Cleared before each write, so that the previous packet's confirmation cannot count
            // for this one.
            mIsWrite = false;
            flag = mBluetoothGatt.writeCharacteristic(characteristic);
            // one write may be pending at a time: wait for its callback before the next packet
            long deadline = System.currentTimeMillis() + 1000;
            // Waits only when the stack accepted the write, checking every 10 ms until
            // onCharacteristicWrite reports success or one second passes.
            while (flag && !mIsWrite && System.currentTimeMillis() < deadline) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // flag false means the stack refused the write. mIsWrite false means no successful
            // callback arrived before the deadline.
            if (!flag || !mIsWrite) {
                mCallback.onFail(ErroConstants.ERRO_WRITE_FAIL);
                writeSuc = false;
                break;
            }

        }
        // onSuccess is called once, after the last packet has been confirmed.
        if (writeSuc) {
            mCallback.onSuccess();
        }

    }
}
