/*
 * Connects one shared MQTT client to the broker after the Spring application starts, subscribes it
 * to a configured topic list, and lets the rest of the program publish through static methods. At
 * startup run calls connect, which builds the client, the connection options and a QoS array, then
 * passes them to create. create installs the callback, connects and subscribes. The client lives
 * in a static field, so the static publish methods and the instance subscribe method all use that
 * one connection and rely on startup having created it. Setup failures are logged, not rethrown,
 * so the application keeps starting without a connection.
 */
package com.dralara.kjg.web.sys.utils;

import com.dralara.kjg.web.config.MqttProperties;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class MqttClientUtils implements ApplicationRunner {
    private final static Logger log = LoggerFactory.getLogger(MqttClientUtils.class);
    /**
     * Static so the static publish methods can reach the connection the bean builds; getClient
     * sets it once and reuses it on later calls.
     */
    private static MqttClient client;
    
    @Autowired
    private MqttProperties mqttProperties;

    /**
     * Runs once the Spring context is ready because the class is an ApplicationRunner; connect
     * catches every exception, so a broker failure does not stop the application.
     */
    public void run(ApplicationArguments args) {
        log.info("instance and run mqtt......");
        connect();
    }

    private void connect() {
        try {
            getClient();
            MqttConnectOptions options = getOptions();
            // The topic property is a comma-separated list, e.g. "a,b" gives two topics; split
            // does not trim, so spaces next to commas become part of the topic names.
            String[] topic = mqttProperties.getTopic().split(",");
            //配置mqtt消息发送模式
            int[] qos = getQos(topic.length);
            //构建mqtt客户端工具类
            create(options, topic, qos);
        } catch (Exception e) {
            // Any failure in the steps above ends up here and is only logged.
            log.error("mqtt connect fail：" + e);
        }
    }

    /**
     * create mqtt client
     */
    public void getClient() {
        log.info(mqttProperties.getClientId());
        log.info(mqttProperties.getHost());
        try {
            // The client is created only when none exists, so repeated calls keep the first host
            // and client id; if creation fails, the field stays null and the failure is only
            // logged.
            if (null == client) {
                client = new MqttClient(mqttProperties.getHost(), mqttProperties.getClientId(), new MemoryPersistence());
            }
            log.info("--create mqtt client");
        } catch (Exception e) {
            log.error("create mqtt client fail：" + e);
        }
    }

    /**
     * create mqtt config object
     */
    public MqttConnectOptions getOptions() {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setConnectionTimeout(mqttProperties.getTimeout());
        options.setKeepAliveInterval(mqttProperties.getKeepalive());
        // With clean session off, the broker keeps this client id's subscriptions and queued QoS 1
        // messages across disconnects.
        options.setCleanSession(false);
        // A lost connection is tried again, with growing pauses, until the broker answers.
        options.setAutomaticReconnect(true);
        log.info("--create mqtt config object");
        return options;
    }

    /**
     * set msg send mode
     */
    public int[] getQos(int length) {
        int[] qos = new int[length];
        for (int i = 0; i < length; i++) {
            // Every topic gets QoS 1 (at least once), e.g. length 3 gives {1,1,1};
            // subscribe(String[], int[]) pairs this array with the topic array index by index.
            qos[i] = 1;
        }
        log.info("--set msg send mode");
        return qos;
    }

    /**
     * load instance or script topic
     *
     * @param options MqttConnectOptions object
     * @param topic   topics object
     * @param qos     setting send type
     */
    public void create(MqttConnectOptions options, String[] topic, int[] qos) {
        // The callback is registered before connect so it is in place for the first incoming
        // message; it receives the same client, options, topics and QoS used here.
        try {
            //设置回调
            client.setCallback(new MqttClientCallbackUtils(client, options, topic, qos));
            log.info("--add callback function");
            //建立连接
            client.connect(options);
            // All topics are subscribed in one call; an exception from connect or subscribe is
            // logged at info level and not rethrown.
            client.subscribe(topic, qos);
        } catch (Exception e) {
            log.info("load instance or script topic exception：" + e);
        }
    }

    /**
     * Adds one subscription to the shared client, which must already be connected; MQTT errors are
     * printed, not thrown to the caller.
     */
    public void subscribe(String topic, int qos) {
        try {
            log.info("topic:" + topic);
            client.subscribe(topic, qos);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shortcut that publishes with QoS 1 and the retain flag off.
     */
    public static void publish(String topic, String msg) throws Exception {
        publish(1, false, topic, msg);
    }


    /**
     * 发布消息
     *
     * @param qos        消息发布形式
     * @param retained   是否保留服务器数据。设置true后，当mqtt重启后会加载服务器上该topic下最新一条数据。
     * @param topic      主题
     * @param pushMessage 消息体
     * @throws Exception
     */
    public static void publish(int qos, boolean retained, String topic, String pushMessage) throws Exception {
        MqttMessage message = new MqttMessage();
        message.setQos(qos);
        message.setRetained(retained);
        // getBytes() encodes with the platform default charset, so receivers must decode with the
        // same charset.
        message.setPayload(pushMessage.getBytes());
        log.info(client.toString());
        MqttTopic mTopic = client.getTopic(topic);
        if (null == mTopic) {
            log.error("topic：" + topic + " not exist");
        }
        MqttDeliveryToken token;
        // waitForCompletion blocks the calling thread until delivery completes at the message's
        // QoS; for QoS 1 that means the broker has acknowledged it.
        token = mTopic.publish(message);
        token.waitForCompletion();
        if (token.isComplete()) {
            log.info("msg send successful");
        }
    }

    public MqttClientUtils(final MqttProperties mqttProperties) {
        this.mqttProperties = mqttProperties;
    }
}
