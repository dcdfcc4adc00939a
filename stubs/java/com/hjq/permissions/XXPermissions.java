/*
 * Stand-in for the XXPermissions library (com.hjq.permissions.XXPermissions): checks and asks for
 * runtime permissions. The request goes through a headless support Fragment added to the activity;
 * it calls Fragment.requestPermissions, the activity's onRequestPermissionsResult (FragmentActivity)
 * routes the answer back to that fragment, which reports it to the callback and removes itself.
 */
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {

    private static final String FRAGMENT_TAG = "com.hjq.permissions.request";

    private final FragmentActivity mActivity;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(FragmentActivity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(FragmentActivity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        if (!mPermissions.contains(permission)) {
            mPermissions.add(permission);
        }
        return this;
    }

    /**
     * Asks the system for the permissions not yet granted. When all are granted already the
     * callback hears onGranted(all, true) at once.
     */
    public void request(OnPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!isGranted(mActivity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(mPermissions), true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.mAllPermissions = new ArrayList<>(mPermissions);
        fragment.mCallback = callback;
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG)
                .commitNowAllowingStateLoss();
        fragment.requestPermissions(missing.toArray(new String[0]), RequestFragment.REQUEST_CODE);
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isPermissionKnown(permission)) {
                continue;
            }
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The Bluetooth runtime permissions came with Android 12; before it the install-time
     * Bluetooth permissions cover them, so they count as granted there.
     */
    private static boolean isPermissionKnown(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return !Manifest.permission.BLUETOOTH_SCAN.equals(permission)
                    && !Manifest.permission.BLUETOOTH_CONNECT.equals(permission)
                    && !Manifest.permission.BLUETOOTH_ADVERTISE.equals(permission);
        }
        return true;
    }

    /**
     * Opens this app's page in the system settings, where refused permissions can be allowed.
     */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * The headless fragment that carries one request and receives its result.
     */
    public static class RequestFragment extends Fragment {

        static final int REQUEST_CODE = 0x7A1;

        List<String> mAllPermissions;
        OnPermissionCallback mCallback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || mCallback == null) {
                return;
            }
            Activity activity = getActivity();
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String permission : mAllPermissions) {
                boolean isGranted = isGranted(activity, permission);
                // An interrupted request answers with empty arrays: then the current state counts.
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if (permission.equals(permissions[i])) {
                        isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
                if (isGranted) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                }
            }
            boolean never = false;
            for (String permission : denied) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    never = true;
                }
            }
            OnPermissionCallback callback = mCallback;
            mCallback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!granted.isEmpty()) {
                callback.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                callback.onDenied(denied, never);
            }
        }
    }
}
