/*
 * Calendar background block: it reuses the base event JSON, drops the title, and adds a color with
 * rendering set to background.
 */
package com.dralara.kjg.web.sys.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * @description: 日历背景色块事件：开始日期、结束日期、颜色（如 gray、lawngreen）
 */
public class BackgroundEventEle extends BaseEventEle {

    private final String color;

    public BackgroundEventEle(String start, String end, String color) {
        super(start, end, "");
        this.color = color;
    }

    @Override
    public JSONObject getJson() {
        JSONObject json = super.getJson();
        // The empty title passed to the superclass is removed, so the JSON has no title key.
        json.remove("title");
        json.put("color", color);
        json.put("rendering", "background");
        return json;
    }
}
