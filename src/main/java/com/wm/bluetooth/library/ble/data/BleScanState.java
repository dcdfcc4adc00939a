/*
 * Two scan states, each carrying an int code: -1 for idle, 1 for scanning.
 */
package com.wm.bluetooth.library.ble.data;

/**
 * 蓝牙扫描状态
 */
public enum BleScanState {

    STATE_IDLE(-1),
    STATE_SCANNING(1);

    private int code;

    BleScanState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
