/*
 * Shows a Baidu map and puts the "my location" marker where Android's LocationManager last saw the
 * phone, without starting any new location updates. initView enables the location layer and jumps
 * there once; the button repeats this with animation. getLastLocation compares the GPS and network
 * fixes and returns the newer one. MapView follows the activity's resume, pause and destroy calls,
 * as the Baidu SDK expects.
 */
package com.sylario.kcqscooter.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.sylario.kcqscooter.R;
import com.wm.bluetooth.library.utils.KissLog;

/**
 * The map: opens centred on the phone's last known location (GPS or network, whichever is newer);
 * map_location centres it there again. Without the location permission it says so; without a known
 * location the map keeps its centre.
 */
public class MapActivity extends BaseActivity {

    private static final String TAG = "MapActivity";

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private ImageView mIvLocation;

    @Override
    int getContentViewId() {
        return R.layout.activity_map;
    }

    @Override
    void initView() {
        mMapView = findViewById(R.id.mapview);
        mIvLocation = findViewById(R.id.map_location);
        mBaiduMap = mMapView.getMap();
        // The location layer is switched on here so that locate can feed it position data.
        mBaiduMap.setMyLocationEnabled(true);
        // On opening the map jumps without animation; only the button press animates.
        locate(false);
    }

    @Override
    void setListener() {
        mIvLocation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.map_location) {
            locate(true);
        }
    }

    /**
     * Centres the map on the phone's location and shows it as "my location".
     */
    private void locate(boolean animate) {
        // Either permission is enough; with neither, the user only gets a warning, because
        // permission is not requested here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showToastWarning(R.string.get_location_permissions);
            return;
        }
        Location location = getLastLocation();
        // No fix from either provider leaves the map centre and marker as they were.
        if (location == null) {
            KissLog.e(TAG, "no known location");
            return;
        }
        KissLog.d(TAG, "location = " + location.getLatitude() + "," + location.getLongitude());
        // Location.getAccuracy is in metres and sets the size of the accuracy circle around the
        // marker.
        mBaiduMap.setMyLocationData(new MyLocationData.Builder()
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .accuracy(location.getAccuracy())
                .build());
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (animate) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
        } else {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
        }
    }

    /**
     * The newest last known location of the GPS and network providers, or null.
     */
    private Location getLastLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        // Example: a GPS fix taken at time 1000 and a network fix at 2000 give the network fix; if
        // only one provider has a fix, that fix is used.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                // The comparison is strict, so on equal times the GPS fix, read first, is kept.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                KissLog.e(TAG, provider + ": " + e.getMessage());
            }
        }
        return best;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The location layer is turned off while the map still exists, then the MapView is
        // destroyed before the activity itself.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        super.onDestroy();
    }
}
