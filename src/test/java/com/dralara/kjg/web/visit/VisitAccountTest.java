/*
 * Drives the WeChat visit pages over HTTP: account registration, changing the phone of one's own
 * account, the employee list of a company, and the fixed test22 sign-in. Results are checked
 * against js_sys_user, the Redis user object and the JSON the pages return. Rows are made with
 * JDBC under the suffix u, and test22 is deleted afterwards only when this test created it.
 */
package com.dralara.kjg.web.visit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dralara.kjg.web.sys.utils.RedisUtils;

/** The WeChat pages around the visits: registering, the company phone, the employees list, the test22 sign-in. */
class VisitAccountTest extends VisitTestBase {

	@Test
	void someoneRegistersAndChangesThePhone() throws Exception {
		for (String who : List.of("R1" + u, "R2" + u)) {
			// Each account registers with the password "pw" followed by its login code, which the
			// sign-in below relies on.
			assertTrue(post("/f/wx/visit/reg", "loginCode", who, "confirmPassword", "pw" + who).body().contains("您的账号 " + who + " 注册成功"));
		}
		assertEquals(401, post("/f/wx/visit/updCompany", "loginCode", "R1" + u, "mobile", "13500000002").statusCode(), "nobody signed in");
		assertTrue(login("R1" + u, "pwR1" + u), "the password is kept hashed and signs in");
		assertEquals("wx/sysMsg", post("/f/wx/visit/updCompany", "loginCode", "R1" + u, "mobile", "13500000001").body());
		assertEquals(401, post("/f/wx/visit/updCompany", "loginCode", "R2" + u, "mobile", "13500000002").statusCode(), "another's account");
		// Only R1's mobile changed. IFNULL turns R2's null mobile into an empty string, and both
		// accounts have the type persion.
		assertEquals(List.of("persion/13500000001", "persion/"), jdbc.queryForList("SELECT CONCAT(user_type, '/', IFNULL(mobile, '')) FROM js_sys_user "
				+ "WHERE login_code IN (?, ?) ORDER BY login_code", String.class, "R1" + u, "R2" + u));
		// An unknown login code answers 500.
		assertEquals(500, post("/f/wx/visit/updCompany", "loginCode", "nobody" + u, "mobile", "1").statusCode());
	}

	@Test
	void theEmployeesOfTheCompanyAreListed() throws Exception {
		company();
		// Adds an office and employee outside the company, to show that they are never counted.
		jdbc.update("INSERT INTO js_sys_office (office_code, parent_code, office_name, status) VALUES (?, 'KJG', '别家', '0')", "P" + u);
		jdbc.update("INSERT INTO tf_project_emp (id, real_name, job_number, office_code, status) VALUES (?, '别家', ?, ?, '0')", "EP" + u, "P" + u, "P" + u);
		// The secAdmin role lets M list the employees of the offices it manages.
		jdbc.update("INSERT INTO js_sys_user_role (user_code, role_code) VALUES (?, 'secAdmin')", "M" + u);
		// The management page echoes the realName filter back into its input.
		assertTrue(get("/f/wx/visit/user-management/" + token("M" + u) + "?realName=x").body().contains("value=\"x\""));
		assertTrue(login("M" + u, "123456"));
		JSONObject page = JSON.parseObject(post("/f/wx/visit/listEmpData", "officeCodes", "O" + u, "btnType", "1").body());
		assertEquals(2, page.getIntValue("count"));
		// Filtering by name fragment and status 0 leaves a single employee, E + u.
		JSONObject one = JSON.parseObject(post("/f/wx/visit/listEmpData", "officeCodes", "O" + u, "realName", "员", "status", "0").body());
		assertEquals("E" + u, one.getJSONArray("list").getJSONObject(0).getString("jobNumber"));
		assertEquals(1, one.getIntValue("count"));
		// the admin sees only the offices it manages, whether none or another is chosen
		assertEquals(2, JSON.parseObject(post("/f/wx/visit/listEmpData", "btnType", "1").body()).getIntValue("count"));
		// Choosing an office the admin does not manage lists nobody.
		assertEquals(0, JSON.parseObject(post("/f/wx/visit/listEmpData", "officeCodes", "P" + u).body()).getIntValue("count"));
	}

	@Autowired
	private RedisUtils redisUtils;

	@Test
	void anEmployeeWhoseUserCodeIsNotItsLoginKeepsItsRole001() throws Exception {
		company();
		// The employee's user code C differs from its login L, and the emp row is keyed by the job
		// number L. The role 001 is granted to C.
		jdbc.update("INSERT INTO js_sys_user (user_code, login_code, user_name, user_type, wx_openid, status) VALUES (?, ?, '员工', 'employee', ?, '0')",
				"C" + u, "L" + u, "oL" + u);
		jdbc.update("INSERT INTO js_sys_user_role (user_code, role_code) VALUES (?, '001')", "C" + u);
		jdbc.update("INSERT INTO tf_project_emp (id, real_name, job_number, office_code, status) VALUES (?, '员工', ?, ?, '0')", "EL" + u, "L" + u, "O" + u);
		// The user object cached under "0" followed by the openid still reports role 001 as
		// canVisitCode.
		assertEquals("001", redisUtils.getUserObject("0oL" + u).getString("canVisitCode"));
	}

	@Test
	void theWeChatPagesSignInAsTest22WithItsPassword() throws Exception {
		// INSERT IGNORE creates test22 with the admin's stored password only when it is absent.
		// made is true only then, so the finally block deletes only an account this test created.
		boolean made = jdbc.update("INSERT IGNORE INTO js_sys_user (user_code, login_code, user_name, user_type, status, password) "
				+ "SELECT 'test22', 'test22', 'test22', 'persion', '0', password FROM js_sys_user WHERE user_code = 'admin'") > 0;
		try {
			// The sign-in without a password answers 500 and leaves the admin index redirecting
			// (302). With the password, it signs in and the index names test22.
			assertEquals(500, get("/f/wx/visit/login").statusCode());
			assertEquals(302, get("/a/index").statusCode(), "no password, no sign-in");
			assertEquals("wx/sysMsg", get("/f/wx/visit/login?password=123456").body());
			assertTrue(get("/a/index").body().contains("test22"));
		} finally {
			if (made) {
				jdbc.update("DELETE FROM js_sys_user WHERE user_code = 'test22'");
			}
		}
	}
}
