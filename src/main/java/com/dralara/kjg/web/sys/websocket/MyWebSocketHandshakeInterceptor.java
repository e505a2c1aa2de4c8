/*
 * Spring WebSocket handshake interceptor. beforeHandshake reads the deviceId request parameter
 * from the servlet request and refuses the handshake with 400 when it is missing or blank.
 * Otherwise it stores the trimmed value under deviceId in the attributes, which Spring copies into
 * the WebSocket session for the handler to read.
 */
package com.dralara.kjg.web.sys.websocket;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.server.HandshakeInterceptor;

/**
 * 握手拦截：取连接地址上的 deviceId 参数（显示屏设备ID）放入会话属性，没有该参数时拒绝握手
 */
public class MyWebSocketHandshakeInterceptor implements HandshakeInterceptor {

    private static final String ID_NAME = "deviceId";
    private static final Logger logger = LoggerFactory.getLogger(MyWebSocketHandshakeInterceptor.class);

    @Override
    public boolean beforeHandshake(ServerHttpRequest request, ServerHttpResponse response, WebSocketHandler wsHandler,
            Map<String, Object> attributes) {
        String deviceId = null;
        // Only servlet-backed requests expose parameters here; any other request type leaves
        // deviceId null and is refused.
        if (request instanceof ServletServerHttpRequest) {
            deviceId = ((ServletServerHttpRequest) request).getServletRequest().getParameter(ID_NAME);
        }
        if (null == deviceId || deviceId.trim().isEmpty()) {
            logger.info("websocket handshake refused: no deviceId");
            response.setStatusCode(HttpStatus.BAD_REQUEST);
            return false;
        }
        // Trimming makes " 7 " and "7" name the same device.
        attributes.put(ID_NAME, deviceId.trim());
        return true;
    }

    /**
     * Nothing is done after the handshake, and a handshake exception passed here is ignored.
     */
    @Override
    public void afterHandshake(ServerHttpRequest request, ServerHttpResponse response, WebSocketHandler wsHandler,
            Exception exception) {
    }
}
