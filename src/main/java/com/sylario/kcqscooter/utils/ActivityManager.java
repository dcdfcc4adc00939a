package com.sylario.kcqscooter.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the activity last resumed (App sets it from onActivityResumed). Held weakly, so a
 * destroyed activity can be collected; getCurrentActivity is null before the first resume.
 */
public class ActivityManager {
    private static final ActivityManager sInstance = new ActivityManager();

    private volatile WeakReference<Activity> mCurrentActivity;

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return sInstance;
    }

    public Activity getCurrentActivity() {
        WeakReference<Activity> ref = mCurrentActivity;
        return ref == null ? null : ref.get();
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }
}
