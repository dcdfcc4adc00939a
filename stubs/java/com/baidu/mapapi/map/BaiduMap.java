/*
 * Stand-in for the Baidu map SDK's map controller (com.baidu.mapapi.map.BaiduMap): holds the
 * centre that its MapView draws. Moves take effect at once (the stand-in does not animate); the
 * plain map draws no "my location" point.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    /** The SDK's starting centre: Beijing. */
    static final LatLng DEFAULT_CENTER = new LatLng(39.914935, 116.403119);

    private final MapView mView;
    private LatLng mCenter = DEFAULT_CENTER;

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
    }

    public void setMyLocationData(MyLocationData data) {
    }

    LatLng center() {
        return mCenter;
    }
}
