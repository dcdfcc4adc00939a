/*
 * Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.MapView). It loads no tiles: it
 * draws a placeholder map - a plain ground with a street grid that moves with the centre, a pin at
 * the centre, the "my location" dot with its accuracy circle, and the centre's latitude/longitude
 * with the coordinate system set in SDKInitializer.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

    /** The fixed zoom level the placeholder shows (256 dp tiles, street level). */
    private static final int ZOOM = 16;
    private static final double METERS_PER_DEGREE = 111320.0;

    private static final int COLOR_GROUND = 0xFFF2EFE9;
    private static final int COLOR_STREET = 0xFFFFFFFF;
    private static final int COLOR_PIN = 0xFFE53935;
    private static final int COLOR_LOCATION = 0xFF1E88E5;
    private static final int COLOR_LOCATION_AREA = 0x331E88E5;
    private static final int COLOR_LABEL_BG = 0xCCFFFFFF;
    private static final int COLOR_LABEL = 0xFF212121;

    private final BaiduMap mMap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPinPath = new Path();
    private final double mPxPerDegree;
    private final float mGridSpacing;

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
        mPxPerDegree = dp(256) * (double) (1 << ZOOM) / 360.0;
        mGridSpacing = dp(64);
        mTextPaint.setColor(COLOR_LABEL);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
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
        mMap.setMyLocationEnabled(false);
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
        int width = getWidth();
        int height = getHeight();
        float cx = width / 2f;
        float cy = height / 2f;
        LatLng center = mMap.center();
        double xScale = mPxPerDegree * Math.cos(Math.toRadians(center.latitude));

        canvas.drawColor(COLOR_GROUND);

        // Streets: a grid fixed to the ground, so it shifts as the centre moves.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(COLOR_STREET);
        mPaint.setStrokeWidth(dp(6));
        float offsetX = (float) -floorMod(center.longitude * xScale - cx, mGridSpacing);
        float offsetY = (float) floorMod(center.latitude * mPxPerDegree + cy, mGridSpacing);
        for (float x = offsetX; x < width; x += mGridSpacing) {
            canvas.drawLine(x, 0, x, height, mPaint);
        }
        for (float y = offsetY - mGridSpacing; y < height; y += mGridSpacing) {
            canvas.drawLine(0, y, width, y, mPaint);
        }

        // My location: a dot with its accuracy circle.
        MyLocationData location = mMap.shownLocation();
        if (location != null) {
            float lx = cx + (float) ((location.longitude - center.longitude) * xScale);
            float ly = cy - (float) ((location.latitude - center.latitude) * mPxPerDegree);
            float area = (float) (location.accuracy / METERS_PER_DEGREE * mPxPerDegree);
            mPaint.setStyle(Paint.Style.FILL);
            if (area > 0) {
                mPaint.setColor(COLOR_LOCATION_AREA);
                canvas.drawCircle(lx, ly, area, mPaint);
            }
            mPaint.setColor(COLOR_STREET);
            canvas.drawCircle(lx, ly, dp(9), mPaint);
            mPaint.setColor(COLOR_LOCATION);
            canvas.drawCircle(lx, ly, dp(7), mPaint);
        }

        // The pin at the centre, its tip on the centre point.
        float radius = dp(10);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(COLOR_PIN);
        mPinPath.reset();
        mPinPath.moveTo(cx, cy);
        mPinPath.lineTo(cx - radius * 0.8f, cy - radius * 1.6f);
        mPinPath.lineTo(cx + radius * 0.8f, cy - radius * 1.6f);
        mPinPath.close();
        canvas.drawPath(mPinPath, mPaint);
        canvas.drawCircle(cx, cy - radius * 2f, radius, mPaint);
        mPaint.setColor(COLOR_STREET);
        canvas.drawCircle(cx, cy - radius * 2f, radius * 0.4f, mPaint);

        // The centre's coordinates.
        String label = center + "  " + SDKInitializer.getCoordType();
        float pad = dp(6);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float top = height - textHeight - pad * 3;
        mPaint.setColor(COLOR_LABEL_BG);
        canvas.drawRect(pad, top, pad * 3 + mTextPaint.measureText(label), height - pad, mPaint);
        canvas.drawText(label, pad * 2, top + pad - metrics.ascent, mTextPaint);
    }

    private static double floorMod(double value, double modulus) {
        double result = value % modulus;
        return result < 0 ? result + modulus : result;
    }
}
