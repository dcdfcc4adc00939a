/*
 * Draws a speed gauge from XML attributes read in the constructor; setHeaderTitle and
 * setRealTimeValue are the runtime inputs. setRealTimeValue either sets mRealTimeValue directly or
 * animates it with a ValueAnimator, and every change calls invalidate so that onDraw repaints the
 * whole gauge from that field. onDraw works outward from the centre of the padded area: an
 * optional background disc, the dial arc, the stripe up to the value, ticks with scale labels, the
 * pointer and hub, then the value text and the title.
 */
package com.sylario.kcqscooter.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.sylario.kcqscooter.R;

import java.util.Locale;

/**
 * The speed gauge: a dial arc from startAngle over sweepAngle with bigSliceCount big ticks (each
 * split into sliceCountInOneBigSlice), the scale values, a stripe and a pointer up to the current
 * value, the value in the middle and the header title (the unit) above it.
 */
public class DashboardViews extends View {

    /**
     * Values of the stripeMode attribute: the stripe is centred on the dial radius, or moved half
     * its width inward or outward.
     */
    private static final int STRIPE_NORMAL = 0;
    private static final int STRIPE_INNER = 1;
    private static final int STRIPE_OUTER = 2;

    private int mArcColor;
    private int mBgColor;
    private int mTextColor;
    private int mBigSliceCount;
    private int mSliceCountInOneBigSlice;
    private int mMinValue;
    private int mMaxValue;
    private int mStartAngle;
    private int mSweepAngle;
    private int mStripeMode;
    /**
     * 0 means the gauge fills the padded area; otherwise it caps the radius.
     */
    private float mRadius;
    private float mCircleRadius;
    /**
     * 0 means the title sits a third of the radius above the centre.
     */
    private float mHeaderRadius;
    /**
     * 0 means the pointer length is derived from the radius, the tick length and the label size.
     */
    private float mPointerRadius;
    private float mStripeWidth;
    private float mHeaderTextSize;
    private float mMeasureTextSize;
    private float mRealTimeValueSize;
    private String mHeaderTitle;
    /** The value drawn now; follows the set value through the animation. */
    private float mRealTimeValue;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private ValueAnimator mAnimator;

    public DashboardViews(Context context) {
        this(context, null);
    }

    public DashboardViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashboardViews);
        mArcColor = a.getColor(R.styleable.DashboardViews_arcColor, Color.WHITE);
        mBgColor = a.getColor(R.styleable.DashboardViews_bgColor, Color.TRANSPARENT);
        mTextColor = a.getColor(R.styleable.DashboardViews_textColor, Color.WHITE);
        // Both counts are kept at least 1, so the tick loop's count and modulo are never zero.
        mBigSliceCount = Math.max(1, a.getInt(R.styleable.DashboardViews_bigSliceCount, 5));
        mSliceCountInOneBigSlice = Math.max(1, a.getInt(R.styleable.DashboardViews_sliceCountInOneBigSlice, 5));
        mMinValue = a.getInt(R.styleable.DashboardViews_minValue, 0);
        mMaxValue = a.getInt(R.styleable.DashboardViews_maxValue, 50);
        mStartAngle = a.getInt(R.styleable.DashboardViews_startAngle, 150);
        mSweepAngle = a.getInt(R.styleable.DashboardViews_sweepAngle, 240);
        mStripeMode = a.getInt(R.styleable.DashboardViews_stripeMode, STRIPE_NORMAL);
        mRadius = a.getDimension(R.styleable.DashboardViews_radius, 0);
        mCircleRadius = a.getDimension(R.styleable.DashboardViews_circleRadius, dp(4));
        mHeaderRadius = a.getDimension(R.styleable.DashboardViews_headerRadius, 0);
        mPointerRadius = a.getDimension(R.styleable.DashboardViews_pointerRadius, 0);
        mStripeWidth = a.getDimension(R.styleable.DashboardViews_stripeWidth, dp(4));
        mHeaderTextSize = a.getDimension(R.styleable.DashboardViews_headerTextSize, sp(16));
        mMeasureTextSize = a.getDimension(R.styleable.DashboardViews_measureTextSize, sp(10));
        mRealTimeValueSize = a.getDimension(R.styleable.DashboardViews_realTimeValueSize, sp(36));
        mHeaderTitle = a.getString(R.styleable.DashboardViews_headerTitle);
        // Defaults to the minimum, so the stripe starts empty.
        mRealTimeValue = a.getFloat(R.styleable.DashboardViews_realTimeValue, mMinValue);
        a.recycle();
        // The value sweep divides by max - min, so an empty or inverted range is widened to one
        // unit: min 0 and max 0 become max 1.
        if (mMaxValue <= mMinValue) {
            mMaxValue = mMinValue + 1;
        }
        // onDraw passes the title to drawText, so it is always kept as a string, never null.
        if (mHeaderTitle == null) {
            mHeaderTitle = "";
        }
    }

    public void setHeaderTitle(String title) {
        // Null is stored as "", as in the constructor.
        mHeaderTitle = title == null ? "" : title;
        invalidate();
    }

    /** Shows value; with animate it moves there from the value shown now within durationMs. */
    public void setRealTimeValue(float value, boolean animate, long durationMs) {
        // Stops any running animation, so that only one animator writes mRealTimeValue at a time.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // Sets the value at once when no animation is asked for, when the duration is not
        // positive, or when the value is already shown.
        if (!animate || durationMs <= 0 || mRealTimeValue == value) {
            mRealTimeValue = value;
            invalidate();
            return;
        }
        final float target = value;
        // The animation starts from whatever mRealTimeValue holds when the animator is built.
        mAnimator = ValueAnimator.ofFloat(mRealTimeValue, target);
        mAnimator.setDuration(durationMs);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the interpolated value and redraws.
                mRealTimeValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs on cancel, so a later call that cancels this animator
                // first snaps mRealTimeValue to this target.
                mRealTimeValue = target;
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is twice the radius attribute, or 220 dp, plus padding; resolveSize then
        // fits it to the parent's measure spec.
        int size = (int) (mRadius > 0 ? mRadius * 2 : dp(220));
        int w = resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float maxR = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The radius attribute is capped at the available half-size. Taking the stripe width off
        // keeps an outer stripe inside the view: a 220 px box with an 8 px stripe gives r = 102.
        float r = mRadius > 0 ? Math.min(mRadius, maxR) : maxR;
        r -= mStripeWidth;
        if (r <= 0) {
            return;
        }

        // A transparent background, the default, skips the disc.
        if (mBgColor != Color.TRANSPARENT) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mBgColor);
            canvas.drawCircle(cx, cy, r + mStripeWidth, mPaint);
        }

        // the dial arc
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
        mPaint.setColor(mArcColor);
        mPaint.setStrokeWidth(dp(2));
        mRect.set(cx - r, cy - r, cx + r, cy + r);
        // Angles are in degrees, clockwise from three o'clock. The defaults, 150 over 240, run to
        // 30 degrees and leave a 120 degree gap centred at the bottom.
        canvas.drawArc(mRect, mStartAngle, mSweepAngle, false, mPaint);

        // the stripe up to the value
        float value = Math.max(mMinValue, Math.min(mMaxValue, mRealTimeValue));
        // The value is clamped to the range for the stripe: range 0..50 with value 25 and sweep
        // 240 gives 120 degrees.
        float valueSweep = mSweepAngle * (value - mMinValue) / (mMaxValue - mMinValue);
        float stripeR = r;
        if (mStripeMode == STRIPE_INNER) {
            // Inward mode: the stripe's outer edge lies on the dial arc.
            stripeR = r - mStripeWidth / 2;
        } else if (mStripeMode == STRIPE_OUTER) {
            // Outer mode: the stripe's inner edge lies on the dial arc; r was reduced by the
            // stripe width to leave room for it.
            stripeR = r + mStripeWidth / 2;
        }
        mPaint.setStrokeWidth(mStripeWidth);
        mRect.set(cx - stripeR, cy - stripeR, cx + stripeR, cy + stripeR);
        canvas.drawArc(mRect, mStartAngle, valueSweep, false, mPaint);

        // ticks and the scale values
        int count = mBigSliceCount * mSliceCountInOneBigSlice;
        float bigLen = dp(10);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The loop includes both ends, so it draws count + 1 ticks: with the defaults, 5 × 5 = 25
        // slices give 26 ticks, 6 of them big.
        for (int i = 0; i <= count; i++) {
            double angle = Math.toRadians(mStartAngle + (double) mSweepAngle * i / count);
            // Every sliceCountInOneBigSlice-th tick, including the first and the last, is big and
            // gets a label.
            boolean big = i % mSliceCountInOneBigSlice == 0;
            float len = big ? bigLen : bigLen / 2;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mArcColor);
            mPaint.setStrokeWidth(big ? dp(2) : dp(1));
            // Ticks run inward from the dial radius, big ones 10 dp long and small ones 5 dp.
            canvas.drawLine(cx + r * cos, cy + r * sin, cx + (r - len) * cos, cy + (r - len) * sin, mPaint);
            if (big) {
                // Integer arithmetic: range 0..50 over 25 slices gives 10 at i = 5; ranges that do
                // not divide evenly are rounded down.
                int scale = mMinValue + (mMaxValue - mMinValue) * i / count;
                // Labels sit one text size further in than the inner end of the big ticks.
                float tr = r - bigLen - mMeasureTextSize;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mTextColor);
                mPaint.setTextSize(mMeasureTextSize);
                // Adding a third of the text size to the baseline roughly centres each label on
                // its point.
                canvas.drawText(String.valueOf(scale), cx + tr * cos, cy + tr * sin + mMeasureTextSize / 3, mPaint);
            }
        }

        // the pointer
        float pointerLen = mPointerRadius > 0 ? mPointerRadius : r - bigLen - mMeasureTextSize * 2;
        // The pointer uses the clamped value's sweep, so it ends at the same angle as the stripe.
        double pAngle = Math.toRadians(mStartAngle + valueSweep);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mArcColor);
        mPaint.setStrokeWidth(dp(2));
        canvas.drawLine(cx, cy, cx + pointerLen * (float) Math.cos(pAngle),
                cy + pointerLen * (float) Math.sin(pAngle), mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        // The hub is filled in the arc colour still set on the paint.
        canvas.drawCircle(cx, cy, mCircleRadius, mPaint);

        // the value below the middle and the header title (the unit) above it
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mRealTimeValueSize);
        // Locale.US keeps '.' as the decimal mark. The text shows the unclamped value, so a speed
        // above maxValue shows as a number while the stripe stops at the end of the dial.
        String text = String.format(Locale.US, "%.1f", mRealTimeValue);
        // The value is drawn half the radius below the centre.
        canvas.drawText(text, cx, cy + r / 2 + mRealTimeValueSize / 3, mPaint);
        mPaint.setTextSize(mHeaderTextSize);
        // The title goes above the centre, at the header radius or a third of r.
        float headerR = mHeaderRadius > 0 ? mHeaderRadius : r / 3;
        canvas.drawText(mHeaderTitle, cx, cy - headerR + mHeaderTextSize / 3, mPaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        // sp, unlike dp, also follows the user's font scale, so it is used for the text sizes.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
