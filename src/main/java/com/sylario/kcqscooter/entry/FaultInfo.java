/*
 * Holds nine fault flags plus two status flags, each a plain boolean that starts false until its
 * setter runs. Every flag is independent: no method combines them, orders them or tells whether
 * any fault is present.
 */
package com.sylario.kcqscooter.entry;

public class FaultInfo {
    /**
     * Any number of flags may be true at once. A caller wanting an "any fault" answer must check
     * each getter, and a new flag must be added to those checks by hand.
     */
    private boolean hallFault;
    private boolean mosFault;

    private boolean brakeFault;
    private boolean turnFault;
    private boolean undervoltageFault;
    private boolean commFault;
    private boolean overvoltageFault;
    private boolean zeroFault;
    private boolean blockFault;

    /**
     * These two are kept apart from the fault flags and are read through isTemperatureState and
     * isCyclingStatus, not an is...Fault getter.
     */
    private boolean temperatureState;
    private boolean cyclingStatus;

    public boolean isHallFault() {
        return hallFault;
    }

    /**
     * The accessors for temperatureState sit between hallFault's getter and setter; the order of
     * methods has no effect on behaviour.
     */
    public boolean isTemperatureState() {
        return temperatureState;
    }

    public void setTemperatureState(boolean temperatureState) {
        this.temperatureState = temperatureState;
    }

    public void setHallFault(boolean hallFault) {
        this.hallFault = hallFault;
    }

    public boolean isMosFault() {
        return mosFault;
    }

    public void setMosFault(boolean mosFault) {
        this.mosFault = mosFault;
    }

    public boolean isBrakeFault() {
        return brakeFault;
    }

    public void setBrakeFault(boolean brakeFault) {
        this.brakeFault = brakeFault;
    }

    public boolean isTurnFault() {
        return turnFault;
    }

    public void setTurnFault(boolean turnFault) {
        this.turnFault = turnFault;
    }

    public boolean isUndervoltageFault() {
        return undervoltageFault;
    }

    public void setUndervoltageFault(boolean undervoltageFault) {
        this.undervoltageFault = undervoltageFault;
    }

    public boolean isCommFault() {
        return commFault;
    }

    public void setCommFault(boolean commFault) {
        this.commFault = commFault;
    }

    public boolean isOvervoltageFault() {
        return overvoltageFault;
    }

    public void setOvervoltageFault(boolean overvoltageFault) {
        this.overvoltageFault = overvoltageFault;
    }

    public boolean isZeroFault() {
        return zeroFault;
    }

    public void setZeroFault(boolean zeroFault) {
        this.zeroFault = zeroFault;
    }

    public boolean isBlockFault() {
        return blockFault;
    }

    public void setBlockFault(boolean blockFault) {
        this.blockFault = blockFault;
    }

    public boolean isCyclingStatus() {
        return cyclingStatus;
    }

    public void setCyclingStatus(boolean cyclingStatus) {
        this.cyclingStatus = cyclingStatus;
    }
}
