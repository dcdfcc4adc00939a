/*
 * Stand-in for the Baidu map SDK's "my location" data (com.baidu.mapapi.map.MyLocationData), built
 * with MyLocationData.Builder. The plain map stand-in draws no location point, so it keeps nothing.
 */
package com.baidu.mapapi.map;

public class MyLocationData {

    private MyLocationData() {
    }

    public static class Builder {

        public Builder latitude(double latitude) {
            return this;
        }

        public Builder longitude(double longitude) {
            return this;
        }

        public Builder accuracy(float accuracy) {
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData();
        }
    }
}
