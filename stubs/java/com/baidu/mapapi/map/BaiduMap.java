/*
 * Stand-in for the Baidu map SDK's map controller (com.baidu.mapapi.map.BaiduMap): holds the
 * centre and the "my location" point that its MapView draws. Moves take effect at once (the
 * stand-in does not animate).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    /** The SDK's starting centre: Beijing. */
    static final LatLng DEFAULT_CENTER = new LatLng(39.914935, 116.403119);

    private final MapView mView;
    private LatLng mCenter = DEFAULT_CENTER;
    private boolean mMyLocationEnabled;
    private MyLocationData mMyLocationData;

    BaiduMap(MapView view) {
        mView = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update != null && update.mTarget != null) {
            mCenter = update.mTarget;
            mView.refresh();
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return new MapStatus(mCenter);
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        mView.refresh();
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
        mView.refresh();
    }

    LatLng center() {
        return mCenter;
    }

    /** The location point to draw, or null when it is off or unknown. */
    MyLocationData shownLocation() {
        return mMyLocationEnabled ? mMyLocationData : null;
    }
}
