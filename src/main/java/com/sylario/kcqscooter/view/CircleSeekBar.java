/*
 * Draws a circular progress ring whose settings are all read from XML attributes once, at
 * construction, into final fields. onDraw paints a full background ring, then the progress arc
 * clockwise from twelve o'clock, then, if showText is set, the percentage in the centre. The one
 * Paint and RectF are reused for every step, so each step sets the style, width, cap and colour it
 * needs.
 */
package com.sylario.kcqscooter.view;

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

/**
 * The ring around the gauge: a background ring (sProgressColor, sProgressWidth) and from the top,
 * clockwise, the progress arc (progressColor, progressWidth) for progress of maxProgress; mode picks
 * how the arc is painted, capRound rounds its ends, showText writes the percentage in the middle.
 */
public class CircleSeekBar extends View {

    /**
     * Values of the mode attribute; any value other than MODE_STROKE draws a pie slice, filled for
     * MODE_FILL and filled and outlined for anything else.
     */
    private static final int MODE_FILL = 0;
    private static final int MODE_STROKE = 1;

    private final boolean mCapRound;
    private final int mMode;
    private final int mMaxProgress;
    private final int mProgress;
    private final int mProgressColor;
    private final float mProgressWidth;
    private final int mSProgressColor;
    private final float mSProgressWidth;
    private final boolean mShowText;
    private final float mTextSize;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One dp in pixels, used to scale the default widths and text size.
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleSeekBar);
        mCapRound = a.getBoolean(R.styleable.CircleSeekBar_capRound, true);
        mMode = a.getInt(R.styleable.CircleSeekBar_mode, MODE_STROKE);
        // Kept at least 1, so the sweep and percentage divisions never divide by zero.
        mMaxProgress = Math.max(1, a.getInt(R.styleable.CircleSeekBar_maxProgress, 100));
        // Clamped into 0..mMaxProgress, so the sweep stays within 0..360 degrees and the text
        // within 0..100%.
        mProgress = Math.max(0, Math.min(mMaxProgress, a.getInt(R.styleable.CircleSeekBar_progress, 0)));
        mProgressColor = a.getColor(R.styleable.CircleSeekBar_progressColor, Color.WHITE);
        mProgressWidth = a.getDimension(R.styleable.CircleSeekBar_progressWidth, 4 * dp);
        mSProgressColor = a.getColor(R.styleable.CircleSeekBar_sProgressColor, Color.GRAY);
        mSProgressWidth = a.getDimension(R.styleable.CircleSeekBar_sProgressWidth, 4 * dp);
        mShowText = a.getBoolean(R.styleable.CircleSeekBar_showText, false);
        mTextSize = a.getDimension(R.styleable.CircleSeekBar_textSize, 14 * dp);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h / 2;
        // The radius is reduced by half the wider stroke so that both rings stay inside the padded
        // box; a 100 px box with an 8 px stroke gives r = 46.
        float r = Math.min(w, h) / 2 - Math.max(mProgressWidth, mSProgressWidth) / 2;
        // The view is too small for the strokes, so nothing is drawn.
        if (r <= 0) {
            return;
        }
        mRect.set(cx - r, cy - r, cx + r, cy + r);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
        mPaint.setStrokeWidth(mSProgressWidth);
        mPaint.setColor(mSProgressColor);
        canvas.drawCircle(cx, cy, r, mPaint);

        // Progress 25 of 100 gives a 90 degree sweep.
        float sweep = 360f * mProgress / mMaxProgress;
        mPaint.setColor(mProgressColor);
        mPaint.setStrokeWidth(mProgressWidth);
        mPaint.setStrokeCap(mCapRound ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        if (mMode == MODE_STROKE) {
            // -90 degrees is twelve o'clock and positive sweeps run clockwise; round caps extend
            // each end by half the stroke width.
            canvas.drawArc(mRect, -90, sweep, false, mPaint);
        } else {
            // fill: a pie slice; fill_and_stroke: the slice with its outline
            mPaint.setStyle(mMode == MODE_FILL ? Paint.Style.FILL : Paint.Style.FILL_AND_STROKE);
            // useCenter true joins the arc ends to the centre, making a pie slice.
            canvas.drawArc(mRect, -90, sweep, true, mPaint);
        }

        if (mShowText) {
            // Fill style keeps the glyphs solid; the text uses the progress colour still set on
            // the paint.
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextSize(mTextSize);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // Integer division rounds down: progress 1 of 3 shows "33%"; adding a third of the
            // text size to the baseline roughly centres the text vertically.
            canvas.drawText(100 * mProgress / mMaxProgress + "%", cx, cy + mTextSize / 3, mPaint);
        }
    }
}
