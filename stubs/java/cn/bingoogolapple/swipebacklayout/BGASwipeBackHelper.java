/*
 * Stand-in for BGASwipeBackLayout's helper (cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper).
 * It tracks no edge gesture, so the swipe settings the activities make have nothing to act on:
 * nothing ever slides, and going back finishes the activity with the framework's slide animations.
 */
package cn.bingoogolapple.swipebacklayout;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import java.util.List;

public class BGASwipeBackHelper {

    /**
     * What the activity using the helper answers and hears about a swipe.
     */
    public interface Delegate {
        boolean isSupportSwipeBack();

        void onSwipeBackLayoutSlide(float slideOffset);

        void onSwipeBackLayoutCancel();

        void onSwipeBackLayoutExecuted();
    }

    private final Activity mActivity;

    public BGASwipeBackHelper(Activity activity, Delegate delegate) {
        mActivity = activity;
    }

    /** Without gestures there are no views a swipe must not start from. */
    public static void init(Application application, List<Class<? extends View>> problemViewClassList) {
    }

    public BGASwipeBackHelper setSwipeBackEnable(boolean swipeBackEnable) {
        return this;
    }

    public BGASwipeBackHelper setIsOnlyTrackingLeftEdge(boolean isOnlyTrackingLeftEdge) {
        return this;
    }

    public BGASwipeBackHelper setIsWeChatStyle(boolean isWeChatStyle) {
        return this;
    }

    public BGASwipeBackHelper setShadowResId(int shadowResId) {
        return this;
    }

    public BGASwipeBackHelper setIsNeedShowShadow(boolean isNeedShowShadow) {
        return this;
    }

    public BGASwipeBackHelper setIsShadowAlphaGradient(boolean isShadowAlphaGradient) {
        return this;
    }

    public BGASwipeBackHelper setSwipeBackThreshold(float threshold) {
        return this;
    }

    public BGASwipeBackHelper setIsNavigationBarOverlap(boolean overlap) {
        return this;
    }

    /**
     * No gesture is tracked, so the activity is never in the middle of a swipe.
     */
    public boolean isSliding() {
        return false;
    }

    /**
     * Back button: closes the activity with the backward animation.
     */
    public void backward() {
        mActivity.finish();
        executeBackwardAnim(mActivity);
    }

    /**
     * End of a swipe: the page has already slid away, so it closes without another animation.
     */
    public void swipeBackward() {
        mActivity.finish();
        mActivity.overridePendingTransition(0, 0);
    }

    /**
     * Opening a page: the new page fades in over the old one.
     */
    public static void executeForwardAnim(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Leaving a page: the previous page slides in from the left, the closing one out to the right.
     */
    public static void executeBackwardAnim(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
