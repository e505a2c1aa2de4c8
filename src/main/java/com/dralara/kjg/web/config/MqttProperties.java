/*
 * Binds the mqtt.* properties to a Spring bean: broker address, client id, comma-separated topics,
 * and timeout and keepalive in seconds, with accessors generated by Lombok.
 */
package com.dralara.kjg.web.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * MQTT 客户端配置（mqtt.*）
 */
@Data
@Component
@ConfigurationProperties(prefix = "mqtt")
public class MqttProperties {

	/** 服务器地址，如 tcp://127.0.0.1:1883 */
	private String host;

	private String clientId;

	/** 订阅的主题，多个用逗号分隔 */
	private String topic;

	/** 连接超时（秒） */
	private int timeout;

	/** 心跳间隔（秒） */
	private int keepalive;
}
