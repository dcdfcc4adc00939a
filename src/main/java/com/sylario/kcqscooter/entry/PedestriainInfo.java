/*
 * Stores three independent flag bits and four integer speed values, with plain getters and setters
 * and a toString for logging. Values are kept exactly as set, with no range or ordering checks.
 */
package com.sylario.kcqscooter.entry;

public class PedestriainInfo {
    /**
     * The three bits are separate booleans, not one packed number, so each is set and read on its
     * own.
     */
    private boolean pedBit0;
    private boolean pedBit1;
    private boolean pedBit2;
    /**
     * Nothing keeps oneSpeed, twoSpeed and threeSpeed in rising order, or startSpeed under any of
     * them.
     */
    private int oneSpeed;
    private int twoSpeed;
    private int threeSpeed;
    private int startSpeed;

    public boolean isPedBit0() {
        return pedBit0;
    }

    public void setPedBit0(boolean pedBit0) {
        this.pedBit0 = pedBit0;
    }

    public boolean isPedBit1() {
        return pedBit1;
    }

    public void setPedBit1(boolean pedBit1) {
        this.pedBit1 = pedBit1;
    }

    public boolean isPedBit2() {
        return pedBit2;
    }

    public void setPedBit2(boolean pedBit2) {
        this.pedBit2 = pedBit2;
    }

    public int getOneSpeed() {
        return oneSpeed;
    }

    public void setOneSpeed(int oneSpeed) {
        this.oneSpeed = oneSpeed;
    }

    public int getTwoSpeed() {
        return twoSpeed;
    }

    public void setTwoSpeed(int twoSpeed) {
        this.twoSpeed = twoSpeed;
    }

    public int getThreeSpeed() {
        return threeSpeed;
    }

    public void setThreeSpeed(int threeSpeed) {
        this.threeSpeed = threeSpeed;
    }

    public int getStartSpeed() {
        return startSpeed;
    }

    public void setStartSpeed(int startSpeed) {
        this.startSpeed = startSpeed;
    }

    /**
     * All seven fields are printed in declaration order; a new instance gives
     * "PedestriainInfo{pedBit0=false, pedBit1=false, pedBit2=false, oneSpeed=0, twoSpeed=0,
     * threeSpeed=0, startSpeed=0}".
     */
    @Override
    public String toString() {
        return "PedestriainInfo{" +
                "pedBit0=" + pedBit0 +
                ", pedBit1=" + pedBit1 +
                ", pedBit2=" + pedBit2 +
                ", oneSpeed=" + oneSpeed +
                ", twoSpeed=" + twoSpeed +
                ", threeSpeed=" + threeSpeed +
                ", startSpeed=" + startSpeed +
                '}';
    }
}
