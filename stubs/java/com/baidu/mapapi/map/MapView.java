/*
 * Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.MapView), a renderer: it loads no
 * tiles and draws a plain map - a plain fill, one marker at the centre and the centre's
 * latitude/longitude with the coordinate system set in SDKInitializer.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

public class MapView extends View {

    private static final int COLOR_GROUND = 0xFFF2EFE9;
    private static final int COLOR_MARKER = 0xFFE53935;
    private static final int COLOR_LABEL = 0xFF212121;

    private final BaiduMap mMap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean mPaused;
    private boolean mDestroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMap = new BaiduMap(this);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onResume() {
        mPaused = false;
        invalidate();
    }

    public void onPause() {
        mPaused = true;
    }

    public void onDestroy() {
        mDestroyed = true;
    }

    /** Redraws after the map changed, unless paused (onResume catches up) or destroyed. */
    void refresh() {
        if (!mPaused && !mDestroyed) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDestroyed) {
            return;
        }
        canvas.drawColor(COLOR_GROUND);
        mPaint.setColor(COLOR_MARKER);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, dp(10), mPaint);
        mPaint.setColor(COLOR_LABEL);
        canvas.drawText(mMap.center() + "  " + SDKInitializer.getCoordType(), dp(8), getHeight() - dp(8), mPaint);
    }
}
