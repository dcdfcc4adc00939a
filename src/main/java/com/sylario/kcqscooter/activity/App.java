/*
 * Application object that owns the Bluetooth link to the scooter and turns its callbacks into app
 * state and EventBus messages. On start it creates the shared BleMgr and DeviceMgr, registers
 * itself as their listener, and initialises the map, storage, toast, swipe-back and xUtils
 * libraries. After a connect it asks the device for password status, password and serial number;
 * the replies arrive through the listener callbacks. Notify frames are parsed by their second
 * header byte into device, pedestrian or speed info, stored in fields and CacheData, and posted on
 * EventBus. UI work from other threads goes through a main-thread Handler, which also shows the
 * password dialog.
 */
package com.sylario.kcqscooter.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.bravin.btoast.BToast;
import com.sylario.kcqscooter.R;
import com.sylario.kcqscooter.constant.CacheData;
import com.sylario.kcqscooter.constant.MessageTypeConstant;
import com.sylario.kcqscooter.constant.TimeConstant;
import com.sylario.kcqscooter.device.DeviceMgr;
import com.sylario.kcqscooter.dialog.InputDialog;
import com.sylario.kcqscooter.entry.DeviceInfo;
import com.sylario.kcqscooter.entry.FaultInfo;
import com.sylario.kcqscooter.entry.MessageInfo;
import com.sylario.kcqscooter.entry.PedestriainInfo;
import com.sylario.kcqscooter.entry.SettingInfo;
import com.sylario.kcqscooter.entry.SpeedInfo;
import com.sylario.kcqscooter.entry.UserInfo;
import com.sylario.kcqscooter.utils.ActivityManager;
import com.sylario.kcqscooter.utils.MMKVUtils;
import com.sylario.kcqscooter.utils.SPUtils;
import com.sylario.kcqscooter.utils.TipHelp;
import com.sylario.kcqscooter.utils.Utils;
import com.tencent.mmkv.MMKV;
import com.wm.bluetooth.library.ble.BleMgr;
import com.wm.bluetooth.library.ble.bean.BleDevice;
import com.wm.bluetooth.library.ble.connect.BleBluetooth;
import com.wm.bluetooth.library.callback.BluetoothScanCallback;
import com.wm.bluetooth.library.listener.BluetoothListener;
import com.wm.bluetooth.library.utils.KissLog;
import com.wm.bluetooth.library.utils.LogToFile;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

/**
 * Also serves as the global context through the static instance that onCreate sets.
 */
public class App extends Application implements BluetoothListener {

    private static final String TAG = "APP";

    /**
     * Created while the Application is constructed on the main thread, so it runs on the main
     * looper: what 0 shows the connected toast, 1 the disconnected toast and 2 the password
     * dialog. The thread started in onPwdStatus can reach the UI only through this.
     */
    private android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    BToast.success(getApplicationContext())
                            .text(R.string.show_connect_text).show();
                    break;
                case 1:
                    BToast.warning(getApplicationContext())
                            .text(R.string.show_disconnect_text).show();
                    break;
                case 2:
                    showDlg();
                    break;
            }
        }
    };

    /**
     * Stays null until onCreate runs, so getContexts returns null before that.
     */
    private static App instance;
    /**
     * Replaced by a new object each time a 0xAA 0x55 frame is parsed.
     */
    public DeviceInfo deviceInfo;
    public UserInfo userInfo;
    public PedestriainInfo pedInfos;
    public SpeedInfo speedInfo;
    private BleMgr mBle;
    private DeviceMgr mDeviceMgr;

    /**
     * Both bleName and address are reset to empty strings in onDisconnect; address is the device
     * address that scan waits for.
     */
    public String bleName = "";
    public boolean isBleSuccess = false;
    public String address = "";
    /**
     * True from the start of scan until onScanStop, so a second search isn't started meanwhile.
     */
    private boolean isScan = false;
    /**
     * 0 at start, -1 while searching or just connected, 1 once a matching device was found and
     * connect was started; onScanning only connects while it is below 0.
     */
    private int isConnect = 0;
    public boolean isPwdStatus;
    private InputDialog mInputDialog;
    /**
     * Filled by onConnectPwd and compared with what the user types in the password dialog.
     */
    public static String connectPwd = "";
    public static String serialNumber = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so other code can reach the context through getContexts during the rest of
        // start-up.
        instance = this;
        LogToFile.init(this);

        KissLog.e(TAG, "onCreate...");
        mBle = BleMgr.getInstance(App.this);
        mBle.registerListener(this);
        // DeviceMgr is built on the BleMgr, so mBle must exist first.
        mDeviceMgr = DeviceMgr.getInstance(mBle);

        setListener();

        // The stored flag defaults to false, so the map SDK is initialised only after the
        // agreement was saved as true.
        boolean mapPrivacy = (boolean) SPUtils.get(this, "SP_IS_AGREE_MAP", false);
        if (mapPrivacy) {
            SDKInitializer.setAgreePrivacy(this, true);
            SDKInitializer.initialize(this);
            SDKInitializer.setCoordType(CoordType.BD09LL);
            KissLog.d(TAG, "baidu map init...");
        }

        // MMKV must be initialised before MMKVUtils.getInstance uses it.
        MMKV.initialize(this);
        MMKVUtils.getInstance();
        // 全局配置
        BToast.Config.getInstance()
                .setLayoutGravity(2)
                .apply(this);
        BGASwipeBackHelper.init(this, null);

        x.Ext.init(this);
    }

    /**
     * Keeps ActivityManager's current activity equal to the last resumed one; showDlg and the
     * vibration in onNotifyData use it.
     */
    private void setListener() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                //存一个全局的当前activity
                ActivityManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public BleMgr getmBle() {
        return mBle;
    }

    public DeviceMgr getmDeviceMgr() {
        return mDeviceMgr;
    }

    public static Application getContexts() {
        return instance;
    }

    /**
     * 蓝牙链接回调
     *
     * @param code 链接码 0==连接
     */
    @Override
    public void onConnect(int code) {
        Log.i(TAG, "链接码== " + code);
        EventBus.getDefault().post(new MessageInfo(MessageTypeConstant.MESSAGE_TYPE_CONNECT, code));
        // Any code is posted on EventBus first; only 0 counts as a successful connect.
        if (code == 0) {
            isConnect = -1;
            // The three requests are sent in order with 500 ms between them; the values come back
            // through onPwdStatus, onConnectPwd and onSerialNumber.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mDeviceMgr.getConnectPwdStatus();
                        Thread.sleep(500);
                        mDeviceMgr.getConnectPwd();
                        Thread.sleep(500);
                        mDeviceMgr.getSerialNumber();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }).start();

            handler.sendEmptyMessage(0);
        } else {
            // A failed connect clears the stored connect address with an empty string, while
            // onDisconnect uses null.
            mBle.setConnectAddress("");
        }
    }

    /**
     * 蓝牙断开
     */
    @Override
    public void onDisconnect() {
        // Closes a password dialog that is still open, since the link behind it is gone.
        if (mInputDialog != null) {
            mInputDialog.dismiss();
        }
        EventBus.getDefault().post(new MessageInfo(MessageTypeConstant.MESSAGE_TYPE_DISCONNECT, 0));
        mBle.setConnectAddress(null);
        handler.sendEmptyMessage(1);
        bleName = "";
        address = "";
        // Marks the next read after a new connection as the first again.
        CacheData.shared().isFirstRead = true;
    }

    /**
     * Loops forever and calls scan whenever Bluetooth is ready, no search is running and no
     * connect has started.
     */
    class MyThread extends Thread {

        private boolean isShow = false;

        @Override
        public void run() {
            super.run();
            while (true) {
                // isScan and isConnect are set inside scan before searching, so this condition is
                // false until the search stops.
                if (isBleSuccess && !isScan && isConnect != 1) {
                    scan();
                }
            }
        }

        public void setShow(boolean isShow) {
            this.isShow = isShow;
        }

        public boolean isShow() {
            return isShow;
        }
    }

    /**
     * Starts a search for the device whose address equals the address field. The first match with
     * isConnect below 0 stops the search, sets isConnect to 1 so later matches are ignored, and
     * connects on a new thread after 500 ms. onScanStop clears isScan again.
     */
    private void scan() {
        KissLog.e(TAG, "开始搜索");
        isScan = true;
        isConnect = -1;
        mBle.startSearch(new BluetoothScanCallback() {
            @Override
            public void onScanStart(boolean result) {

            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                KissLog.e(TAG, "address = " + bleDevice.getAddress() + "，address = " + address);
                // The address must match exactly, as a string; equals is called on the scanned
                // address, so an empty address field never matches a real device.
                if (bleDevice.getAddress().equals(address) && isConnect < 0) {
                    mBle.stopSearch();
                    isConnect = 1;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mBle.connect(address, TimeConstant.TIME_OUT_CONNECT);
                        }
                    }).start();
                }
            }

            @Override
            public void onScanning(List<BleDevice> list) {
                for (BleDevice device : list) {
                    KissLog.e(TAG, "list = " + device.getAddress());
                }
            }

            @Override
            public void onScanStop() {
                isScan = false;
            }
        });
    }

    @Override
    public void onSerialNumber(String number) {
        KissLog.e(TAG, "onSerialNumber--->number = " + number);
        serialNumber = number;
    }

    @Override
    public void onNotifyData(String characteristicUuid, byte[] data) {
        // Both header bytes are needed before the frame type can be told apart; shorter data is
        // dropped.
        if (data == null || data.length < 2) {
            return;
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        // Each frame type also checks its length before reading: type 0x55 reads up to data[13]
        // and needs 14 bytes, 0x56 reads up to data[8] and needs 9, 0x57 reads up to data[13] and
        // needs 14. Other or shorter frames are ignored.
        if (data[0] == (byte) 0xAA && data[1] == (byte) 0x55 && data.length >= 14) {
            KissLog.e(TAG, "onNotifyData 55data = " + App.bytesToHex(data));
            KissLog.printHex(TAG, data, 0, data.length);
            FaultInfo faultInfo = new FaultInfo();
            SettingInfo settingInfo = new SettingInfo();
            // Speed passes data[3] before data[2], while the mileage pairs below pass their bytes
            // in ascending order.
            deviceInfo.setSpeed(Utils.byteToSpeed(data[3], data[2]));
            deviceInfo.setTotalMileage(Utils.byteToInt(data[4], data[5]));
            deviceInfo.setCurrentMileage(Utils.byteToInt(data[6], data[7]));
            // Masking gives 0 to 255 instead of a negative number: byte 0xC8 becomes 200, not -56.
            deviceInfo.setElectricity(data[8] & 0xFF);
            // The eight characters of this string, from position 0 to 7, set the eight fault flags
            // below.
            String fault = Utils.byteToBit(data[9]);
            KissLog.e(TAG, "fault = " + fault);
            faultInfo.setHallFault(Utils.isTrue(fault.substring(0, 1)));
            faultInfo.setMosFault(Utils.isTrue(fault.substring(1, 2)));
            faultInfo.setBrakeFault(Utils.isTrue(fault.substring(2, 3)));
            faultInfo.setTurnFault(Utils.isTrue(fault.substring(3, 4)));
            faultInfo.setUndervoltageFault(Utils.isTrue(fault.substring(4, 5)));
            faultInfo.setCommFault(Utils.isTrue(fault.substring(5, 6)));
            faultInfo.setOvervoltageFault(Utils.isTrue(fault.substring(6, 7)));
            faultInfo.setZeroFault(Utils.isTrue(fault.substring(7, 8)));
            // Positions 0 to 6 of the state string are read; position 7 is not used.
            String state = Utils.byteToBit(data[10]);
            faultInfo.setBlockFault(Utils.isTrue(state.substring(0, 1)));
            deviceInfo.setCruise(Utils.isTrue(state.substring(1, 2)));
            deviceInfo.setDrive(Utils.isTrue(state.substring(2, 3)));
            faultInfo.setCyclingStatus(Utils.isTrue(state.substring(3, 4)));
            // The cycling flag is also cached globally so it can be read without a DeviceInfo.
            CacheData.shared().isCycling = faultInfo.isCyclingStatus();
            deviceInfo.setAutoDown(Utils.isTrue(state.substring(4, 5)));
            deviceInfo.setThirdGear(Utils.isTrue(state.substring(5, 6)));
            faultInfo.setTemperatureState(Utils.isTrue(state.substring(6, 7)));
            deviceInfo.setFaultInfo(faultInfo);

            // The third-gear flag is passed straight to DeviceMgr as well as kept in deviceInfo.
            mDeviceMgr.setThirdGearView(deviceInfo.isThirdGear());

            String setting = Utils.byteToBit(data[11]);
            KissLog.e(TAG, "setting = " + setting);
            // The gear count comes from the first two characters; when it is 3, the gear flag is
            // forced to false, otherwise it comes from the first character through isTrue2.
            int gears = Utils.getGear(setting.substring(0, 2));
            if (gears == 3) {
                settingInfo.setGear(false);
            } else {
                settingInfo.setGear(Utils.isTrue2(setting.substring(0, 1)));
            }
            mDeviceMgr.setGears(gears);
            settingInfo.setGears(gears);
            settingInfo.setSteadyCruise(Utils.isTrue2(setting.substring(2, 3)));
            settingInfo.setStartMode(Utils.isTrue2(setting.substring(3, 4)));
            settingInfo.setHeadlight(Utils.isTrue2(setting.substring(4, 5)));
            KissLog.e(TAG, "前灯状态：" + settingInfo.isHeadlight());
            settingInfo.setTaillight(Utils.isTrue2(setting.substring(5, 6)));

            settingInfo.setUnit(Utils.isTrue2(setting.substring(6, 7)));
            // Caches the unit flag as 1 or 0 in CacheData for code that doesn't read SettingInfo.
            if (Utils.isTrue2(setting.substring(6, 7))) {
                CacheData.shared().unit = 1;
            } else {
                CacheData.shared().unit = 0;
            }
            settingInfo.setLockCar(Utils.isTrue2(setting.substring(7, 8)));
            deviceInfo.setSettingInfo(settingInfo);
            // DeviceMgr receives the settings as the string from SettingInfo.toString, not as the
            // object.
            mDeviceMgr.setSetting(settingInfo.toString());

            deviceInfo.setCyclingTime(Utils.byteToInt(data[12], data[13]));

            // The field is swapped for the new object only after all its values and sub-objects
            // are set.
            this.deviceInfo = deviceInfo;

            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setMessageType(MessageTypeConstant.MESSAGE_TYPE_DEVICE_INFO);
            messageInfo.setObj(deviceInfo);
            EventBus.getDefault().post(messageInfo);

            // Checked on every 0x55 frame, so each frame with the drive flag set vibrates the
            // current activity for 1000 ms and shows the car-lock warning again.
            if (deviceInfo.isDrive()) {
                TipHelp.Vibrate(ActivityManager.getInstance().getCurrentActivity(), 1000);
                BToast.warning(this)
                        .text(R.string.car_lock).show();
            }
        } else if (data[0] == (byte) 0xAA && data[1] == (byte) 0x56 && data.length >= 9) {
            KissLog.e(TAG, "onNotifyData 56data = " + App.bytesToHex(data));
            PedestriainInfo pedestriainInfo = new PedestriainInfo();
            // Only positions 0 to 2 of this bit string are used; data[3] and data[4] are not read.
            String ped = Utils.byteToBit(data[2]);
            KissLog.e(TAG, "ped = " + ped);
            pedestriainInfo.setPedBit0(Utils.isTrue(ped.substring(0, 1)));
            pedestriainInfo.setPedBit1(Utils.isTrue(ped.substring(1, 2)));
            pedestriainInfo.setPedBit2(Utils.isTrue(ped.substring(2, 3)));
            // Each speed byte is turned into a hex string and back into a decimal number; the same
            // values are also cached in CacheData below.
            pedestriainInfo.setOneSpeed(Utils.hex16To10(Utils.byteToHex(data[5])));
            pedestriainInfo.setTwoSpeed(Utils.hex16To10(Utils.byteToHex(data[6])));
            pedestriainInfo.setThreeSpeed(Utils.hex16To10(Utils.byteToHex(data[7])));
            pedestriainInfo.setStartSpeed(Utils.hex16To10(Utils.byteToHex(data[8])));
            mDeviceMgr.setPedestrainView(Utils.isTrue(ped.substring(0, 1)));

            CacheData.shared().mOneSpeed = Utils.hex16To10(Utils.byteToHex(data[5]));
            CacheData.shared().mTwoSpeed = Utils.hex16To10(Utils.byteToHex(data[6]));
            CacheData.shared().mThreeSpeed = Utils.hex16To10(Utils.byteToHex(data[7]));
            CacheData.shared().mStartSpeed = Utils.hex16To10(Utils.byteToHex(data[8]));

            pedInfos = pedestriainInfo;
            // The object is kept both in pedInfos and in CacheData.
            CacheData.shared().pedestriainInfo = pedestriainInfo;
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setMessageType(MessageTypeConstant.MESSAGE_TYPE_DEVICE_INFO_56);
            messageInfo.setObj(pedestriainInfo);
            EventBus.getDefault().post(messageInfo);
        } else if (data[0] == (byte) 0xAA && data[1] == (byte) 0x57 && data.length >= 14) {
            KissLog.e(TAG, "onNotifyData 57data = " + App.bytesToHex(data));
            SpeedInfo info = new SpeedInfo();
            // Only data[8] to data[13] are read, as three min and max pairs; data[2] to data[7]
            // are skipped.
            info.setOneMinSpeed(Utils.hex16To10(Utils.byteToHex(data[8])));
            info.setOneMaxSpeed(Utils.hex16To10(Utils.byteToHex(data[9])));
            info.setTwoMinSpeed(Utils.hex16To10(Utils.byteToHex(data[10])));
            info.setTwoMaxSpeed(Utils.hex16To10(Utils.byteToHex(data[11])));
            info.setThreeMinSpeed(Utils.hex16To10(Utils.byteToHex(data[12])));
            info.setThreeMaxSpeed(Utils.hex16To10(Utils.byteToHex(data[13])));

            speedInfo = info;
            CacheData.shared().speedInfo = info;

            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setMessageType(MessageTypeConstant.MESSAGE_TYPE_DEVICE_INFO_57);
            messageInfo.setObj(info);
            EventBus.getDefault().post(messageInfo);
        }
    }

    /**
     * Joins the hex text of each byte in order; null or empty input gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                buffer.append(BleBluetooth.byteToHex(bytes[i]));
            }
        }
        return buffer.toString();
    }

    @Override
    public void onPwdStatus(boolean isOpen) {
        KissLog.e(TAG, "onPwdStatus--->isOpen = " + isOpen);
        isPwdStatus = isOpen;
        SPUtils.put(getApplicationContext(), "SP_PWD_STATUS", isPwdStatus);

        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setMessageType(MessageTypeConstant.MESSAGE_TYPE_CONNECT_PWD_STATUS);
        messageInfo.setObj(isOpen);
        EventBus.getDefault().post(messageInfo);

        if (isOpen) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Activity currentActivity = ActivityManager.getInstance().getCurrentActivity();
                    // currentActivity is whatever was last resumed; getClass is called on it
                    // directly.
                    KissLog.e(TAG, "current activity = " + currentActivity.getClass().getSimpleName());
                    if (currentActivity instanceof SearchActivity) {
                        // When the status arrives while SearchActivity is current, the thread
                        // spins until HomeActivity is current, so the dialog opens over
                        // HomeActivity.
                        while (!(ActivityManager.getInstance().getCurrentActivity() instanceof HomeActivity)) {

                        }

                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }
            }).start();
        } else {
            if (mInputDialog != null && mInputDialog.isShowing()) {
                mInputDialog.dismiss();
            }
        }
    }

    /**
     * Does nothing if a dialog is already showing, so repeated status messages open only one
     * dialog. The dialog is attached to the activity resumed last.
     */
    private void showDlg() {
        KissLog.e(TAG, "isPwdStatus = " + isPwdStatus);
        if (mInputDialog != null && mInputDialog.isShowing()) {
            return;
        }
        Activity currentActivity = ActivityManager.getInstance().getCurrentActivity();

        mInputDialog = new InputDialog(currentActivity, R.style.MyDialog, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 1 carries the typed text: a mismatch with connectPwd shows an error toast
                // and keeps the dialog open, a match closes it. what 2 drops the connection
                // through both managers, and onDisconnect then closes the dialog.
                switch (msg.what) {
                    case 1:
                        if (!connectPwd.equals(msg.obj.toString())) {
                            BToast.error(App.this.getApplicationContext())
                                    .text(R.string.check_input_pwd).show();
                        } else {
                            mInputDialog.dismiss();
                        }
                        break;

                    case 2:
                        mDeviceMgr.disConnect();
                        mBle.disconnect();
                        break;
                }
            }
        });
        // With cancel turned off, the back key can't close the dialog; only the right password or
        // a disconnect ends it.
        mInputDialog.setCancelable(false);
        KissLog.e(TAG, "isShowing = " + mInputDialog.isShowing());

        if (!mInputDialog.isShowing()) {
            mInputDialog.show();
        }
    }

    @Override
    public void onConnectPwd(String pwd) {
        KissLog.e(TAG, "onConnectPwd--->pwd received");
        // Kept in the static field that the dialog's handler compares input against.
        connectPwd = pwd;
    }
}
