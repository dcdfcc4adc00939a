/*
 * Holds seven setting flags and one integer, and builds an ordered string from the flags in
 * toString. Each flag adds one piece from Utils.getSetting, in a fixed order, and a literal "0"
 * closes the string. The order of the appends decides each flag's position, so it must not be
 * changed casually.
 */
package com.sylario.kcqscooter.entry;

import com.sylario.kcqscooter.utils.Utils;

public class SettingInfo {
    private boolean gear;
    private boolean steadyCruise;
    private boolean startMode;
    private boolean headlight;
    private boolean taillight;
    private boolean unit;
    private boolean lockCar;
    /**
     * gears has no place in toString, so changing it leaves that string unchanged.
     */
    private int gears;

    public boolean isGear() {
        return gear;
    }

    public void setGear(boolean gear) {
        this.gear = gear;
    }

    public boolean isSteadyCruise() {
        return steadyCruise;
    }

    public void setSteadyCruise(boolean steadyCruise) {
        this.steadyCruise = steadyCruise;
    }

    public boolean isStartMode() {
        return startMode;
    }

    public void setStartMode(boolean startMode) {
        this.startMode = startMode;
    }

    public boolean isHeadlight() {
        return headlight;
    }

    public void setHeadlight(boolean headlight) {
        this.headlight = headlight;
    }

    public boolean isTaillight() {
        return taillight;
    }

    public void setTaillight(boolean taillight) {
        this.taillight = taillight;
    }

    public boolean isUnit() {
        return unit;
    }

    public void setUnit(boolean unit) {
        this.unit = unit;
    }

    public boolean isLockCar() {
        return lockCar;
    }

    public void setLockCar(boolean lockCar) {
        this.lockCar = lockCar;
    }

    public int getGears() {
        return gears;
    }

    public void setGears(int gears) {
        this.gears = gears;
    }

    @Override
    public String toString() {
        StringBuilder string = new StringBuilder();
        // gear is negated before conversion, so gear=true yields what a false flag yields in the
        // other positions, and gear=false yields what a true one yields.
        string.append(Utils.getSetting(!gear));// 0
        string.append(Utils.getSetting(steadyCruise));// 1
        string.append(Utils.getSetting(startMode));//2 启动模式
        string.append(Utils.getSetting(headlight));// 3
        string.append(Utils.getSetting(taillight));//尾灯
        string.append(Utils.getSetting(unit));//单位
        // lockCar takes the seventh piece, just before the trailing "0".
        string.append(Utils.getSetting(lockCar));
        // A fixed "0" fills the last position whatever the flags are.
        string.append("0");
        return string.toString();
    }
}
