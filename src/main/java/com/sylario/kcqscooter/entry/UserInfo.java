/*
 * Holds a nation code, user name, password and login flag, with getters, setters and a toString.
 */
package com.sylario.kcqscooter.entry;

public class UserInfo {
    private String nationCode;
    private String userName;
    private String pwd;
    private boolean isLogin;

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    /**
     * The empty constructor leaves all strings null and isLogin false, so toString then prints
     * userName='null'.
     */
    public UserInfo() {
    }

    /**
     * The parameter order differs from the field order, and countryCode is stored in nationCode.
     */
    public UserInfo(String userName, String pwd, String countryCode, boolean isLogin) {
        this.isLogin = isLogin;
        this.userName = userName;
        this.pwd = pwd;
        this.nationCode = countryCode;
    }

    public String getNationCode() {
        return nationCode;
    }

    public void setNationCode(String nationCode) {
        this.nationCode = nationCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * Prints userName, pwd and isLogin as they are stored; nationCode is not included.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "userName='" + userName + '\'' +
                ", pwd='" + pwd + '\'' +
                ", isLogin=" + isLogin +
                '}';
    }
}
