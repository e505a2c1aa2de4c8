/*
 * Shared string constants, each with a code the program uses and a readable description: the
 * query-button marker, the start and end times of a day, and the lowercase Windows OS-name prefix.
 */
package com.dralara.kjg.web.sys.constant;

/**
 * @description: 通用常量
 */
public enum CommonConsts {

    BUTTON_TYPE_QUERY("1", "列表请求来自查询按钮（回到第一页）"),
    START_TIME_OF_DAY("00:00:00", "一天的开始时间"),
    END_TIME_OF_DAY("23:59:59", "一天的结束时间"),
    SYSTEM_TYPE_WIN("win", "Windows系统名前缀（小写）");

    private final String code;

    private final String desc;

    CommonConsts(String code, String desc) {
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
