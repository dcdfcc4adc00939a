/*
 * Stand-in for the BubbleSeekBar library view (com.xw.repo.BubbleSeekBar): a horizontal seek bar
 * over a float range with a bubble above the thumb that shows the value. It draws a track, the
 * part up to the progress, the thumb and, when the bubble shows, the rounded value in it.
 * Listeners: setProgress fires onProgressChanged then getProgressOnFinally (fromUser false); a
 * touch fires onProgressChanged (fromUser true) on down and every move, and on release
 * getProgressOnActionUp then getProgressOnFinally (fromUser true). A disabled bar ignores touches.
 */
package com.xw.repo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Turns touches along a horizontal track into a progress kept as a float between min and max, and
 * reports it, with its rounded int, to one listener. getConfigBuilder copies the current settings
 * into a builder, and build() writes them back through applyConfig, which swaps min and max when
 * they were given in reverse order. onDraw paints the track, the thumb and, in this view's own
 * bounds, the bubble.
 */
public class BubbleSeekBar extends View {

    private static final int BUBBLE_WHILE_TOUCHING = 0;
    private static final int BUBBLE_ALWAYS = 1;
    private static final int BUBBLE_HIDDEN = 2;

    private static final int COLOR_TRACK = 0xFFD6D6D6;
    private static final int COLOR_PROGRESS = 0xFF1E88E5;
    private static final int COLOR_DISABLED = 0xFF9E9E9E;

    private float mMin = 0f;
    private float mMax = 100f;
    private float mProgress = 0f;
    private int mBubbleMode = BUBBLE_WHILE_TOUCHING;
    private boolean mTouching;

    private OnProgressChangedListener mListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBubbleRect = new RectF();

    private final float mTrackHeight;
    private final float mThumbRadius;
    private final float mBubbleHeight;
    private final float mBubbleGap;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The custom attributes in attrs are never read here, so settings given in XML have no effect
     * and the range stays at its default of 0 to 100. The library's own view reads its bsb_
     * attributes, such as the range and colours, from the layout.
     */
    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTrackHeight = dp(4);
        mThumbRadius = dp(9);
        mBubbleHeight = dp(24);
        mBubbleGap = dp(4);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * A builder holding this bar's current settings; build() applies what was changed.
     */
    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder(this, mMin, mMax, mProgress, mBubbleMode);
    }

    private void applyConfig(ConfigBuilder builder) {
        mMin = Math.min(builder.mMin, builder.mMax);
        mMax = Math.max(builder.mMin, builder.mMax);
        mProgress = clamp(builder.mProgress);
        mBubbleMode = builder.mBubbleMode;
        requestLayout();
        invalidate();
    }

    public void setProgress(float progress) {
        mProgress = clamp(progress);
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, getProgress(), progressFloat(), false);
            mListener.getProgressOnFinally(this, getProgress(), progressFloat(), false);
        }
    }

    public int getProgress() {
        return Math.round(mProgress);
    }

    private float progressFloat() {
        return mProgress;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            mTouching = false;
        }
        invalidate();
    }

    private float clamp(float value) {
        return Math.max(mMin, Math.min(mMax, value));
    }

    private float trackLeft() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    private float trackY() {
        return getHeight() - getPaddingBottom() - mThumbRadius;
    }

    private float progressX() {
        float span = mMax - mMin;
        float fraction = span <= 0 ? 0f : (mProgress - mMin) / span;
        return trackLeft() + fraction * (trackRight() - trackLeft());
    }

    private float progressAt(float x) {
        float width = trackRight() - trackLeft();
        if (width <= 0) {
            return mProgress;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - trackLeft()) / width));
        return mMin + fraction * (mMax - mMin);
    }

    private boolean isBubbleShown() {
        return mBubbleMode == BUBBLE_ALWAYS || (mBubbleMode == BUBBLE_WHILE_TOUCHING && mTouching);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + mThumbRadius * 2
                + (mBubbleMode == BUBBLE_HIDDEN ? 0 : mBubbleHeight + mBubbleGap));
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + dp(180));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouching = true;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTouching) {
                    moveTo(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouching) {
                    mTouching = false;
                    invalidate();
                    if (mListener != null) {
                        mListener.getProgressOnActionUp(this, getProgress(), progressFloat());
                        mListener.getProgressOnFinally(this, getProgress(), progressFloat(), true);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        mProgress = progressAt(x);
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, getProgress(), progressFloat(), true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = trackY();
        float left = trackLeft();
        float right = trackRight();
        float x = progressX();
        int activeColor = isEnabled() ? COLOR_PROGRESS : COLOR_DISABLED;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mTrackHeight);
        mPaint.setColor(COLOR_TRACK);
        canvas.drawLine(left, y, right, y, mPaint);
        mPaint.setColor(activeColor);
        canvas.drawLine(left, y, x, y, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, mThumbRadius, mPaint);

        // The bubble is drawn inside this view, and onMeasure adds height for it unless the bubble
        // is hidden. The library instead shows the bubble in a separate floating window above the
        // bar, so that window does not take up space in the layout.
        if (isBubbleShown()) {
            String text = String.valueOf(getProgress());
            float halfWidth = Math.max(mBubbleHeight, mTextPaint.measureText(text) + dp(12)) / 2f;
            float bottom = y - mThumbRadius - mBubbleGap;
            mBubbleRect.set(x - halfWidth, bottom - mBubbleHeight, x + halfWidth, bottom);
            canvas.drawRoundRect(mBubbleRect, mBubbleHeight / 2f, mBubbleHeight / 2f, mPaint);
            Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
            float baseline = mBubbleRect.centerY() - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(text, x, baseline, mTextPaint);
        }
    }

    /**
     * The settings of a bar: range, progress and when the bubble shows.
     */
    public static class ConfigBuilder {
        private final BubbleSeekBar mBar;
        private float mMin;
        private float mMax;
        private float mProgress;
        private int mBubbleMode;

        private ConfigBuilder(BubbleSeekBar bar, float min, float max, float progress, int bubbleMode) {
            mBar = bar;
            mMin = min;
            mMax = max;
            mProgress = progress;
            mBubbleMode = bubbleMode;
        }

        public ConfigBuilder min(float min) {
            mMin = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            mMax = max;
            return this;
        }

        public ConfigBuilder progress(float progress) {
            mProgress = progress;
            return this;
        }

        public ConfigBuilder hideBubble() {
            mBubbleMode = BUBBLE_HIDDEN;
            return this;
        }

        public ConfigBuilder alwaysShowBubble() {
            mBubbleMode = BUBBLE_ALWAYS;
            return this;
        }

        public void build() {
            mBar.applyConfig(this);
        }
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    /**
     * A listener that ignores every call; callers override what they need.
     */
    public static abstract class OnProgressChangedListenerAdapter implements OnProgressChangedListener {
        @Override
        public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }

        @Override
        public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }

        @Override
        public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }
    }
}
