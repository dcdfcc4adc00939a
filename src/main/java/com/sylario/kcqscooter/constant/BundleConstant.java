/*
 * Bundle key and values that select modify or forgotten-password mode.
 */
package com.sylario.kcqscooter.constant;

public class BundleConstant {
    public static final String BUNDLE_PWD_TITLE = "BUNDLE_PWD";
    public static final int BUNDLE_PWD_MODIFY = 1;
    public static final int BUNDLE_PWD_FORGET = 2;
}
