/*
 * Exercises the face endpoints over HTTP. It covers detection and feature extraction on the base
 * class's generated JPEGs, the upload of a recognised face and its push to display screens over
 * /ws-service, offline batches of recognitions, door passwords and jasypt encryption. Each test
 * arranges its rows with JDBC and its photos in the register folder, calls the endpoint, then
 * reads the reply, the queues of the connected screens or the tables. The face picture is expected
 * to yield a 128-value feature and the blank one no face, and most checks rest on that split.
 */
package com.dralara.kjg.web.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** Face checks and features through the face stand-ins, face uploads pushed to display screens, door passwords, jasypt. */
class FaceApiTest extends ApiTestBase {

	/**
	 * Folder the registered photos are read from; reDetect looks for its files here.
	 */
	@Value("${faceFile.register.path}")
	private String registerPath;

	/**
	 * URL-encodes a query value, so characters of the encrypted text such as + or = reach the
	 * server unchanged.
	 */
	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	@Test
	void picturesAreCheckedForAFace() throws Exception {
		String face = jpegBase64(true), blank = jpegBase64(false);
		assertEquals(0, json(post("/api/has_face", "faceImage", face)).getIntValue("status"));
		// The blank picture is refused with 8002.
		assertEquals(8002, json(post("/api/has_face", "faceImage", blank)).getIntValue("status"));
		JSONObject check = postApi("/api/test-face", "{\"imageId\":\"t1\",\"base64\":\"" + face + "\"}");
		assertTrue(check.getJSONObject("data").getBooleanValue("passed"), check.toJSONString());
		// For test-face, a picture without a face is answered with status 500, not with passed set
		// to false.
		assertEquals(500, postApi("/api/test-face", "{\"imageId\":\"t2\",\"base64\":\"" + blank + "\"}").getIntValue("status"));
		// reg-check-face accepts the picture as a data URL, prefix included.
		assertEquals(0, json(post("/api/reg-check-face", "faceImage", "data:image/jpeg;base64," + face)).getIntValue("status"));
	}

	@Test
	void reDetectStoresTheFeatureOfTheRegisteredPhoto() throws Exception {
		String u = uid();
		// Two photos under the names the rows point to: one with a face and one blank.
		Files.write(Path.of(registerPath, u + "a.jpg"), Base64.getDecoder().decode(jpegBase64(true)));
		Files.write(Path.of(registerPath, u + "b.jpg"), Base64.getDecoder().decode(jpegBase64(false)));
		// face_image_name carries a ?s=1 suffix that the file on disk lacks, so reDetect has to
		// find the file without it.
		jdbc.update("INSERT INTO tf_project_emp (id, real_name, job_number, face_image_name) VALUES (?, 'a', ?, ?), (?, 'b', ?, ?)",
				"EA" + u, "JA" + u, u + "a.jpg?s=1", "EB" + u, "JB" + u, u + "b.jpg?s=1");
		assertEquals(0, postApi("/api/reDetect", "{\"jobNumber\":\"JA" + u + "\"}").getIntValue("status"));
		// The blank photo gives 504 and no feature.
		assertEquals(504, postApi("/api/reDetect", "{\"jobNumber\":\"JB" + u + "\"}").getIntValue("status"));
		// The stored feature is a JSON array of 128 numbers.
		assertEquals(128, JSON.parseArray(jdbc.queryForObject("SELECT face_feature FROM tf_project_emp_face_feature WHERE emp_id = ?", String.class, "EA" + u)).size());
	}

	@Test
	void aTokenOpensFeatureExtraction() throws Exception {
		// getToken takes an empty POST. The token it returns is sent as a form field below.
		String token = json(send(request("/api/v1/face/getToken").POST(HttpRequest.BodyPublishers.noBody()))).getJSONObject("data").getString("token");
		JSONObject face = json(post("/api/v1/face/getFaceFeature", "token", token, "imgId", "i1", "base64Img", jpegBase64(true))).getJSONObject("data");
		assertEquals(128, face.getJSONArray("faces").getJSONObject(0).getJSONArray("feature").size());
		JSONObject none = json(post("/api/v1/face/getFaceFeature", "token", token, "imgId", "i2", "base64Img", jpegBase64(false))).getJSONObject("data");
		// A picture with no face still yields one entry in faces, with an empty faceRectangle.
		assertTrue(none.getJSONArray("faces").getJSONObject(0).getJSONObject("faceRectangle").isEmpty());
		// A token that was never issued gets a reply without data.
		assertNull(json(post("/api/v1/face/getFaceFeature", "token", "stale", "imgId", "i3", "base64Img", jpegBase64(true))).get("data"));
	}

	@Test
	void anUploadedFaceIsPushedToTheDisplayScreens() throws Exception {
		String u = uid();
		// A face_id that fits an int and differs from run to run.
		int faceId = (int) (System.nanoTime() % 1_000_000_000);
		// show_device_id lists the screens as comma-separated ids. S3 is left out, so its screen
		// has to receive nothing.
		jdbc.update("INSERT INTO tf_project_device (id, device_id, device_type, show_device_id) VALUES (?, ?, 'pad', ?)", "L" + u, "D" + u, "S1" + u + ",S2" + u);
		jdbc.update("INSERT INTO tf_project_emp (id, real_name, face_id, face_image_name) VALUES (?, '赵六', ?, 'z.jpg')", "E" + u, faceId);
		// The screens connect before the upload so the push can reach them; screen() returns only
		// once each connection is open.
		BlockingQueue<String> one = screen("S1" + u), two = screen("S2" + u), other = screen("S3" + u);
		String upload = "{\"locationId\":\"L" + u + "\",\"filePath\":\"/cap/" + u + ".jpg\",\"faceId\":";
		JSONObject reply = postApi("/api/v1/face/upload-face", upload + faceId + "}");
		assertEquals("赵六", reply.getJSONObject("data").getString("realname"), reply.toJSONString());
		for (BlockingQueue<String> screen : List.of(one, two)) {
			// Each listed screen gets one USER_INFO message carrying the employee id and an avatar
			// under /compress/ named after face_image_name. poll waits up to 5 s and yields null
			// if nothing came.
			JSONObject message = JSON.parseObject(screen.poll(5, TimeUnit.SECONDS));
			assertEquals("USER_INFO", message.getString("type"));
			assertEquals("E" + u, message.getJSONObject("data").getString("id"));
			assertTrue(message.getJSONObject("data").getString("avatar").endsWith("/compress/z.jpg"));
		}
		// faceId -2 gives 7004, and an unknown locationId gives 7001.
		assertEquals(7004, postApi("/api/v1/face/upload-face", upload + "-2}").getIntValue("status"));
		assertEquals(7001, postApi("/api/v1/face/upload-face", upload.replace("L" + u, "none" + u) + faceId + "}").getIntValue("status"));
		// a record that cannot be stored (a path longer than its column) is not answered as passed
		assertEquals(9004, postApi("/api/v1/face/upload-face", upload.replace("/cap/", "/cap/" + "a".repeat(500)) + faceId + "}").getIntValue("status"));
		// S3 was never listed, so 200 ms of silence is expected there.
		assertNull(other.poll(200, TimeUnit.MILLISECONDS));
		assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM tf_project_face_history WHERE location_id = ?"
				+ " AND create_date > NOW() - INTERVAL 1 MINUTE", Integer.class, "L" + u));
	}

	/** A display screen connected to /ws-service; what it is sent lands in the queue. */
	private BlockingQueue<String> screen(String deviceId) {
		// Frames are queued in arrival order. A message split into parts would land as several
		// entries, since last is not checked.
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		http.newWebSocketBuilder().buildAsync(URI.create("ws://127.0.0.1:" + port + "/ws-service?deviceId=" + deviceId), new WebSocket.Listener() {
			@Override
			public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
				received.add(data.toString());
				// The JDK WebSocket delivers only as many messages as requested, so each frame
				// asks for the next one. Without this the screen would stop after its first
				// message.
				ws.request(1);
				// A null stage tells the WebSocket that the data can be released at once.
				return null;
			}
		}).join();
		return received;
	}

	@Test
	void offlineRecognitionsAreUploadedTogether() throws Exception {
		String u = uid();
		int faceId = (int) (System.nanoTime() % 1_000_000_000);
		jdbc.update("INSERT INTO tf_project_device (id, device_id, device_type) VALUES (?, ?, 'pad')", "L" + u, "D" + u);
		jdbc.update("INSERT INTO tf_project_emp (id, real_name, face_id) VALUES (?, '钱七', ?)", "E" + u, faceId);
		// One offline record; its second copy gets another file and a createTime one minute later.
		String one = "{\"faceId\":" + faceId + ",\"padId\":\"L" + u + "\",\"url\":\"/off/1.jpg\",\"createTime\":\"2026-01-05 07:30:00\"}";
		String list = "[" + one + "," + one.replace("1.jpg", "2.jpg").replace("07:30", "07:31") + "]";
		// padId appears both in the query and in each record. The record's padId is what the
		// failing batch below changes.
		assertEquals(0, postApi("/api/v1/face/upload-face-offline?padId=L" + u, list).getIntValue("status"));
		// each row keeps the time of its record
		assertEquals(List.of("2026-01-05 07:30:00", "2026-01-05 07:31:00"), jdbc.queryForList("SELECT DATE_FORMAT(create_date, '%Y-%m-%d %T')"
				+ " FROM tf_project_face_history WHERE location_id = ? AND emp_id = ? ORDER BY 1", String.class, "L" + u, "E" + u));
		// a stranger's record after an employee's is stored with no employee
		postApi("/api/v1/face/upload-face-offline?padId=L" + u, "[" + one.replace("1.jpg", "3.jpg") + ","
				+ one.replace("1.jpg", "4.jpg").replace("\"faceId\":" + faceId, "\"faceId\":-2") + "]");
		// The stranger's row is found by its file path, since it has no employee to match on.
		assertNull(jdbc.queryForObject("SELECT emp_id FROM tf_project_face_history WHERE location_id = ? AND file_path = '/off/4.jpg'",
				String.class, "L" + u));
		JSONObject failed = postApi("/api/v1/face/upload-face-offline?padId=L" + u, "[" + one.replace("L" + u, "none") + "]");
		// A record naming an unknown location makes the batch fail with 9004, and the error
		// message names locationId.
		assertEquals(9004, failed.getIntValue("status"));
		assertEquals("保存失败(locationId)", failed.getString("errMsg"));
	}

	@Test
	void aDoorGetsItsPasswordAndReportsTheResult() throws Exception {
		String u = uid();
		// A gate row with a clear password and an expiry time.
		jdbc.update("INSERT INTO tf_project_device (id, device_id, device_type, password, expire_time) VALUES (?, ?, 'gate', '654321', '2030-01-31 18:00:00')",
				"L" + u, "D" + u);
		JSONObject pwd = json(get("/api/v1/password/get?locationId=L" + u)).getJSONObject("data");
		// The password goes out as its md5, and the expiry is cut to minutes.
		assertEquals(md5("654321"), pwd.getString("pwd"));
		assertEquals("2030-01-31 18:00", pwd.getString("expireTime"));
		assertEquals(9001, json(get("/api/v1/password/get?locationId=none" + u)).getIntValue("status"));
		assertEquals(0, postApi("/api/v1/password/report", "{\"locationId\":\"L" + u + "\",\"pass\":\"1\"}").getIntValue("status"));
		// A report without pass is refused with 9001. The log keeps the "1" from the accepted
		// report.
		assertEquals(9001, postApi("/api/v1/password/report", "{\"locationId\":\"L" + u + "\"}").getIntValue("status"));
		assertEquals("1", jdbc.queryForObject("SELECT pass FROM tf_project_password_log WHERE location_id = ?", String.class, "L" + u));
	}

	@Test
	void jasyptEncryptsAndDecrypts() throws Exception {
		// Encryption needs no sign-in, and the result must not contain the plain text.
		String crypt = json(get("/api/v1/jasypt?pwd=kjg")).getString("data");
		assertFalse(crypt.contains("kjg"));
		// decrypting needs sign-in with its permission
		assertEquals(401, get("/api/v1/jasyptDecrypt?cryptStr=" + enc(crypt)).statusCode());
		loginAs();
		// A signed-in user without the decrypt permission still gets 401.
		assertEquals(401, get("/api/v1/jasyptDecrypt?cryptStr=" + enc(crypt)).statusCode());
		loginAdmin();
		assertEquals("kjg", json(get("/api/v1/jasyptDecrypt?cryptStr=" + enc(crypt))).getString("data"));
		// Without the pwd parameter the request fails with 400.
		assertEquals(400, get("/api/v1/jasypt").statusCode());
	}
}
