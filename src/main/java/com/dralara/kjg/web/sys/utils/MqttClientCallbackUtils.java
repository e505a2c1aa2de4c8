/*
 * Paho MQTT callback that logs every incoming message and, when the connection drops, tries to
 * restore it with the client and options it was built with. The constructor stores the client, the
 * connect options, and the topic and QoS arrays for the callbacks to share.
 */
package com.dralara.kjg.web.sys.utils;

import com.dralara.kjg.web.config.MqttProperties;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class MqttClientCallbackUtils implements MqttCallbackExtended {
    private static final Logger log = LoggerFactory.getLogger(MqttClientCallbackUtils.class);
    private MqttClient client;
    private MqttConnectOptions options;
    private String[] topic;
    private int[] qos;

    @Autowired
    private MqttProperties mqttProperties;

    public MqttClientCallbackUtils(MqttClient client, MqttConnectOptions options, String[] topic, int[] qos) {
        this.client = client;
        this.options = options;
        this.topic = topic;
        this.qos = qos;
    }

    @Override
    public void connectionLost(Throwable throwable) {
        log.info("MQTT lose connection, try to connect......");
        try {
            // A client that exists and is disconnected calls reconnect; otherwise the stored
            // options get automatic reconnect switched on and connect is called. A null client
            // reaches the else branch, and the resulting NullPointerException is caught below.
            if (null != client && !client.isConnected()) {
                client.reconnect();
                log.error("try to connect again....");
            } else {
                options.setAutomaticReconnect(true);
                client.connect(options);
                log.error("try to build new connection");
            }
        } catch (Exception e) {
            // Failures are only printed; this callback does not retry again by itself.
            e.printStackTrace();
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
        //publish后会执行到这里
    }


    // subscribe后得到的消息会执行到这里面
    public void messageArrived(String topic, MqttMessage message) {
        try {
            // The payload is decoded with the platform default charset and only logged; catching
            // exceptions keeps them from reaching the Paho client, which closes the connection
            // when messageArrived throws.
            String msg = new String(message.getPayload());
            log.info("rev topic:" + topic + " msg：" + msg);
        } catch (Exception e) {
            log.info("handle mqtt msg exception:" + e);
        }
    }

    /**
     * Paho calls this after a connect or an automatic reconnect; reconnect tells which, and s is
     * the server URI.
     */
    @Override
    public void connectComplete(boolean reconnect, String s) {
        //连接完成
    }
}
