/*
 * Holds three integer minimum and maximum pairs, one pair per level, with plain getters and
 * setters. Values start at 0 and are stored as given.
 */
package com.sylario.kcqscooter.entry;

public class SpeedInfo {
    /**
     * No check keeps each minimum at or below its maximum, or the levels in rising order; callers
     * must keep those rules.
     */
    private int oneMinSpeed;
    private int oneMaxSpeed;
    private int twoMinSpeed;
    private int twoMaxSpeed;
    private int threeMinSpeed;
    private int threeMaxSpeed;

    public int getOneMinSpeed() {
        return oneMinSpeed;
    }

    public void setOneMinSpeed(int oneMinSpeed) {
        this.oneMinSpeed = oneMinSpeed;
    }

    public int getOneMaxSpeed() {
        return oneMaxSpeed;
    }

    public void setOneMaxSpeed(int oneMaxSpeed) {
        this.oneMaxSpeed = oneMaxSpeed;
    }

    public int getTwoMinSpeed() {
        return twoMinSpeed;
    }

    public void setTwoMinSpeed(int twoMinSpeed) {
        this.twoMinSpeed = twoMinSpeed;
    }

    public int getTwoMaxSpeed() {
        return twoMaxSpeed;
    }

    public void setTwoMaxSpeed(int twoMaxSpeed) {
        this.twoMaxSpeed = twoMaxSpeed;
    }

    public int getThreeMinSpeed() {
        return threeMinSpeed;
    }

    public void setThreeMinSpeed(int threeMinSpeed) {
        this.threeMinSpeed = threeMinSpeed;
    }

    public int getThreeMaxSpeed() {
        return threeMaxSpeed;
    }

    public void setThreeMaxSpeed(int threeMaxSpeed) {
        this.threeMaxSpeed = threeMaxSpeed;
    }
}
