/*
 * Keeps one shared controller that turns scooter setting changes into Bluetooth commands. Callers
 * first supply the setting bit string through setSetting and a gear through setGear, setGears or
 * setThirdGear. Each command then hands that state to the RequestPackage builder and writes the
 * resulting frame to the WRITE characteristic. Toggle commands pass through write, which may
 * rewrite the gear for pedestrian mode first. Name and password changes write raw string bytes to
 * their own characteristics, and the get methods only issue reads.
 */
package com.sylario.kcqscooter.device;

import android.text.TextUtils;

import com.sylario.kcqscooter.constant.CacheData;
import com.wm.bluetooth.library.Constants.UUIDConstant;
import com.wm.bluetooth.library.ble.BleMgr;
import com.wm.bluetooth.library.ble.connect.BleBluetooth;
import com.wm.bluetooth.library.utils.KissLog;

/**
 * 给底层写指令
 */
public class DeviceMgr {
    private final String TAG = "DeviceMgr";

    /**
     * Static and replaced on every getInstance call, so every command writes through whichever
     * BleMgr was passed most recently.
     */
    private static BleMgr mBle;
    private boolean isThirdGearView;  //第三挡开还是关
    private boolean isPedestrainView; //人行挡是开还是关

    private RequestPackage requestPackage = new RequestPackage();

    /**
     * Setting bit string sent with most frames; while it is null or empty, write and the other
     * commands that check it return without sending anything.
     */
    private String setting;
    private int gear;

    public static final DeviceMgr getInstance(BleMgr ble) {
        mBle = ble;
        return DeviceMgrHolder.INSTANCE;
    }

    private static class DeviceMgrHolder {
        private static final DeviceMgr INSTANCE = new DeviceMgr();
    }


    private DeviceMgr() {

    }

    public void setThirdGearView(boolean thirdGearView) {
        isThirdGearView = thirdGearView;
    }

    public void setPedestrainView(boolean pedestrainView) {
        isPedestrainView = pedestrainView;
    }

    public boolean isPedestrainView() {
        return isPedestrainView;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

    public void setGears(int gears) {
        this.gear = gears;
    }

    /**
     * Shared path for the on/off toggles: headIndex and index pick the position that
     * RequestPackage.getData changes in the setting string, and the current gear and third-gear
     * view go into the second data byte.
     */
    private void write(int headIndex, int index, boolean value) {
        if (TextUtils.isEmpty(setting)) {
            return;
        }
        // In pedestrian view the gear field is rewritten and kept. With pedBit2 set it becomes 0,
        // so the frame carries the pedestrian bit. Otherwise 2 becomes 1 and 3 stays 3; for
        // example, after setGear(false) the gear goes from 2 to 1.
        if (isPedestrainView) {
            if (CacheData.shared().pedestriainInfo.isPedBit2()) {
                gear = 0;
            } else {
                if (gear != 3) {
                    gear = 1;
                }
            }
        }
        byte[] data = requestPackage.getData(setting, headIndex, index, value, gear, isThirdGearView);
        // A null frame is only logged; the write below still runs with it.
        if (data == null) {
            KissLog.e(TAG, "write data == null,setting = " + setting);
        }
        mBle.write(UUIDConstant.WRITE, data);
    }

    /**
     * true maps to gear 1 and false to gear 2, and the bit at index 1 is written as the inverse of
     * the argument.
     */
    public void setGear(boolean gear) {
        KissLog.e(TAG, "档位设置：" + gear);
        this.gear = gear ? 1 : 2;
        write(0, 1, !gear);
    }

    public void setThirdGear() {
        if (TextUtils.isEmpty(setting)) {
            return;
        }
        // Logs the gear before it is replaced by 3.
        KissLog.e(TAG, "档位设置：" + gear);
        this.gear = 3;
        byte[] data = requestPackage.getThirdGearData(setting, isThirdGearView);
        mBle.write(UUIDConstant.WRITE, data);
    }

    //人行挡
    public void setPedestrain(boolean pedestrain) {
        if (TextUtils.isEmpty(setting)) {
            return;
        }
        // The gear field is neither read nor changed here.
        byte[] data = requestPackage.pedestrian(setting, pedestrain, isPedestrainView);
        KissLog.e(TAG, "人行挡--->:" + bytesToHex(data));
        mBle.write(UUIDConstant.WRITE, data);
    }

    /*
     * 设置一二档
     * */
    public void setOneTwoSpeed(int oneSpeed, int twoSpeed) {
        // No setting check, so this can be sent before setSetting is called; the same holds for
        // setThreeSpeed.
        byte[] data = requestPackage.settingOneTwoSpeed(oneSpeed, twoSpeed);
        KissLog.e(TAG, "一二档--->:" + bytesToHex(data));
        mBle.write(UUIDConstant.WRITE, data);
    }

    /*
     *
     * 设置三档档位
     * */
    public void setThreeSpeed(int threeSpeed, int startSpeed) {
        byte[] data = requestPackage.settingThreeSpeed(threeSpeed, startSpeed);
        KissLog.e(TAG, "三档--->:" + bytesToHex(data));
        mBle.write(UUIDConstant.WRITE, data);
    }

    //查看字节流 进行进制转换
    public static String bytesToHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                sb.append(BleBluetooth.byteToHex(bytes[i]));
            }
        }
        return sb.toString();
    }

    //定速巡航
    public void setSteadyCruise(boolean steadyCruise) {
        KissLog.e(TAG, "定速巡航：" + steadyCruise);
        // Each toggle passes a headIndex and index one apart, from (0, 1) for gear up to (7, 8)
        // for shutdown.
        write(1, 2, steadyCruise);
    }

    //启动模式
    public void setStartMode(boolean startMode) {
        KissLog.e(TAG, "启动模式：" + startMode);
        write(2, 3, startMode);
    }

    //前灯设置
    public void setHeadlight(boolean headlight) {
        KissLog.e(TAG, "前灯设置：" + headlight);
        write(3, 4, headlight);
    }

    //后灯设置
    public void setTaillight(boolean taillight) {
        KissLog.e(TAG, "后灯设置：" + taillight);
        write(4, 5, taillight);
    }

    //单位设置
    public void setUnit(boolean unit) {
        KissLog.e(TAG, "单位设置：" + unit);
        write(5, 6, unit);
    }

    //锁车设置
    public void setLockCar(boolean isLockCar) {
        KissLog.e(TAG, "锁车设置：" + isLockCar);
        write(6, 7, isLockCar);
    }

    /*
     * 蓝牙名称修改
     * */
    public void setBleName(String newName) {
        KissLog.e(TAG, "设置蓝牙名称：" + newName);
        if (TextUtils.isEmpty(setting)) {
            return;
        }
        // String.getBytes uses the platform default charset; setting is checked here but not sent.
        mBle.write(UUIDConstant.BLE_NAME_MODIFY, newName.getBytes());
    }

    /*
     * 密码状态和密码设置
     * */

    public void setPwd(String pwd, boolean status) {
        KissLog.e(TAG, "设置密码连接状态：" + status);
        if (TextUtils.isEmpty(setting)) {
            return;
        }
        mBle.write(UUIDConstant.WRITE_AND_READ_PWD_STATUS, new byte[]{status ? (byte) 0x01 : (byte) 0x00});
        try {
            // The 200 ms sleep between the status write and the password write blocks the calling
            // thread; an interruption is only printed, and the password is written anyway.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mBle.write(UUIDConstant.WRITE_AND_READ_PWD, pwd.getBytes());
    }

    //恢复出厂设置
    public void restoreFactory() {
        if (TextUtils.isEmpty(setting)) {
            return;
        }
        KissLog.e(TAG, "恢复出厂设置：");
        // Passes the current gear so the reset frame keeps the third-gear bit when gear is 3.
        byte[] data = requestPackage.getRestoreData(setting, gear, isThirdGearView);
        mBle.write(UUIDConstant.WRITE, data);
    }

    //关机
    public void closeDevice(boolean closeDevice) {
        if (TextUtils.isEmpty(setting)) {
            return;
        }
        KissLog.e(TAG, "关机");
        write(7, 8, closeDevice);
    }

    // 获取系列号
    public void getSerialNumber() {
        KissLog.e(TAG, "获取设备序列号");
        // Reads need no setting string, and the read value is not returned by this method.
        mBle.read(UUIDConstant.SERVICE_DEVICE_INFOMATION, UUIDConstant.SYSTEM_ID);
    }

    // 获取连接密码状态
    public void getConnectPwdStatus() {
        KissLog.e(TAG, "获取连接密码状态");
        mBle.read(UUIDConstant.SERVICE_UUID, UUIDConstant.WRITE_AND_READ_PWD_STATUS);
    }

    // 获取连接密码的方法
    public void getConnectPwd() {
        KissLog.e(TAG, "获取连接密码");
        mBle.read(UUIDConstant.SERVICE_UUID, UUIDConstant.WRITE_AND_READ_PWD);
    }

    // 主动断开连接
    public void disConnect() {
        if (TextUtils.isEmpty(setting)) {
            return;
        }
        KissLog.e(TAG, "断开连接");
        // Same frame as restoreFactory except that the disconnect flag is set instead of the
        // recover flag.
        byte[] data = requestPackage.disconnect(setting, gear, isThirdGearView);
        if (data == null) {
            KissLog.e("TAG", "disConnect write data == null,setting = " + setting);
        }
        mBle.write(UUIDConstant.WRITE, data);
    }
}
