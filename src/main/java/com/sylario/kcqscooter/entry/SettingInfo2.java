/*
 * Holds six setting flags and turns them into an ordered string in toString, with fixed "0" pieces
 * at the first and fourth positions. The order of the string is not the order of the fields, so
 * the appends in toString define each flag's position.
 */
package com.sylario.kcqscooter.entry;

import com.sylario.kcqscooter.utils.Utils;

public class SettingInfo2 {

    private boolean isPedestrian;
    private boolean isPedestrianView;
    private boolean isThirdGear;
    private boolean isThirdGearView;
    private boolean isDisconnect;
    /**
     * isRecover is only read by toString, where it takes the last position.
     */
    private boolean isRecover;

    public boolean isRecover() {
        return isRecover;
    }

    public void setRecover(boolean recover) {
        isRecover = recover;
    }

    public boolean isDisconnect() {
        return isDisconnect;
    }

    public void setDisconnect(boolean disconnect) {
        isDisconnect = disconnect;
    }

    public boolean isThirdGear() {
        return isThirdGear;
    }

    public void setThirdGear(boolean thirdGear) {
        isThirdGear = thirdGear;
    }

    public boolean isThirdGearView() {
        return isThirdGearView;
    }

    public void setThirdGearView(boolean thirdGearView) {
        isThirdGearView = thirdGearView;
    }

    public void setPedestrian(boolean pedestrian) {
        isPedestrian = pedestrian;
    }

    public boolean isPedestrian() {
        return isPedestrian;
    }

    public boolean isPedestrianView() {
        return isPedestrianView;
    }

    public void setPedestrianView(boolean pedestrianView) {
        isPedestrianView = pedestrianView;
    }

    @Override
    public String toString() {
        StringBuilder string = new StringBuilder();
        // The first position is always a literal "0", not a field.
        string.append("0");
        string.append(Utils.getSetting(isPedestrian));
        string.append(Utils.getSetting(isPedestrianView));
        // A second fixed "0" sits between the pedestrian pair and the third-gear pair.
        string.append("0");
        // Here the view flag comes before its value flag, the reverse of the pedestrian pair,
        // where the value comes first.
        string.append(Utils.getSetting(isThirdGearView));
        string.append(Utils.getSetting(isThirdGear));
        string.append(Utils.getSetting(isDisconnect));
        string.append(Utils.getSetting(isRecover));
        return string.toString();
    }
}
