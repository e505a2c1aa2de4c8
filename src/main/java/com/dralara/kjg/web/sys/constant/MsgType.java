/*
 * Message types whose code is stored as msg_type in push records; only the system notice type is
 * defined.
 */
package com.dralara.kjg.web.sys.constant;

/**
 * @description: 消息类型，code 存入消息推送记录的 msg_type
 */
public enum MsgType {

    SYS_NOTICE("notice", "系统通知");

    private final String code;

    private final String desc;

    MsgType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
