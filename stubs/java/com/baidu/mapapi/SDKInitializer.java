/*
 * Stand-in for the Baidu map SDK's entry point (com.baidu.mapapi.SDKInitializer): keeps the
 * privacy consent and the coordinate system the maps show. As with the SDK, initialize needs the
 * consent first.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static boolean sAgreePrivacy;
    private static CoordType sCoordType = CoordType.BD09LL;

    private SDKInitializer() {
    }

    public static void setAgreePrivacy(Context context, boolean agree) {
        sAgreePrivacy = agree;
    }

    public static void initialize(Context context) {
        if (!sAgreePrivacy) {
            throw new IllegalStateException("SDKInitializer.setAgreePrivacy(context, true) must come before initialize");
        }
    }

    public static void setCoordType(CoordType coordType) {
        sCoordType = coordType;
    }

    public static CoordType getCoordType() {
        return sCoordType;
    }
}
