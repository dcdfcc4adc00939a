package com.sylario.kcqscooter.constant;

public class UrlConstant {
    public static final String URL_REGISTER = "http://203.0.113.10:8080/CAR/login/userRegister2.html";
    public static final String URL_LOGIN = "http://203.0.113.10:8080/CAR/login/userLogin.html";
    public static final String URL_CHANGE_PWD = "http://203.0.113.10:8080/CAR/login/changePwd.html";
    public static final String URL_GET_CHECKCODE = "http://203.0.113.10:8080/CAR/login/getCode.html";
}
