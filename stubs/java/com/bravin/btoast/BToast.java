/*
 * Stand-in for the BToast library (com.bravin.btoast.BToast): the typed toasts the app shows.
 * Each toast is a plain android.widget.Toast; the kind only sets how long it stays (an error
 * stays longer), shown on the main thread whichever thread asks. Config keeps the app-wide gravity
 * chosen in App.onCreate.
 */
package com.bravin.btoast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class BToast {

    private static final int TYPE_SUCCESS = 0;
    private static final int TYPE_WARNING = 1;
    private static final int TYPE_ERROR = 2;

    private final Context mContext;
    private final int mType;
    private CharSequence mText = "";

    private BToast(Context context, int type) {
        mContext = context;
        mType = type;
    }

    public static BToast success(Context context) {
        return new BToast(context, TYPE_SUCCESS);
    }

    public static BToast warning(Context context) {
        return new BToast(context, TYPE_WARNING);
    }

    public static BToast error(Context context) {
        return new BToast(context, TYPE_ERROR);
    }

    public BToast text(int resId) {
        mText = mContext.getString(resId);
        return this;
    }

    public BToast text(String text) {
        mText = text;
        return this;
    }

    public void show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::show);
            return;
        }
        int duration = mType == TYPE_ERROR ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(mContext, mText, duration);
        Config config = Config.getInstance();
        if (config.mAppliedGravity != Gravity.NO_GRAVITY) {
            toast.setGravity(config.mAppliedGravity, 0, 0);
        }
        toast.show();
    }

    /**
     * The app-wide settings. Layout gravity: 1 top, 2 centre, 3 bottom (the system's place otherwise).
     */
    public static class Config {

        private static final Config sInstance = new Config();

        private int mLayoutGravity;
        private int mAppliedGravity = Gravity.NO_GRAVITY;

        private Config() {
        }

        public static Config getInstance() {
            return sInstance;
        }

        public Config setLayoutGravity(int layoutGravity) {
            mLayoutGravity = layoutGravity;
            return this;
        }

        public void apply(Context context) {
            switch (mLayoutGravity) {
                case 1:
                    mAppliedGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    break;
                case 2:
                    mAppliedGravity = Gravity.CENTER;
                    break;
                case 3:
                    mAppliedGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    break;
                default:
                    mAppliedGravity = Gravity.NO_GRAVITY;
                    break;
            }
        }
    }
}
