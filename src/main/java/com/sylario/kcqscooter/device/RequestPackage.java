/*
 * Builds fixed eight-byte command frames for the scooter. Each frame is head AA CC, a signature
 * byte, two data bytes, a check byte from Utils.exclusive of the first data byte and the
 * signature, a Utils.sumCheck checksum over the first data byte, signature and check byte, and
 * then tail EE. A5 frames carry the setting string as the first data byte and a second byte packed
 * from SettingInfo2 flags. A7 and A8 frames carry two speed values instead. Every builder clears
 * and refills one shared vector, and any SettingInfo2 flag a builder leaves unset keeps its last
 * value.
 */
package com.sylario.kcqscooter.device;

import com.sylario.kcqscooter.entry.SettingInfo2;
import com.sylario.kcqscooter.utils.Utils;
import com.wm.bluetooth.library.utils.KissLog;

import java.util.Vector;

public class RequestPackage {
    private final String TAG = "RequestPackage";
    //头：AA CC
    private byte[] mHead = {(byte) 0xAA, (byte) 0xCC};
    //标志位：
    private byte signature = (byte) 0xA5;
    /**
     * Signature for the first and second gear speed frame built by settingOneTwoSpeed.
     */
    private byte signatureA7 = (byte) 0xA7;
    /**
     * Signature for the third gear and start speed frame built by settingThreeSpeed.
     */
    private byte signatureA8 = (byte) 0xA8;
    //尾：
    private byte mTail = (byte) 0xEE;

    /**
     * Toggle frame: Utils.getSettingData changes the position in settings chosen by headIndex and
     * index to the value Utils.getSetting gives for flag. pedestrianView is not set here, so it
     * keeps whatever the previous builder stored.
     */
    public byte[] getData(String settings, int headIndex, int index, boolean flag, int gear, boolean isView) {
        totalData.clear();
        totalData.add(mHead[0]);
        totalData.add(mHead[1]);
        totalData.add(signature);
        KissLog.e(TAG, "flag = " + flag);

        //设置位
        byte settingData = Utils.getSettingData(settings, headIndex, index, Utils.getSetting(flag));
        totalData.add(settingData);
        settingInfo2.setRecover(false);
        settingInfo2.setDisconnect(false);
        settingInfo2.setThirdGearView(isView);
        // Gear 0 sets the pedestrian bit and gear 3 the third-gear bit; gears 1 and 2 clear both.
        if (gear == 0) {
            settingInfo2.setPedestrian(true);
        } else {
            settingInfo2.setPedestrian(false);
        }
        if (gear == 3) {
            settingInfo2.setThirdGear(true);
        } else {
            settingInfo2.setThirdGear(false);
        }
        byte setting2 = Utils.bitToByte(settingInfo2.toString());
        totalData.add(setting2);
        //标志位取反
        byte checkSignature = Utils.exclusive(settingData, signature);
        totalData.add(checkSignature);
        //校验和
        byte checkData = Utils.sumCheck(new byte[]{settingData, signature, checkSignature});

        totalData.add(checkData);
        //尾
        totalData.add(mTail);


        // Copied out of the shared vector, so the returned array is unaffected when the next call
        // clears it.
        int length = totalData.size();
        byte returnData[] = new byte[length];
        for (int i = 0; i < length; i++) {
            returnData[i] = totalData.get(i);
        }
        return returnData;
    }

    //恢复出厂设置的封包
    public byte[] getRestoreData(String settings, int gear, boolean isView) {
        totalData.clear();
        totalData.add(mHead[0]);
        totalData.add(mHead[1]);
        totalData.add(signature);

        //设置位
        byte settingData = Utils.bitToByte(reverse(settings));
        totalData.add(settingData);
        settingInfo2.setThirdGearView(isView);
        settingInfo2.setThirdGear(gear == 3);
        settingInfo2.setDisconnect(false);
        settingInfo2.setRecover(true);
        settingInfo2.setPedestrian(false);
        settingInfo2.setPedestrianView(false);
        byte setting2 = Utils.bitToByte(settingInfo2.toString());
        totalData.add(setting2);
        //标志位取反
        byte checkSignature = Utils.exclusive(settingData, signature);
        totalData.add(checkSignature);
        //校验和
        byte checkData = Utils.sumCheck(new byte[]{settingData, signature, checkSignature});
        totalData.add(checkData);
        //尾
        totalData.add(mTail);

        int length = totalData.size();
        byte returnData[] = new byte[length];
        for (int i = 0; i < length; i++) {
            returnData[i] = totalData.get(i);
        }
        return returnData;
    }

    /**
     * Forces the first character of the setting string to 1 before reversing, so "0110" becomes
     * "1110" and is passed on as "0111". It also sets the third-gear flag.
     */
    public byte[] getThirdGearData(String setting, boolean isView) {
        totalData.clear();
        totalData.add(mHead[0]);
        totalData.add(mHead[1]);
        totalData.add(signature);
        StringBuffer stringBuffer = new StringBuffer(setting);
        stringBuffer.replace(0, 1, "1");
        //设置位
        byte settingData = Utils.bitToByte(stringBuffer.reverse().toString());
        totalData.add(settingData);

        settingInfo2.setThirdGearView(isView);
        settingInfo2.setThirdGear(true);
        settingInfo2.setDisconnect(false);
        settingInfo2.setRecover(false);
        settingInfo2.setPedestrian(false);
        settingInfo2.setPedestrianView(false);
        byte setting2 = Utils.bitToByte(settingInfo2.toString());
        totalData.add(setting2);
        //标志位取反
        byte checkSignature = Utils.exclusive(settingData, signature);
        totalData.add(checkSignature);
        //校验和
        byte checkData = Utils.sumCheck(new byte[]{settingData, signature, checkSignature});
        totalData.add(checkData);
        //尾
        totalData.add(mTail);


        int length = totalData.size();
        byte returnData[] = new byte[length];
        for (int i = 0; i < length; i++) {
            returnData[i] = totalData.get(i);
        }
        return returnData;
    }

    //包
    public byte[] pedestrian(String settings, boolean flag, boolean isView) {
        totalData.clear();
        totalData.add(mHead[0]);
        totalData.add(mHead[1]);
        totalData.add(signature);


        byte settingData = Utils.bitToByte(reverse(settings));
        totalData.add(settingData);
        settingInfo2.setPedestrian(flag);
        settingInfo2.setPedestrianView(isView);
        settingInfo2.setThirdGearView(false);
        settingInfo2.setThirdGear(false);
        settingInfo2.setDisconnect(false);
        settingInfo2.setRecover(false);
        byte setting2 = Utils.bitToByte(settingInfo2.toString());
        totalData.add(setting2);
        //标志位
        byte checkSignature = Utils.exclusive(settingData, signature);
        totalData.add(checkSignature);
        //校验和
        byte checkData = Utils.sumCheck(new byte[]{settingData, signature, checkSignature});
        totalData.add(checkData);
        //尾
        totalData.add(mTail);


        int length = totalData.size();
        byte returnData[] = new byte[length];
        for (int i = 0; i < length; i++) {
            returnData[i] = totalData.get(i);
        }
        return returnData;
    }

    /*
     * 设置一二档
     * */
    public byte[] settingOneTwoSpeed(int one, int two) {
        totalData.clear();
        totalData.add(mHead[0]);
        totalData.add(mHead[1]);
        totalData.add(signatureA7);

        //数据位
        byte oneData = Utils.hexToByte(Utils.intToHex(one));
        totalData.add(oneData);
        byte twoData = Utils.hexToByte(Utils.intToHex(two));
        totalData.add(twoData);
        //标志位
        byte checkSignature = Utils.exclusive(oneData, signatureA7);
        totalData.add(checkSignature);
        //校验和
        byte checkData = Utils.sumCheck(new byte[]{oneData, signatureA7, checkSignature});
        totalData.add(checkData);
        //尾
        totalData.add(mTail);


        int length = totalData.size();
        byte returnData[] = new byte[length];
        for (int i = 0; i < length; i++) {
            returnData[i] = totalData.get(i);
        }
        return returnData;
    }

    /*
     *
     * 设置三档档位
     * */
    public byte[] settingThreeSpeed(int threeSpeed, int startSpeed) {
        totalData.clear();
        totalData.add(mHead[0]);
        totalData.add(mHead[1]);
        totalData.add(signatureA8);

        //数据位
        byte oneData = Utils.hexToByte(Utils.intToHex(threeSpeed));
        totalData.add(oneData);
        byte twoData = Utils.hexToByte(Utils.intToHex(startSpeed));
        totalData.add(twoData);
        //标志位
        byte checkSignature = Utils.exclusive(oneData, signatureA8);
        totalData.add(checkSignature);
        //校验和
        byte checkData = Utils.sumCheck(new byte[]{oneData, signatureA8, checkSignature});
        totalData.add(checkData);
        //尾
        totalData.add(mTail);


        int length = totalData.size();
        byte returnData[] = new byte[length];
        for (int i = 0; i < length; i++) {
            returnData[i] = totalData.get(i);
        }
        return returnData;
    }

    /**
     * Like getRestoreData, but with disconnect set and recover cleared.
     */
    public byte[] disconnect(String settings, int gear, boolean isView) {
        totalData.clear();
        totalData.add(mHead[0]);
        totalData.add(mHead[1]);
        totalData.add(signature);


        byte settingData = Utils.bitToByte(reverse(settings));
        totalData.add(settingData);
        settingInfo2.setThirdGearView(isView);
        settingInfo2.setThirdGear(gear == 3);
        settingInfo2.setDisconnect(true);
        settingInfo2.setRecover(false);
        settingInfo2.setPedestrian(false);
        settingInfo2.setPedestrianView(false);
        byte setting2 = Utils.bitToByte(settingInfo2.toString());
        totalData.add(setting2);
        //标志位
        byte checkSignature = Utils.exclusive(settingData, signature);
        totalData.add(checkSignature);
        //校验和
        byte checkData = Utils.sumCheck(new byte[]{settingData, signature, checkSignature});
        totalData.add(checkData);
        //尾
        totalData.add(mTail);

        int length = totalData.size();
        byte returnData[] = new byte[length];
        for (int i = 0; i < length; i++) {
            returnData[i] = totalData.get(i);
        }
        return returnData;
    }

    //反转
    private String reverse(String s) {
        StringBuffer stringBuffer = new StringBuffer(s);
        return stringBuffer.reverse().toString();
    }

    /**
     * Scratch buffer shared by every builder; each one clears it first, so only one frame is built
     * at a time.
     */
    private Vector<Byte> totalData = new Vector<>();
    /**
     * Its flags persist across calls, and each builder overwrites only the ones it sets.
     */
    private SettingInfo2 settingInfo2 = new SettingInfo2();
}
