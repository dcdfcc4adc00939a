/*
 * Mutable holder for one snapshot of scooter state: four on/off flags, five integer readings and
 * three nested objects for faults and two groups of settings. Nothing here checks ranges or
 * converts units, so every int comes back exactly as it was set. Until a setter runs, flags read
 * false, numbers read 0 and the nested objects read null.
 */
package com.sylario.kcqscooter.entry;

public class DeviceInfo {
    /**
     * This flag is a separate field from the one of the same name in SettingInfo2, and setting one
     * does not change the other.
     */
    private boolean isThirdGear;
    private boolean isCruise;
    private boolean isDrive;
    private boolean isAutoDown;
    private int speed;
    private int totalMileage;
    private int currentMileage;
    private int cyclingTime;
    private int electricity;
    /**
     * These three start as null, so a call such as getFaultInfo().isHallFault() throws until
     * setFaultInfo has been given an object.
     */
    private FaultInfo faultInfo;
    private SettingInfo settingInfo;
    private SettingInfo2 settingInfo2;

    public boolean isThirdGear() {
        return isThirdGear;
    }

    public void setThirdGear(boolean thirdGear) {
        isThirdGear = thirdGear;
    }

    public boolean isCruise() {
        return isCruise;
    }

    public void setCruise(boolean cruise) {
        isCruise = cruise;
    }

    public boolean isDrive() {
        return isDrive;
    }

    public void setDrive(boolean drive) {
        isDrive = drive;
    }

    public boolean isAutoDown() {
        return isAutoDown;
    }

    public void setAutoDown(boolean autoDown) {
        isAutoDown = autoDown;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getTotalMileage() {
        return totalMileage;
    }

    public void setTotalMileage(int totalMileage) {
        this.totalMileage = totalMileage;
    }

    public int getCurrentMileage() {
        return currentMileage;
    }

    public void setCurrentMileage(int currentMileage) {
        this.currentMileage = currentMileage;
    }

    public int getElectricity() {
        return electricity;
    }

    public void setElectricity(int electricity) {
        this.electricity = electricity;
    }

    public FaultInfo getFaultInfo() {
        return faultInfo;
    }

    /**
     * Only the reference is stored, so later changes to the passed FaultInfo show up through this
     * holder too.
     */
    public void setFaultInfo(FaultInfo faultInfo) {
        this.faultInfo = faultInfo;
    }

    public SettingInfo getSettingInfo() {
        return settingInfo;
    }

    public void setSettingInfo(SettingInfo settingInfo) {
        this.settingInfo = settingInfo;
    }

    public int getCyclingTime() {
        return cyclingTime;
    }

    public void setCyclingTime(int cyclingTime) {
        this.cyclingTime = cyclingTime;
    }

    public SettingInfo2 getSettingInfo2() {
        return settingInfo2;
    }

    public void setSettingInfo2(SettingInfo2 settingInfo2) {
        this.settingInfo2 = settingInfo2;
    }
}
