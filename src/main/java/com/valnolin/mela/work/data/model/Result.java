/*
 * Reads an API answer's code and msg through XJson, so a missing code gives 0 and a missing or
 * null msg gives an empty string; needLogin is set only when the code is exactly 401.
 */
package com.valnolin.mela.work.data.model;

import com.valnolin.mela.work.utils.XJson;

import org.json.JSONObject;

/**
 * The code and msg of an API answer; code 401 asks for a login.
 */
public class Result {
    private int code;
    private String msg;
    private boolean needLogin;

    /**
     * Leaves code at 0, msg null and needLogin false.
     */
    public Result() {
    }

    public Result(JSONObject answer) {
        code = XJson.getInt(answer, "code", 0);
        msg = XJson.getString(answer, "msg");
        setNeedLogin(code == 401);
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
