/*
 * Checks the MQTT path between the program and the devices, with a Paho client playing a device on
 * the local broker at port 1883. Before each test a fresh client connects under a unique id, and
 * after it the client is closed. Every message on the subscribed topics lands in one queue as
 * "topic payload", and the tests poll that queue with a timeout. The program's console output is
 * captured to confirm that it heard the same messages.
 */
package com.dralara.kjg.web.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** The Mosquitto broker between the program and the devices: a device plays here with its own MQTT client. */
@ExtendWith(OutputCaptureExtension.class)
class MqttApiTest extends ApiTestBase {

	private MqttClient device;
	/**
	 * Shared by both subscriptions; the topic at the start of each entry tells them apart.
	 */
	private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

	@BeforeEach
	void connectDevice() throws Exception {
		// The uid in the client id keeps connections from sharing an id, which under MQTT would
		// make the broker drop the older one. MemoryPersistence keeps the client's state off disk.
		device = new MqttClient("tcp://127.0.0.1:1883", "dev-" + uid(), new MemoryPersistence());
		device.connect();
		// Everything under leface/test/ at QoS 1, including what this client publishes itself.
		device.subscribe("leface/test/#", 1, (topic, message) -> received.add(topic + " " + new String(message.getPayload())));
		// The fixed topic the program publishes employees on.
		device.subscribe("leface/syncuser/dev_id", 1, (topic, message) -> received.add(topic + " " + new String(message.getPayload())));
	}

	@AfterEach
	void disconnectDevice() throws Exception {
		device.disconnect();
		device.close();
	}

	@Test
	void pushedMessagesReachTheDevicesAndTheProgramHearsWhatArrives(CapturedOutput output) throws Exception {
		String u = uid();
		// The push endpoint publishes msg on the given topic and answers with a fixed text.
		assertEquals("测试成功", get("/api/v1/face/push?topic=leface/test/" + u + "&msg=open").body());
		assertEquals("leface/test/" + u + " open", received.poll(5, TimeUnit.SECONDS));
		device.publish("leface/test/" + u + "/up", "{\"devId\":\"d1\"}".getBytes(), 1, false);
		// The device is subscribed to leface/test/#, so it also receives its own message on the
		// /up subtopic.
		assertEquals("leface/test/" + u + "/up {\"devId\":\"d1\"}", received.poll(5, TimeUnit.SECONDS));
		// The program logs incoming messages asynchronously, so this waits up to 50 × 100 ms = 5 s
		// for the line about the device's message.
		for (int i = 0; i < 50 && !output.getOut().contains("rev topic:leface/test/" + u + "/up"); i++) {
			Thread.sleep(100);
		}
		// The log line puts a full-width colon before the payload.
		assertTrue(output.getOut().contains("rev topic:leface/test/" + u + " msg：open"));
		assertTrue(output.getOut().contains("rev topic:leface/test/" + u + "/up msg：{\"devId\":\"d1\"}"));
	}

	@Test
	void anEmployeeIsPublishedWithFeatureAndCard() throws Exception {
		String u = uid();
		// E has a card and a feature, F has neither, and G has a card only. The reply text reports
		// face and card separately.
		jdbc.update("INSERT INTO tf_project_emp (id, real_name, job_number, card_no) VALUES (?, '孙八', ?, 'C8'), (?, '周九', ?, NULL), (?, '吴十', ?, 'C10')",
				"E" + u, "J" + u, "F" + u, "K" + u, "G" + u, "L" + u);
		jdbc.update("INSERT INTO tf_project_emp_face_feature (emp_id, face_feature) VALUES (?, '[0.5,0.25]')", "E" + u);
		assertEquals("人脸下发成功，IC卡下发成功", json(post("/api/v1/face/publish", "id", "E" + u)).getString("data"));
		JSONObject user = published("J" + u);
		assertEquals("孙八", user.getString("user_name"));
		assertEquals("C8", user.getString("card_num"));
		assertEquals("[0.5,0.25]", user.getJSONArray("face_feature").toJSONString());
		// With neither a card nor a photo, the body is a plain error text, not JSON.
		assertEquals("人脸特征值提取失败！", post("/api/v1/face/publish", "id", "F" + u).body(), "no card and no photo");
		// a card without a photo still goes out
		assertEquals("人脸下发失败（无底库或底库质量较差），IC卡下发成功", json(post("/api/v1/face/publish", "id", "G" + u)).getString("data"));
		assertEquals("C10", published("L" + u).getString("card_num"));
	}

	/** The user that the program published for this job number. */
	private JSONObject published(String jobNumber) throws Exception {
		// Skips queued messages for other employees. A poll that times out gives null and ends the
		// loop; substring then throws and the test fails.
		String message;
		do {
			message = received.poll(5, TimeUnit.SECONDS);
		} while (message != null && !message.contains(jobNumber));
		return JSON.parseObject(message.substring("leface/syncuser/dev_id ".length()));
	}
}
