/*
 * Builds a USER_INFO message holding an employee's id, real name and avatar, serializes it to JSON
 * and pushes it to one terminal's WebSocket connection through the shared handler.
 */
package com.dralara.kjg.web.sys.websocket;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(name = "biz.display.enable", havingValue = "true")
public class WebSocketMessageProvider {
    @Autowired
    MyWebSocketHandler myWebSocketHandler;

    public void sendUserInfo(String termianlCode, String empId, String realname, String avatar) {
        Map<String, String> data = new HashMap<>(16);
        data.put("id", empId);
        data.put("realname", realname);
        data.put("avatar", avatar);
        // The resulting JSON looks like
        // {"type":"USER_INFO","data":{"id":...,"realname":...,"avatar":...}}.
        Map<String, Object> message = ImmutableMap.of(
                "type", "USER_INFO",
                "data", data
        );
        // The terminal code is used as the handler's device key; if that device has no open
        // connection, the message is dropped with a warning.
        myWebSocketHandler.sendMessage(termianlCode, JSON.toJSONString(message));
    }


}
