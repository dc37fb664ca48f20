/*
 * Envelope for the service-agreement reply: a status code, a message and the agreement object. msg
 * and obj start non-null, as an empty string and a fresh PolicyInfoObjModel, so readers get values
 * before any setter runs, although setObj can still store null.
 */
package com.qualador.yyxcemf.adde.entity;

public final class PolicyInfoModel {
    private int code;

    private String msg = "";

    /**
     * 服务协议obj
     */
    private PolicyInfoObjModel obj = new PolicyInfoObjModel();

    public final int getCode() {
        return this.code;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final String getMsg() {
        return this.msg;
    }

    public final void setMsg(String msg) {
        this.msg = msg;
    }

    public final PolicyInfoObjModel getObj() {
        return this.obj;
    }

    public final void setObj(PolicyInfoObjModel policyInfoObjModel) {
        this.obj = policyInfoObjModel;
    }

    /**
     * obj is printed through its own toString, which shows only pageUrl.
     */
    public String toString() {
        return "PolicyInfoModel(code=" + this.code + ", msg='" + this.msg + "', obj=" + this.obj + ")";
    }
}
