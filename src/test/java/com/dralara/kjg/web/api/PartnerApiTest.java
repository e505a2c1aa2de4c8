/*
 * Plays the outside systems that call the program: a platform pulling pass records with a signed
 * header, the car park reporting plates, the SMS code flow, a manager auditing registrations from
 * WeChat, and the batch job that re-extracts face features. Each test seeds its rows through JDBC
 * under ids built from uid(), calls the endpoint, then checks both the reply and the tables it
 * changed. Signatures and the WeChat openid are built here from the same secret and DES key the
 * program reads from its settings.
 */
package com.dralara.kjg.web.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;

import com.alibaba.fastjson.JSONArray;
import com.jeesite.common.codec.DesUtils;

/** Other systems calling in: a platform pulling passes, the car park, the SMS code, the audit of a registration, the batch job. */
class PartnerApiTest extends ApiTestBase {

	/**
	 * Folder of the registered photos; the batch test puts its photo here.
	 */
	@Value("${faceFile.register.path}")
	private String registerPath;

	/**
	 * The key the audit form's openid is DES-encoded with.
	 */
	@Value("${shiro.loginSubmit.secretKey}")
	private String desKey;

	/**
	 * Supplies the startup time, so that only job runs since this context started are counted.
	 */
	@Autowired
	private ApplicationContext context;

	@Test
	void aPlatformPullsPassRecordsWithASignedHeader() throws Exception {
		String u = uid();
		jdbc.update("INSERT INTO tf_project_check_records (device_id, user_name, card_no, direction, check_time) VALUES "
				+ "(?, '甲', 'C1', 1, '2001-02-03 08:00:00'), (?, '乙', 'C2', 2, '2001-02-03 18:00:00')", "D" + u, "D" + u);
		// max_id is one below the first inserted auto_id, so the pull starts exactly at these two
		// rows, and cnt 2 takes both.
		long first = jdbc.queryForObject("SELECT MIN(auto_id) FROM tf_project_check_records WHERE device_id = ?", Long.class, "D" + u);
		String query = "{\"start_time\":\"2001-02-03 00:00:00\",\"cnt\":\"2\",\"max_id\":\"" + (first - 1) + "\"}";
		String timeMs = String.valueOf(System.currentTimeMillis());
		// The signature is the upper-case md5 of the query JSON, timeMs, apiKey and the secret,
		// joined in that order.
		String sign = md5(query + timeMs + "partner" + secret).toUpperCase();
		// end_time is added to the body after signing, so the signed text is the query without it.
		String body = query.replace("}", ",\"end_time\":\"2001-02-03 23:59:59\"}");
		JSONArray passes = json(send(request("/api/common/getPassRecords").header("Content-Type", "application/json").header("timeMs", timeMs)
				.header("apiKey", "partner").header("sign", sign).POST(HttpRequest.BodyPublishers.ofString(body)))).getJSONArray("data");
		assertEquals(2, passes.size(), String.valueOf(passes));
		assertEquals("甲", passes.getJSONObject(0).getString("name"));
		assertEquals("2001-02-03 18:00:00", passes.getJSONObject(1).getString("check_time"));
		// A wrong signature with otherwise the same headers gets 5005.
		assertEquals(5005, json(send(request("/api/common/getPassRecords").header("Content-Type", "application/json").header("timeMs", timeMs)
				.header("apiKey", "partner").header("sign", md5("x")).POST(HttpRequest.BodyPublishers.ofString(body)))).getIntValue("status"));
	}

	@Test
	void theCarParkReportsAVisitorsCarComingAndGoing() throws Exception {
		String u = uid();
		String plate = "粤B" + u;
		jdbc.update("INSERT INTO an_visitors (id, name, phone) VALUES (?, '访客', '13800000000')", "V" + u);
		// has_car, the plate and record_status 2 make this visit the one the car park's plate
		// reports match.
		jdbc.update("INSERT INTO an_visit_records (id, visitor_id, emp_code, visit_date, visit_time_common, has_car, car_plate, record_status, access_code) "
				+ "VALUES (?, ?, 'admin', CURDATE(), NOW(), 1, ?, 2, ?)", "VR" + u, "V" + u, plate, "AC" + u);
		// The visit's plate answers "0" on entry and on exit, while an unknown plate answers "-3".
		assertEquals("0", car("HM_ENTER_COMMAND", plate, "enter_time", "08:01:00"));
		assertEquals("0", car("HM_CAR_EXIT", plate, "exit_time", "17:30:00"));
		assertEquals("-3", car("HM_ENTER_COMMAND", "粤Z" + u, "enter_time", "08:00:00"));
		// After the exit the visit is at record_status 8. Both passes are in the check records
		// under the visit's access code, with directions 0 and 1.
		assertEquals(8, jdbc.queryForObject("SELECT record_status FROM an_visit_records WHERE id = ?", Integer.class, "VR" + u));
		assertEquals("访客 0 08:01:00, 访客 1 17:30:00", jdbc.queryForObject("SELECT GROUP_CONCAT(user_name, ' ', direction, ' ', TIME(check_time) "
				+ "ORDER BY check_time SEPARATOR ', ') FROM tf_project_check_records WHERE access_code = ?", String.class, "AC" + u));
	}

	private String car(String command, String plate, String timeKey, String time) throws Exception {
		// The plate and the time sit inside content; only the time of day is read back by the
		// check above.
		String body = "{\"command\":\"" + command + "\",\"parking_id\":\"p1\",\"message_id\":\"m1\",\"timestamp\":\"1\",\"content\":{\"car_plate_no\":\""
				+ plate + "\",\"" + timeKey + "\":\"2026-01-05 " + time + "\",\"channel_name\":\"东门\"}}";
		// The car park reads result_code from the reply's content object.
		return postApi("/api/pushCarPassRecords", body).getJSONObject("content").getString("result_code");
	}

	@Test
	void anSmsCodeGoesOutAndOnlyThatCodeIsAccepted() throws Exception {
		// "139" followed by eight digits of the clock, so each run uses a phone with no earlier
		// codes.
		String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
		assertEquals(0, json(get("/api/sendCodeMms?type=1&phone=" + phone)).getIntValue("status"));
		// sms() reads what was sent to this phone; entry 0 is the first message.
		String code = sms(phone).getJSONObject(0).getJSONObject("templateParam").getString("code");
		assertEquals(6, code.length());
		// A wrong code gets 5007 and does not use up the right one, which is then accepted once.
		assertEquals(5007, validate(phone, "x" + code));
		assertEquals(0, validate(phone, code));
		assertEquals(5007, validate(phone, code), "a code is used once");
		// five wrong tries use the next code up
		get("/api/sendCodeMms?type=1&phone=" + phone);
		// The second code sent to this phone is entry 1.
		code = sms(phone).getJSONObject(1).getJSONObject("templateParam").getString("code");
		for (int i = 0; i < 5; i++) {
			validate(phone, "x" + i);
		}
		// After five wrong tries, even the right code gets 5007.
		assertEquals(5007, validate(phone, code));
	}

	private int validate(String phone, String code) throws Exception {
		return json(get("/api/validateCodeMms?type=1&phone=" + phone + "&code=" + code)).getIntValue("status");
	}

	@Test
	void aManagerApprovesOrRejectsARegistration() throws Exception {
		String u = uid();
		// M leads the office, which makes him the auditor. A and B are the registrants, with
		// status '10' on their employee rows.
		jdbc.update("INSERT INTO js_sys_office (office_code, parent_code, office_name, leader) VALUES (?, 'KJG', '公司', ?)", "O" + u, "M" + u);
		jdbc.update("INSERT INTO js_sys_user (user_code, login_code, user_name, user_type, wx_openid) VALUES (?, ?, '经理', 'employee', ?), "
				+ "(?, ?, '甲', 'persion', ?), (?, ?, '乙', 'persion', ?)", "M" + u, "M" + u, "oM" + u, "A" + u, "A" + u, "oA" + u, "B" + u, "B" + u, "oB" + u);
		jdbc.update("INSERT INTO tf_project_emp (id, real_name, job_number, office_code, face_image_name, status) VALUES "
				+ "(?, '甲', ?, ?, 'a.jpg', '10'), (?, '乙', ?, ?, 'b.jpg', '10')", "EA" + u, "A" + u, "O" + u, "EB" + u, "B" + u, "O" + u);
		// A mapping with no auth yet, which approval has to grant.
		jdbc.update("INSERT INTO tf_project_auth_mapping (emp_id, dev_id, has_auth, updated_at) VALUES (?, 'd', 0, 1)", "EA" + u);
		// A realName that differs from the row's gets 5008.
		assertEquals(5008, audit("EA" + u, "别人", "a.jpg", u, "1", "0"));
		// only the manager, from his WeChat page, audits
		assertEquals(4004, audit("EA" + u, "甲", "a.jpg", "A" + u, u, "1", "0"));
		assertEquals("10", jdbc.queryForObject("SELECT status FROM tf_project_emp WHERE id = ?", String.class, "EA" + u));
		// type "1" approves; type "0" with reason "2" rejects.
		assertEquals(0, audit("EA" + u, "甲", "a.jpg", u, "1", "0"));
		assertEquals(0, audit("EB" + u, "乙", "b.jpg", u, "0", "2"));
		// Approval sets status 0 and rejection sets 11.
		assertEquals("0 11", jdbc.queryForObject("SELECT GROUP_CONCAT(status ORDER BY id SEPARATOR ' ') FROM tf_project_emp WHERE id IN (?, ?)", String.class, "EA" + u, "EB" + u));
		assertEquals(1, jdbc.queryForObject("SELECT has_auth FROM tf_project_auth_mapping WHERE emp_id = ?", Integer.class, "EA" + u));
		// Approval also gives the registrant's user role 001.
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM js_sys_user_role WHERE user_code = ? AND role_code = '001'", Integer.class, "A" + u));
		assertEquals("1 0", jdbc.queryForObject("SELECT GROUP_CONCAT(result ORDER BY emp_id SEPARATOR ' ') FROM an_audit_records WHERE emp_code = ?", String.class, "M" + u));
		// The local service on port 18085 reports the WeChat templates it was asked to send.
		String sent = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:18085/sent")).build(),
				HttpResponse.BodyHandlers.ofString()).body();
		assertTrue(sent.contains("oA" + u) && sent.contains("oB" + u), "both registrants get the WeChat template");
	}

	private int audit(String id, String name, String image, String u, String type, String reason) throws Exception {
		// Audits as the office leader, M + u.
		return audit(id, name, image, "M" + u, u, type, reason);
	}

	/** The form of the auditor's WeChat page, which carries the token of his pages. */
	private int audit(String id, String name, String image, String auditor, String u, String type, String reason) throws Exception {
		// openid carries the auditor's code, prefixed as shown and DES-encoded with the
		// login-submit key.
		return json(post("/api/check_reg", "id", id, "realName", name, "faceImageName", image, "office.officeCode", "O" + u, "type", type, "remarks", reason,
				"openid", DesUtils.encode("0o" + auditor, desKey))).getIntValue("status");
	}

	@Test
	void theBatchJobReExtractsFeaturesAndBumpsTheSyncTimestamps() throws Exception {
		String u = uid();
		Files.write(Path.of(registerPath, u + ".jpg"), Base64.getDecoder().decode(jpegBase64(true)));
		// The row points at the photo with a ?s=1 suffix, and its mapping starts with updated_at
		// 1.
		jdbc.update("INSERT INTO tf_project_emp (id, real_name, face_image_name) VALUES (?, '丙', ?)", "E" + u, u + ".jpg?s=1");
		jdbc.update("INSERT INTO tf_project_auth_mapping (emp_id, dev_id, has_auth, updated_at) VALUES (?, ?, 1, 1)", "E" + u, "SBD" + u);
		// The checks below run right after this reply, so the step's work has to be done by the
		// time it answers.
		assertEquals("The job is proceed.", get("/api/job/step").body());
		Map<String, Object> row = jdbc.queryForMap("SELECT m.updated_at, f.face_feature FROM tf_project_auth_mapping m "
				+ "JOIN tf_project_emp_face_feature f ON f.emp_id = m.emp_id WHERE m.emp_id = ?", "E" + u);
		// updated_at has risen from 1 to above 1.6 billion, and the joined row exists only because
		// a feature was stored.
		assertTrue(((Number) row.get("updated_at")).doubleValue() > 1_600_000_000, String.valueOf(row));
		assertTrue(row.get("face_feature").toString().startsWith("[0."));
		// the start itself launched no run (one without parameters)
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM BATCH_JOB_EXECUTION e WHERE e.START_TIME >= ? AND NOT EXISTS"
				+ " (SELECT 1 FROM BATCH_JOB_EXECUTION_PARAMS p WHERE p.JOB_EXECUTION_ID = e.JOB_EXECUTION_ID)", Long.class,
				new Timestamp(context.getStartupDate())));
	}
}
