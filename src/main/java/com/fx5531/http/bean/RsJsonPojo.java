/*
 * Gson target for the login and user endpoints. LoginActivity tests sucess and copies the other
 * fields into the "config" preferences. Gson maps the fields by name, so each name must match its
 * JSON key exactly, misspellings included.
 */
package com.fx5531.http.bean;

/**
 * 后台返回的用户信息；成功时 sucess 为 "sucess"。
 */
public class RsJsonPojo {
    private String sucess;
    private String uid;
    private String userName;
    private String cupw;
    private String ran;
    private String pic;
    private String sex;
    private String time;

    public String getSucess() {
        return sucess;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getCupw() {
        return cupw;
    }

    public String getRan() {
        return ran;
    }

    public String getPic() {
        return pic;
    }

    public String getSex() {
        return sex;
    }

    public String getTime() {
        return time;
    }
}
