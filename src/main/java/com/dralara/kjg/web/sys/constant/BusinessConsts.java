/*
 * Fixed business code strings, each paired with a description, read through getCode and getDesc.
 * The public setters change the shared enum constant itself, so a change is seen by every caller
 * for the rest of the run.
 */
package com.dralara.kjg.web.sys.constant;

/**
 * @description: 业务常量
 */
public enum BusinessConsts {

    DEVICE_DISABLE("0","关闭"),
    DEVICE_ENABLE("1","启用"),
    GUEST_FACE_ID("-2", "访客人脸编码"),
    LOGIN_CODE_ADMIN("admin","二级管理员编码"),
    lOGIN_CODE_SYSTEM("system","系统管理员编码"),
    AUTHORITY_HAVE("1","权限级别_拥有"),
    AUTHORITY_MANAGE("2","权限级别_管理");
    ;
    private String code;

    private String desc;

    BusinessConsts(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
