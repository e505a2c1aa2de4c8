/*
 * Keeps at most one open WebSocket session per device id in a static concurrent map, and sends
 * text messages to a device by that id. Connections are keyed by the "deviceId" session attribute.
 * A second open connection for the same id is closed with SERVICE_RESTARTED, and
 * afterConnectionClosed skips removal for that code, so the earlier live session keeps its entry.
 * sendMessage checks isConnected before writing to the session.
 */
package com.dralara.kjg.web.sys.websocket;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

@ConditionalOnProperty(name = "biz.display.enable", havingValue = "true")
public class MyWebSocketHandler extends TextWebSocketHandler {

    private final static String ID_NAME = "deviceId";
    private static final Logger logger = LoggerFactory.getLogger(MyWebSocketHandler.class);

    //连接池
    private static final Map<String, WebSocketSession> SESSIONS = new ConcurrentHashMap<>();

    @Override
    public void afterConnectionEstablished(WebSocketSession session) throws Exception {
        // A missing deviceId attribute makes toString throw a NullPointerException, and the
        // connection is not stored.
        String key = session.getAttributes().get(ID_NAME).toString();
        // A stored session that is no longer open is replaced by the new one; an open stored
        // session wins, and the newcomer is rejected.
        if (SESSIONS.containsKey(key)) {
            // 判断够状态，关闭重复的 session
            if (!SESSIONS.get(key).isOpen()) {
                SESSIONS.remove(key);
            } else {
                // This close code is what afterConnectionClosed uses to tell a rejected duplicate
                // apart from a real disconnect.
                session.close(CloseStatus.SERVICE_RESTARTED);
                logger.info("Connection has already exist, closed new connection");
                return;
            }
        }
        SESSIONS.put(key, session);
        logger.info("new connection[" + key + "] successfully");
    }

    @Override
    public void handleTransportError(WebSocketSession session, Throwable exception) throws Exception {
        if (session.isOpen()) {
            session.close();
        }
    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus closeStatus) {
        String key = session.getAttributes().get(ID_NAME).toString();
        // The rejected duplicate shares its key with the live session, so removing the entry here
        // would drop the live one. Any session closed with this code leaves its entry in place; a
        // stale entry is replaced on the next connection because of the isOpen check there.
        if (!closeStatus.equalsCode(CloseStatus.SERVICE_RESTARTED)) {
            SESSIONS.remove(key);
            logger.debug("websocket connection closed,current connections is " + SESSIONS.size());
        }else {
            logger.debug("websocket connection closed by SERVICE_RESTARTED,current connections is " + SESSIONS.size());
        }
    }

    @Override
    public boolean supportsPartialMessages() {
        // Returning false means only complete messages are delivered to the handler.
        return false;
    }

    /**
     * Returns true only for a stored session that is still open; an unknown key or a closed
     * session is logged and gives false.
     */
    public boolean isConnected(String key) {
        if (SESSIONS.containsKey(key)) {
            WebSocketSession session = SESSIONS.get(key);
            if (null != session && session.isOpen()) {
                return true;
            } else {
                logger.info("connection[" + key + "] closed");
                return false;
            }
        } else {
            logger.info("connection[" + key + "] not found");
            return false;
        }
    }

    public void sendMessage(String key, String content) {
        logger.info("send content>>> " + content);
        if (isConnected(key)) {
            try {
                WebSocketSession wss = SESSIONS.get(key);
                // Locking on the session stops concurrent callers from interleaving writes on one
                // connection.
                synchronized (wss) {
                    wss.sendMessage(new TextMessage(content));
                }
            } catch (IOException e) {
                // Send failures are only printed, so callers get no signal that delivery failed.
                e.printStackTrace();
            }
        } else {
            logger.warn("Send failure, connection [" + key + "] interrupt ");
        }

    }
}
