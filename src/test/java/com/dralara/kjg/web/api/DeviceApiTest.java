/*
 * Drives the device endpoints over HTTP the way a pad would, and checks each reply against the
 * tables and Redis keys the endpoints write. Pads come either from registerPad in the base class
 * or from rows inserted straight into tf_project_device. Every later request is signed with
 * sign(pad, timestamp), so a pad has to be registered or activated before it can poll, pass or log
 * in to the broker. Ids are built with uid() as a prefix. Only the package-version and testDb
 * tests delete the rows they add.
 */
package com.dralara.kjg.web.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;

import com.alibaba.fastjson.JSONObject;

/** A pad played over HTTP: it registers or is activated, checks its credentials, syncs faces and uploads passes. */
class DeviceApiTest extends ApiTestBase {

	/**
	 * Folder the pads' backup version is read from; the version test writes its VERSION file here.
	 */
	@Value("${backup.padPath}")
	private String padPath;

	/**
	 * Reads the keys that activation leaves for the MQTT side.
	 */
	@Autowired
	private StringRedisTemplate redis;

	/**
	 * Registration or activation request. Its sign is md5(devId + devSn + secret), the same
	 * formula registerPad uses, so a change to one means a change to both.
	 */
	private String body(String devId, String devSn) {
		return "{\"devId\":\"" + devId + "\",\"devSn\":\"" + devSn + "\",\"devName\":\"门口\",\"devAddr\":\"一楼\",\"sign\":\"" + md5(devId + devSn + secret) + "\"}";
	}

	@Test
	void padsRegisterThemselvesOnce() throws Exception {
		// Two fresh ids, id and id + "b", each register once. The later steps reuse their ids and
		// serial numbers to reach the conflict codes.
		String id = "R" + uid();
		for (String devId : new String[] { id, id + "b" }) {
			JSONObject reply = postApi("/api/dev_register", body(devId, "SN" + devId));
			assertEquals(0, reply.getIntValue("status"), reply.toJSONString());
			// The authCode in the reply equals the one stored on the row, and that stored code is
			// what later signed requests from this pad are hashed with.
			assertEquals(jdbc.queryForObject("SELECT auth_code FROM tf_project_device WHERE device_id = ?", String.class, devId),
					reply.getJSONObject("data").getString("authCode"));
		}
		// The same devId with another devSn is answered 3001, and a new devId that carries an
		// existing devSn is answered 3002.
		assertEquals(3001, postApi("/api/dev_register", body(id, "SNother" + id)).getIntValue("status"));
		assertEquals(3002, postApi("/api/dev_register", body(id + "c", "SN" + id)).getIntValue("status"));
		// A devId containing a space is refused with 9001.
		assertEquals(9001, postApi("/api/dev_register", body(id + " d", "SN" + id + "d")).getIntValue("status"));
		// a caller without the API secret gets no device
		assertEquals(4004, postApi("/api/dev_register", body(id + "e", "SN" + id + "e").replace("\"sign\":\"", "\"sign\":\"x")).getIntValue("status"));
		// The request with the broken signature leaves no row behind.
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM tf_project_device WHERE device_id = ?", Integer.class, id + "e"));
	}

	@Test
	void aPreparedDeviceIsActivatedOnceWithTheDerivedAuthCode() throws Exception {
		String id = "A" + uid();
		// The rows get no serial number, only a placeholder name. Activation has to fill them in.
		jdbc.update("INSERT INTO tf_project_device (device_id, device_name, device_type) VALUES (?, 'new', 'pad'), (?, 'new', 'pad')", id, id + "b");
		for (String devId : new String[] { id, id + "b" }) {
			JSONObject reply = postApi("/api/dev_activate", body(devId, "SN" + devId));
			// The activation authCode is derived, not random: md5(devId + devSn + secret). For
			// devId A1 and devSn SNA1 it is the md5 of "A1SNA1" followed by the secret.
			assertEquals(md5(devId + "SN" + devId + secret), reply.getJSONObject("data").getString("authCode"));
		}
		Map<String, Object> row = jdbc.queryForMap("SELECT bind_device_sn, dev_status, device_name FROM tf_project_device WHERE device_id = ?", id);
		assertEquals("SN" + id, row.get("bind_device_sn"));
		// Activation binds the serial number, sets dev_status to "0" and replaces the placeholder
		// name 'new' with devName from the request.
		assertEquals("0", row.get("dev_status"));
		assertEquals("门口", row.get("device_name"));
		assertEquals("0", redis.opsForValue().get("kjg:" + id + ":face-latest-ts"), "the device keys that the MQTT side reads");
		assertEquals("SN" + id, redis.opsForValue().get("kjg:" + id + ":bind-sn"));
		// A second activation of the same id with another serial is refused with 3005. An id with
		// no prepared row is refused with 3006.
		assertEquals(3005, postApi("/api/dev_activate", body(id, "SNagain")).getIntValue("status"));
		assertEquals(3006, postApi("/api/dev_activate", body("none" + id, "SN1")).getIntValue("status"));
	}

	@Test
	void authCheckAcceptsOnlyTheRightSignature() throws Exception {
		String[] pad = registerPad();
		// Timestamps are seconds with three decimals of milliseconds. sign() hashes this exact
		// string, so the string sent must match it character for character.
		String ts = "1700000000.123";
		String check = "{\"devId\":\"" + pad[0] + "\",\"devSn\":\"" + pad[1] + "\",\"timestamp\":\"" + ts + "\",\"sign\":\"";
		JSONObject ok = postApi("/api/dev_authcheck", check + sign(pad, ts) + "\"}");
		// A good signature is answered with the pad's stored details, here the devAddr "hall" that
		// registerPad sent.
		assertEquals("hall", ok.getJSONObject("data").getString("devAddr"), ok.toJSONString());
		assertEquals(4004, postApi("/api/dev_regcheck", check + md5("wrong") + "\"}").getIntValue("status"));
	}

	@Test
	void syncFaceHandsOutTheMappingsChangedSinceTheLastPoll() throws Exception {
		String u = uid();
		String[] pad = registerPad();
		// The pad is hung under a gate through parent_id. The gate's access control point SBDG… is
		// the dev_id the auth mappings name, so the pad reaches the mappings only through this
		// chain.
		jdbc.update("INSERT INTO tf_project_device (device_id, device_type) VALUES (?, 'gate')", "G" + u);
		jdbc.update("UPDATE tf_project_device SET parent_id = ?, parent_codes = ? WHERE device_id = ?", "G" + u, "G" + u + ",", pad[0]);
		jdbc.update("INSERT INTO tf_project_access_control (access_control_id, device_id) VALUES (?, ?)", "SBDG" + u, "G" + u);
		jdbc.update("INSERT INTO tf_project_emp (id, real_name, card_no) VALUES (?, '张三', 'C1'), (?, '李四', 'C2')", "E1" + u, "E2" + u);
		jdbc.update("INSERT INTO tf_project_emp_face_feature (emp_id, face_feature) VALUES (?, '[0.5,0.25]')", "E1" + u);
		// E1 changed first (updated_at ….100, with a face feature) and E2 later (….200, without
		// auth). With max_cnt 1 the two polls have to hand them out in that order.
		jdbc.update("INSERT INTO tf_project_auth_mapping (emp_id, dev_id, is_upd_face, has_auth, updated_at) VALUES "
				+ "(?, ?, 1, 1, 1700000000.100), (?, ?, 0, 0, 1700000000.200)", "E1" + u, "SBDG" + u, "E2" + u, "SBDG" + u);
		String ts = "1700000001.000";
		String poll = "{\"devId\":\"" + pad[0] + "\",\"timestamp\":\"" + ts + "\",\"max_cnt\":1,\"sign\":\"" + sign(pad, ts) + "\",\"now_ts\":";
		// now_ts "0" asks for everything, and max_cnt 1 caps the reply at E1.
		JSONObject first = postApi("/api/sync-face", poll + "\"0\"}").getJSONObject("data").getJSONObject("auth");
		assertEquals(1, first.size());
		assertEquals("张三", first.getJSONObject("0").getString("userName"));
		assertEquals("[0.5,0.25]", first.getJSONObject("0").getJSONArray("feature").toJSONString());
		// The timestamp of the entry just handed out becomes the next now_ts. That moves the poll
		// past E1 to E2.
		String next = first.getJSONObject("0").getString("timestamp");
		JSONObject second = postApi("/api/sync-face", poll + "\"" + next + "\"}").getJSONObject("data").getJSONObject("auth");
		assertEquals("E2" + u, second.getJSONObject("0").getString("userId"));
		assertEquals(0, second.getJSONObject("0").getIntValue("hasAuth"));
		// Swapping the signature for md5("x") is refused with 4004.
		assertEquals(4004, postApi("/api/sync-face", poll.replace(sign(pad, ts), md5("x")) + "\"0\"}").getIntValue("status"));
		// a pad on no access point yet has nothing to sync
		String[] alone = registerPad();
		// The same poll for the second pad, with its own id and its own signature.
		JSONObject none = postApi("/api/sync-face", poll.replace(pad[0], alone[0]).replace(sign(pad, ts), sign(alone, ts)) + "\"0\"}");
		assertEquals(0, none.getJSONObject("data").getJSONObject("auth").size(), none.toJSONString());
	}

	@Test
	void passesAreStoredWithTheirImageAndMakeTheDaysAttendance() throws Exception {
		String u = uid();
		String[] pad = registerPad();
		jdbc.update("INSERT INTO tf_project_emp (id, real_name, card_no) VALUES (?, '王五', 'C9')", "E" + u);
		// Only the first pass carries a picture, so it is the one whose stored image is fetched
		// below.
		String image = jpegBase64(true);
		assertEquals(0, pass(pad, u, 9, "f", 1, image).getIntValue("status"));
		assertEquals(0, pass(pad, u, 18, "c", 2, "").getIntValue("status"));
		// A third pass at 19:00 in mode f is refused with 5005, and one signed with a wrong
		// authCode is refused with 4004. Neither is stored, so the count stays at 2.
		assertEquals(5005, pass(pad, u, 19, "f", 2, "").getIntValue("status"));
		assertEquals(4004, pass(new String[] { pad[0], pad[1], "wrong" }, u, 19, "c", 2, "").getIntValue("status"));
		assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM tf_project_check_records WHERE device_id = ? AND user_name = '王五'", Integer.class, pad[0]));
		// The row with auth_mode 0 holds the stored image path that /face02/ serves.
		String img = jdbc.queryForObject("SELECT user_img_path FROM tf_project_check_records WHERE device_id = ? AND auth_mode = 0", String.class, pad[0]);
		assertEquals(200, get("/face02/" + img).statusCode());
		Map<String, Object> day = jdbc.queryForMap("SELECT date_str, work_duration FROM tf_project_emp_attendance WHERE record_id = ?", "E" + u);
		assertEquals(LocalDate.now().toString(), day.get("date_str"));
		// Passes at 9:00 and 18:00 give 18 − 9 = 9 hours. These are stored as 540 minutes on the
		// day's attendance row, keyed by the employee id.
		assertEquals(540, day.get("work_duration"));
	}

	private JSONObject pass(String[] pad, String u, int hour, String mode, int direction, String image) throws Exception {
		// Turns the given hour of today in the system zone into epoch milliseconds. ms / 1000 and
		// a zero-padded ms % 1000 then give the seconds.millis form; for example, 1234567 ms
		// becomes "1234.567".
		long ms = LocalDate.now().atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		String ts = ms / 1000 + "." + String.format("%03d", ms % 1000);
		// cardNum is fixed to C9, the card of the employee the pass test inserts.
		return postApi("/api/upload-pass", "{\"devId\":\"" + pad[0] + "\",\"timestamp\":\"" + ts + "\",\"cardNum\":\"C9\",\"userId\":\"E" + u
				+ "\",\"authMode\":\"" + mode + "\",\"authOK\":\"O\",\"direction\":\"" + direction + "\",\"faceScore\":\"0.9\",\"imgbase64\":\""
				+ image + "\",\"sign\":\"" + sign(pad, ts) + "\"}");
	}

	@Test
	void theBrokerLetsInOnlyActivatedDevicesWithTheirPassword() throws Exception {
		String[] pad = registerPad();
		String user = pad[0] + "&c1";
		String hook = "{\"clientip\":\"127.0.0.1\",\"username\":\"";
		// The broker username is the devId, "&" and a client suffix. The password is md5(username
		// + devSn + authCode).
		assertEquals(200, postJson("/api/mqtt_auth", hook + user + "\",\"password\":\"" + md5(user + pad[1] + pad[2]) + "\"}").statusCode());
		assertEquals(403, postJson("/api/mqtt_auth", hook + user + "\",\"password\":\"wrong\"}").statusCode());
		// An unknown devId gets 404. A device row that was inserted directly, never registered or
		// activated and so without a serial or authCode, gets 400.
		assertEquals(404, postJson("/api/mqtt_auth", hook + "none" + pad[0] + "\",\"password\":\"x\"}").statusCode());
		jdbc.update("INSERT INTO tf_project_device (device_id, device_type) VALUES (?, 'pad')", "N" + pad[0]);
		assertEquals(400, postJson("/api/mqtt_auth", hook + "N" + pad[0] + "\",\"password\":\"x\"}").statusCode());
	}

	@Test
	void padsReadTheBackupVersionAndTheNewestApk() throws Exception {
		String u = uid();
		// The trailing newline in VERSION is dropped from the reported version.
		Files.writeString(Path.of(padPath, "VERSION"), "2." + u + "\n");
		assertEquals("2." + u, json(get("/api/dev_version")).getJSONObject("data").getString("version"));
		// The upload time lies beyond any other row, so this package is the newest for dev_type 1.
		// The finally block removes it so that it does not stay the newest in later runs.
		jdbc.update("INSERT INTO tf_project_device_package_version (dev_type, version, download_url, upload_time) VALUES (1, ?, ?, '2999-01-01')", u, "/apk/" + u + ".apk");
		try {
			JSONObject apk = json(get("/api/pad_version")).getJSONObject("data");
			assertEquals(u, apk.getString("version"));
			assertEquals("/apk/" + u + ".apk", apk.getString("url"));
		} finally {
			jdbc.update("DELETE FROM tf_project_device_package_version WHERE version = ?", u);
		}
	}

	@Test
	void testDbInsertsAHundredMappings() throws Exception {
		// Rows created by testDb carry neither an employee nor a device. That shape is how they
		// are counted and later removed.
		String count = "SELECT COUNT(*) FROM tf_project_auth_mapping WHERE emp_id IS NULL AND dev_id IS NULL";
		int before = jdbc.queryForObject(count, Integer.class);
		try {
			assertEquals(0, json(get("/api/testDb")).getIntValue("status"));
			// This is a lower bound, so rows of that shape already present, or added meanwhile, do
			// not break the check. The finally block deletes all of them, old ones included.
			assertTrue(jdbc.queryForObject(count, Integer.class) >= before + 100);
		} finally {
			jdbc.update("DELETE FROM tf_project_auth_mapping WHERE emp_id IS NULL AND dev_id IS NULL");
		}
	}
}
