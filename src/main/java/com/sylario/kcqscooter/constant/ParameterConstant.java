/*
 * Request parameter names for account calls: user name, password, email, mobile phone, code, token
 * and nation code.
 */
package com.sylario.kcqscooter.constant;

public class ParameterConstant {
    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_PWD = "password";
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_MOBILEPHONE = "mobilephone";
    public static final String PARAM_CODE = "code";
    public static final String PARAM_TOKEN = "token";
    public static final String NATION_CODE = "nationCode";
}
