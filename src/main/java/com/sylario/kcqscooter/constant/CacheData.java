/*
 * A process-wide singleton created when the class loads, holding shared riding state and speed
 * settings. Its fields are public and plain, so callers read and write them directly without
 * locking.
 */
package com.sylario.kcqscooter.constant;

import com.sylario.kcqscooter.entry.PedestriainInfo;
import com.sylario.kcqscooter.entry.SpeedInfo;

public class CacheData {
    private volatile static CacheData data = new CacheData();
    private CacheData (){}
    public static CacheData shared() {
        return data;
    }
    public boolean isCycling; //是否骑行

    public SpeedInfo speedInfo;
    public PedestriainInfo pedestriainInfo;
    public int mOneSpeed = 0;
    public int mTwoSpeed = 0;
    public int mThreeSpeed = 0;
    public int mStartSpeed = 0;
    public int unit = 0;
    public boolean isFirstRead = true;

}
