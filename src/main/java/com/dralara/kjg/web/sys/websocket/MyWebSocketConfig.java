/*
 * Registers the handler at the "/ws-service" WebSocket endpoint, with the handshake interceptor,
 * but only when biz.display.enable is "true". Spring calls registerWebSocketHandlers once at
 * startup. The handler and interceptor it registers come from this class's @Bean methods, so the
 * registered handler is the same singleton that other beans autowire to push messages.
 */
package com.dralara.kjg.web.sys.websocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

@Configuration
@EnableWebSocket
@ConditionalOnProperty(name = "biz.display.enable", havingValue = "true")
public class MyWebSocketConfig implements WebMvcConfigurer, WebSocketConfigurer {
    private final static Integer MAX_BUFFER_SIZE = 1024 * 10;
    private static final Logger LOGGER = LoggerFactory.getLogger(MyWebSocketConfig.class);

    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        LOGGER.info("MessageQueue started");
        // Handshakes from any origin are accepted. The interceptor runs before the handler, and
        // the handler later reads a "deviceId" session attribute, so that attribute has to be
        // present by the time the connection is established.
        registry.addHandler(myWebSocketHandler(), "/ws-service")
                .setAllowedOrigins("*")
                .addInterceptors(myInterceptor());

        LOGGER.info("WebSocketHandlerRegistry successfully");
    }

    @Bean
    public MyWebSocketHandler myWebSocketHandler() {
        return new MyWebSocketHandler();
    }

    @Bean
    public MyWebSocketHandshakeInterceptor myInterceptor() {
        return new MyWebSocketHandshakeInterceptor();
    }


}
