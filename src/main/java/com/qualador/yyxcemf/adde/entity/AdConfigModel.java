/*
 * Plain mutable holder for a result code, a message, a string-to-string map and two int flags,
 * vacation and closeAd; the fields start at 0 and null until their setters run.
 */
package com.qualador.yyxcemf.adde.entity;

import java.util.Map;

/** 广告开关 */
public class AdConfigModel {

    /**
     * Reference values for code; nothing here compares against them, and since ERRORCODE is 0, a
     * code that was never set reads the same as a failure.
     */
    public static final int SUCCESSCODE= 200;//成功
    public static final int ERRORCODE= 0;//失败
    public static final int USEREXISTCODE= 1;

    private int vacation;

    private int closeAd;

    private int code;
    private String msg;
    private Map<String, String> obj;

    public int getCloseAd() {
        return closeAd;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns the stored map reference itself, so a caller that edits it changes this model's
     * state.
     */
    public Map<String, String> getObj() {
        return obj;
    }

    public int getVacation() {
        return vacation;
    }

    public void setCloseAd(int closeAd) {
        this.closeAd = closeAd;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(Map<String, String> obj) {
        this.obj = obj;
    }

    public void setVacation(int vacation) {
        this.vacation = vacation;
    }
}
