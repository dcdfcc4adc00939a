package com.sylario.kcqscooter.constant;

public class UrlConstant {
    /**
     * The account server: the vendor's address unless the system property kcq.server names
     * another one (e.g. -Dkcq.server=http://127.0.0.1:8080 for a server on this machine).
     * Read once, when the class loads.
     */
    public static final String SERVER = System.getProperty("kcq.server", "http://203.0.113.10:8080");
    public static final String URL_REGISTER = SERVER + "/CAR/login/userRegister2.html";
    public static final String URL_LOGIN = SERVER + "/CAR/login/userLogin.html";
    public static final String URL_CHANGE_PWD = SERVER + "/CAR/login/changePwd.html";
    public static final String URL_GET_CHECKCODE = SERVER + "/CAR/login/getCode.html";
}
