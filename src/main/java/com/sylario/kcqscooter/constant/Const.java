/*
 * A key string for the first speed setting value.
 */
package com.sylario.kcqscooter.constant;

public class Const {
    public static final String KEY_ONE_SPEED_NUM = "key_one_speed_num";
}
