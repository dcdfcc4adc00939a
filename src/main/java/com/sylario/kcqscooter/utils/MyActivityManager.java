package com.sylario.kcqscooter.utils;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The stack of open activities: BaseActivity pushes itself in onCreate and removes itself when it
 * goes; appExit finishes every one still on it (the process is left to Android).
 */
public class MyActivityManager {
    private static final MyActivityManager sInstance = new MyActivityManager();

    private final Stack<AppCompatActivity> mActivityStack = new Stack<>();

    private MyActivityManager() {
    }

    public static MyActivityManager getActivityManager() {
        return sInstance;
    }

    public synchronized void pushAppCompatActivity(AppCompatActivity activity) {
        mActivityStack.remove(activity);
        mActivityStack.push(activity);
    }

    public synchronized void removeAppCompatActivityFromStack(AppCompatActivity activity) {
        mActivityStack.remove(activity);
    }

    /** Finishes every activity on the stack, the top one first, and empties the stack. */
    public void appExit(Context context) {
        List<AppCompatActivity> activities;
        synchronized (this) {
            activities = new ArrayList<>(mActivityStack);
            mActivityStack.clear();
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            AppCompatActivity activity = activities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
