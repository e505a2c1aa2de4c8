/*
 * Tests admin accounts as the signed-in superadmin, which signIn logs in before each test:
 * creation with the captcha, managed offices, password reset and delete. listed searches the whole
 * admin list for one login code. One test signs in as an organisation admin and checks that
 * employees, doors and log entries are limited to its offices. Another checks that a user without
 * the admin permission gets 401.
 */
package com.dralara.kjg.web.emp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Admin accounts: created with the captcha, their managed offices, password reset and delete; what an organisation admin sees. */
class AdminTest extends EmpTestBase {

	/**
	 * Each test starts as the superadmin; tests that sign in as another user first switch to a
	 * fresh client.
	 */
	@BeforeEach
	void signIn() throws Exception {
		loginAdmin();
	}

	private JSONObject listed(String loginCode) throws Exception {
		// pageSize -1 returns the whole list, so the account is found whatever its page; null if
		// it is absent.
		JSONArray list = json(post("/a/sys/admin/listData", "pageSize", "-1").body()).getJSONArray("list");
		return list.stream().map(JSONObject.class::cast).filter(a -> loginCode.equals(a.getString("loginCode"))).findFirst().orElse(null);
	}

	@Test
	void newAdminNeedsTheCaptchaAndAFreeLoginCode() throws Exception {
		String u = "a4n" + uid();
		// Puts a code in the session first, so the check below compares the fixed 0000 against a
		// real code.
		captcha();
		assertEquals("验证码不正确", json(post("/a/sys/admin/new-admin", "loginCode", u, "password", "Pw123456", "userType", "none", "validCode", "0000").body()).getString("message"));
		// newAdmin reads a new captcha before each try, so these calls pass the code check.
		assertEquals("添加管理员成功", newAdmin(u, "Pw123456", "employee", "KJG01").getString("message"));
		assertEquals("该用户名已被使用", newAdmin(u, "x", "none", null).getString("message"));
		// extendS1 shows the managed office's name, here that of KJG01.
		assertEquals("默认部门", listed(u).getJSONObject("extend").getString("extendS1"));
		assertEquals("employee", listed(u).getString("userType"), "an organisation admin, as asked");
		// A loginCode filter returns this account alone.
		JSONArray found = json(post("/a/sys/admin/listData", "loginCode", u).body()).getJSONArray("list");
		assertEquals(List.of(u), found.stream().map(a -> ((JSONObject) a).getString("loginCode")).collect(Collectors.toList()));
		assertTrue(get("/a/sys/admin/list").body().contains("new-admin"));
		newClient();
		assertTrue(login(u, "Pw123456"));
	}

	@Test
	void managedOfficesScopeWhatTheOrganisationAdminSees() throws Exception {
		String u = uid(), admin = "a4s" + u, office = "O" + u, gate = "G" + u;
		// A new office under KJG, filled so it shows in the office tree.
		jdbc.update("INSERT INTO js_sys_office (office_code, parent_code, parent_codes, tree_sort, tree_names, office_name, full_name, status) "
				+ "VALUES (?, 'KJG', '0,KJG', 90, ?, ?, ?, '0')", office, "部门" + u, "部门" + u, "部门" + u);
		jdbc.update("INSERT INTO tf_project_device (device_id, device_name, device_type) VALUES (?, 'gate', 'gate')", gate);
		// The gate gets two access points: AC in the new office and AX in KJG01.
		jdbc.update("INSERT INTO tf_project_access_control (access_control_id, device_id, office_code) VALUES (?, ?, ?), (?, ?, 'KJG01')",
				"AC" + u, gate, office, "AX" + u, gate);
		// Only AC is linked to the new office.
		jdbc.update("INSERT INTO tf_project_office_access_control (office_id, access_control_id) VALUES (?, ?)", office, "AC" + u);
		// One employee inside the new office and one in KJG01, both found by the suffix u.
		jdbc.update("INSERT INTO tf_project_emp (id, real_name, office_code, status) VALUES (?, ?, ?, '0'), (?, ?, 'KJG01', '0')",
				"E1" + u, "在内" + u, office, "E2" + u, "在外" + u);
		newAdmin(admin, "Pw123456", "employee", "KJG01");
		assertTrue(get("/a/sys/admin/form?userCode=" + admin).body().contains("value=\"KJG01\" checked"));
		// The save moves the admin's managed offices to the new office; the list then shows that
		// office's name.
		assertEquals("true", json(post("/a/sys/admin/save", "userCode", admin, "officeIds", office).body()).getString("result"));
		// An unknown userCode gets the user-not-found message.
		assertEquals("找不到用户", json(post("/a/sys/admin/save", "userCode", "no" + u, "officeIds", office).body()).getString("message"));
		assertEquals("部门" + u, listed(admin).getJSONObject("extend").getString("extendS1"));
		// Asking for the new office's devices returns the gate once.
		JSONArray devices = JSON.parseArray(post("/a/sys/admin/query-devices-by-offices", "officeCodes", office, "userCode", admin).body());
		assertEquals(1, devices.size());
		assertEquals(gate, devices.getJSONObject(0).getString("deviceId"));

		newClient();
		assertTrue(login(admin, "Pw123456"));
		// Signed in as the organisation admin, the search by u finds only the employee of its
		// office.
		JSONArray emps = json(post("/a/sys/emp/listData", "realName", u).body()).getJSONArray("list");
		assertEquals(1, emps.size());
		assertEquals("在内" + u, emps.getJSONObject(0).getString("realName"));
		// The employee form offers AC, the door of its offices, and not AX.
		String form = get("/a/sys/emp/form").body();
		assertTrue(form.contains("AC" + u) && !form.contains("AX" + u), "the doors of its offices only");
		get("/a/sys/emp/list");
		// Each log entry the organisation admin can list was created by itself.
		JSONArray logs = json(post("/a/sys/adminLog/listData", "pageSize", "-1").body()).getJSONArray("list");
		assertFalse(logs.isEmpty());
		assertTrue(logs.stream().map(JSONObject.class::cast).allMatch(l -> admin.equals(l.getString("createBy"))));
	}

	@Test
	void passwordIsResetAndTheAccountDeleted() throws Exception {
		// Reset sets the password to 123456 for a known user and reports failure for an unknown
		// one.
		String admin = "a4d" + uid();
		newAdmin(admin, "Pw123456", "none", null);
		assertEquals("重置密码成功", json(post("/a/sys/admin/reset-pwd", "userCode", admin).body()).getString("message"));
		assertEquals("重置密码失败", json(post("/a/sys/admin/reset-pwd", "userCode", admin + "x").body()).getString("message"));
		newClient();
		assertTrue(login(admin, "123456"));
		newClient();
		loginAdmin();
		// After the delete the login fails and no role rows remain for the user.
		assertEquals("删除成功", json(post("/a/sys/admin/delete", "userCode", admin).body()).getString("message"));
		newClient();
		assertFalse(login(admin, "123456"));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM js_sys_user_role WHERE user_code = ?", Integer.class, admin));
		// loginAs signs in a user lacking the admin permission, and the list call is refused with
		// 401.
		loginAs();
		assertEquals(401, post("/a/sys/admin/listData").statusCode(), "not for a user without the admin permission");
	}
}
