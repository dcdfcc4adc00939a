/*
 * Holds one BLE device's address, name, signal strength and raw scan record as a serializable
 * value. Getters return the stored fields, and the address, name and RSSI can be changed after
 * construction.
 */
package com.wm.bluetooth.library.ble.bean;

import java.io.Serializable;

public class BleDevice implements Serializable {
    private String mAddress;
    private String mName;
    private int mRssi;
    private byte[] mScanRecord;

    /**
     * The address starts as an empty string rather than null. Name and scan record stay null and
     * RSSI stays 0.
     */
    public BleDevice() {
        this.mAddress = "";
    }

    public BleDevice(String address, String name, int rssi, byte[] scanRecord) {
        this.mAddress = address;
        this.mName = name;
        this.mRssi = rssi;
        this.mScanRecord = scanRecord;
    }

    public String getAddress() {
        return this.mAddress;
    }

    public String getName() {
        return this.mName;
    }

    public int getRssi() {
        return this.mRssi;
    }

    /**
     * Returns the stored array itself, so changes to it by a caller are visible through this
     * object.
     */
    public byte[] getScanRecord() {
        return this.mScanRecord;
    }

    public void setRssi(int rssi) {
        this.mRssi = rssi;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }
}
