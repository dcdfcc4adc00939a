/*
 * Reports a write outcome; a failure carries an int status code.
 */
package com.wm.bluetooth.library.callback;

public interface BluetoothWriteCallback {
    void onSuccess();

    void onFail(int contStatus);
}
