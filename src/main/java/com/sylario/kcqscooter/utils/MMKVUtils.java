/*
 * Creates one wrapper around MMKV's default instance the first time getInstance is called.
 */
package com.sylario.kcqscooter.utils;

import com.tencent.mmkv.MMKV;

/**
 * The app's MMKV store: getInstance() opens MMKV.defaultMMKV() once (after MMKV.initialize).
 */
public class MMKVUtils {
    /**
     * volatile makes sure that a thread skipping the lock never sees a partly built instance.
     */
    private static volatile MMKVUtils sInstance;

    private final MMKV mMmkv;

    private MMKVUtils() {
        mMmkv = MMKV.defaultMMKV();
    }

    public static MMKVUtils getInstance() {
        if (sInstance == null) {
            // The second null check inside the lock stops two racing threads from each creating an
            // instance.
            synchronized (MMKVUtils.class) {
                if (sInstance == null) {
                    sInstance = new MMKVUtils();
                }
            }
        }
        return sInstance;
    }
}
