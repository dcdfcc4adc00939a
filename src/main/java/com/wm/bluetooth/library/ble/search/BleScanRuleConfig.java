package com.wm.bluetooth.library.ble.search;

import java.util.UUID;

/**
 * The scan filter BleMgr hands to the scanner. The no-arg config filters nothing: no service
 * UUIDs, names or MAC (null) and no fuzzy name matching.
 */
public class BleScanRuleConfig {
    private UUID[] mServiceUuids = null;
    private String[] mDeviceNames = null;
    private String mDeviceMac = null;
    private boolean mFuzzy = false;

    public UUID[] getServiceUuids() {
        return mServiceUuids;
    }

    public String[] getDeviceNames() {
        return mDeviceNames;
    }

    public String getDeviceMac() {
        return mDeviceMac;
    }

    public boolean isFuzzy() {
        return mFuzzy;
    }
}
