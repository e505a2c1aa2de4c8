/*
 * Immutable calendar event holding title, start and end strings, which it turns into a
 * FullCalendar-style JSON object; subclasses extend getJson.
 */
package com.dralara.kjg.web.sys.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * @description: 日历事件（FullCalendar 格式）：标题、开始日期、结束日期（yyyy-MM-dd，结束不含）
 */
public class BaseEventEle {

    protected final String start;

    protected final String end;

    protected final String title;

    public BaseEventEle(String start, String end, String title) {
        this.start = start;
        this.end = end;
        this.title = title;
    }

    /**
     * Builds a new object on each call, so a subclass can change the result without affecting
     * later calls.
     */
    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("start", start);
        json.put("end", end);
        return json;
    }
}
