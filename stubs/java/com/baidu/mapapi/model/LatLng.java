/*
 * Stand-in for the Baidu map SDK's geographic point (com.baidu.mapapi.model.LatLng).
 */
package com.baidu.mapapi.model;

import java.util.Locale;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%.6f, %.6f", latitude, longitude);
    }
}
