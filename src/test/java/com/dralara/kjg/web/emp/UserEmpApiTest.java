/*
 * Calls the /api endpoints used by other systems and checks their status, data and errMsg fields.
 * The user test inserts users and employees straight into the tables, each id carrying the uid()
 * mark. The enrolment test creates its employee through /api/v1/emp/add, then wires a gate, a pad,
 * access control and an auth mapping by hand so that the display and pad lookups find it. Only the
 * manager check signs in as admin, to reset a password before it is tried.
 */
package com.dralara.kjg.web.emp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpRequest;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** What other systems ask about users (/api/user) and employees (/api/v1/emp): counts, a manager check, enrolment, face lists. */
class UserEmpApiTest extends EmpTestBase {

	/**
	 * Sent as appId on the accepted enrolment; the later add with appId x and no office is
	 * rejected with 9001.
	 */
	@Value("${faceServer.appId}")
	private String appId;

	private JSONObject call(String path) throws Exception {
		return json(get(path).body());
	}

	/**
	 * A bodiless POST with a JSON content type, for endpoints whose arguments ride in the query
	 * string.
	 */
	private JSONObject postParams(String path) throws Exception {
		return json(send(request(path).header("Content-Type", "application/json;charset=UTF-8").POST(HttpRequest.BodyPublishers.noBody())).body());
	}

	@Test
	void usersAreCountedAndAManagerChecked() throws Exception {
		String u = uid();
		// M is the employee-type account checked as manager and E the persion-type account; their
		// mobiles start with 1 and 2 before the mark.
		jdbc.update("INSERT INTO js_sys_user (user_code, login_code, user_name, mobile, user_type, status) VALUES (?, ?, 'm', ?, 'employee', '0'), (?, ?, 'e', ?, 'persion', '0')",
				"M" + u, "M" + u, "1" + u, "E" + u, "E" + u, "2" + u);
		jdbc.update("INSERT INTO tf_project_emp (id, real_name, job_number, office_code, status) VALUES (?, 'm', ?, 'KJG01', '0'), (?, 'e', ?, 'KJG01', '0')",
				"EM" + u, "M" + u, "EE" + u, "E" + u);
		// data holds a count: 1 for the inserted mobile, 0 for a number never inserted.
		assertEquals(1, call("/api/user/getByPhone?phone=1" + u).getIntValue("data"));
		assertEquals(0, call("/api/user/getByPhone?phone=3" + u).getIntValue("data"));
		assertEquals(1, call("/api/user/getByLoginCode?loginCode=E" + u).getIntValue("data"));
		loginAdmin();
		post("/a/sys/admin/reset-pwd", "userCode", "M" + u);
		// The check passes with 123456 right after the reset, so the reset leaves that password.
		assertEquals(0, call("/api/user/checkMgrAccount?username=M" + u + "&password=123456&loginCode=E" + u).getIntValue("status"));
		// Failures are told apart by errMsg: wrong password, a username that is not a manager, and
		// an unknown username.
		assertEquals("密码输入错误", call("/api/user/checkMgrAccount?username=M" + u + "&password=bad&loginCode=E" + u).getString("errMsg"));
		assertEquals("输入的账号非管理员", call("/api/user/checkMgrAccount?username=E" + u + "&password=123456&loginCode=M" + u).getString("errMsg"));
		assertEquals("账号输入错误", call("/api/user/checkMgrAccount?username=X" + u + "&password=1&loginCode=E" + u).getString("errMsg"));
	}

	@Test
	void enrolledEmployeesReachDisplaysAndPads() throws Exception {
		String u = uid(), gate = "G" + u, pad = "P" + u, ac = "AC" + u;
		String photo = Base64.getEncoder().encodeToString(jpeg(true));
		// The photo goes as a data URL built from jpeg(true); the full answer is shown if the
		// status is not 0.
		JSONObject added = json(postJson("/api/v1/emp/add", "{\"appId\":\"" + appId + "\",\"base64Image\":\"data:image/jpeg;base64," + photo
				+ "\",\"realName\":\"api" + u + "\",\"officeCode\":\"KJG01\",\"phoneNumber\":\"13700000000\",\"title\":\"guide\"}").body());
		assertEquals(0, added.getIntValue("status"), added.toJSONString());
		String id = added.getJSONObject("data").getString("id");
		assertEquals(9001, json(postJson("/api/v1/emp/add", "{\"appId\":\"x\",\"base64Image\":\"" + photo + "\",\"realName\":\"n\"}").body()).getIntValue("status"));

		// The display finds the gate by its show_device_id; the pad names the gate as parent, and
		// the employee reaches the gate through access control with state 1 and an auth mapping.
		jdbc.update("INSERT INTO tf_project_device (device_id, device_name, device_type, show_device_id) VALUES (?, 'gate', 'gate', ?)", gate, "S" + u);
		jdbc.update("INSERT INTO tf_project_device (device_id, device_name, device_type, parent_id, parent_codes) VALUES (?, 'pad', 'pad', ?, ?)", pad, gate, gate + ",");
		jdbc.update("INSERT INTO tf_project_access_control (access_control_id, device_id, office_code) VALUES (?, ?, 'KJG01')", ac, gate);
		jdbc.update("INSERT INTO tf_project_emp_access_control (emp_id, access_control_id, state) VALUES (?, ?, 1)", id, ac);
		jdbc.update("INSERT INTO tf_project_auth_mapping (emp_id, dev_id, is_upd_face, has_auth, updated_at) VALUES (?, ?, 1, 1, '1')", id, ac);
		// an employee of an access point that has no gate is neither shown nor sent to the pad
		jdbc.update("INSERT INTO tf_project_emp (id, real_name, face_id, status) VALUES (?, 'n', ?, '0')", "N" + u, (int) (System.nanoTime() % 1_000_000_000));
		jdbc.update("INSERT INTO tf_project_access_control (access_control_id, device_id, office_code) VALUES (?, '', 'KJG01')", "N" + ac);
		jdbc.update("INSERT INTO tf_project_emp_access_control (emp_id, access_control_id, state) VALUES (?, ?, 1)", "N" + u, "N" + ac);
		jdbc.update("INSERT INTO tf_project_auth_mapping (emp_id, dev_id, is_upd_face, has_auth, updated_at) VALUES (?, ?, 1, 1, '1')", "N" + u, "N" + ac);

		// Only the enrolled employee is listed, not the one whose access point has an empty device
		// id.
		JSONArray shown = call("/api/v1/emp/emp/list?deviceId=S" + u).getJSONArray("data");
		assertEquals(1, shown.size());
		assertEquals(id, shown.getJSONObject(0).getString("id"));
		JSONArray faces = postParams("/api/v1/emp/get-faceId?padId=" + pad).getJSONArray("data");
		assertEquals(1, faces.size());
		String faceId = faces.getJSONObject(0).getString("faceId");
		// The face id returned for the pad leads back to the enrolled real name.
		JSONObject info = postParams("/api/v1/emp/get-faceInfo?faceIds=" + faceId).getJSONArray("data").getJSONObject(0);
		assertEquals("api" + u, info.getString("realName"));
	}
}
