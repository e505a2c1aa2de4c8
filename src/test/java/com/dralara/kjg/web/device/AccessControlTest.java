package com.dralara.kjg.web.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dralara.kjg.web.WebTestBase;

/**
 * Access points (a gate and the offices whose employees it lets in) and device groups (access points
 * by city, shown as a tree and used to filter the gate dashboard).
 */
class AccessControlTest extends WebTestBase {

	/** A gate (through the device form) and an office of its own with one employee; returns {gate, office, employee}. */
	String[] gateAndOffice() throws Exception {
		String n = String.valueOf(System.nanoTime()), gate = "T5A" + n, office = "T5O" + n, emp = "T5E" + n;
		jdbc.update("INSERT INTO js_sys_office (office_code, parent_code, office_name) VALUES (?, 'KJG', ?)", office, "部门" + n);
		jdbc.update("INSERT INTO tf_project_emp (id, real_name, office_code, status) VALUES (?, '测试员工', ?, '0')", emp, office);
		assertTrue(post("/a/sys/device/save", "deviceId", gate, "deviceName", "闸机" + n, "deviceType", "gate").body().contains("成功"));
		return new String[] { gate, office, emp };
	}

	/** The id or code a new access point (ac) or group (acg) is offered after a highest one ending in 9: the number one up. */
	void newIdAfterNine(String table, String column, String page, String field) throws Exception {
		String n = String.valueOf(System.currentTimeMillis());
		jdbc.update("INSERT INTO " + table + " (" + column + ") VALUES (?)", "ZZZZ" + n + "9");
		String form = get(page).body();
		jdbc.update("DELETE FROM " + table + " WHERE " + column + " = ?", "ZZZZ" + n + "9");
		assertTrue(form.contains("name=\"" + field + "\" value=\"ZZZZ" + (Long.parseLong(n) + 1) + "0\""), form);
	}

	long hasAuth(String emp, String ac) {
		return jdbc.queryForObject("SELECT has_auth FROM tf_project_auth_mapping WHERE emp_id = ? AND dev_id = ?", Long.class, emp, ac);
	}

	@Test
	void accessPointAuthorisesTheEmployeesOfItsOffices() throws Exception {
		loginAdmin();
		String[] g = gateAndOffice();
		String ac = "T5AP" + System.nanoTime();
		// the employee listed last (the first registered) is stopped: the pads still take the other's time
		jdbc.update("INSERT INTO tf_project_emp (id, real_name, office_code, status, register_time) VALUES (?, '停用', ?, '2', NOW() - INTERVAL 1 DAY)",
				"S" + g[2], g[1]);
		// the gate's own access point is replaced by one of ours
		assertTrue(post("/a/sys/ac/delete", "accessControlId", "SBD" + g[0]).body().contains("删除成功"));
		assertTrue(post("/a/sys/ac/save", "accessControlId", ac, "accessControlName", "入口" + ac, "deviceId", g[0],
				"officeIds", g[1], "isNewRecord", "true").body().contains("信息成功"));
		assertEquals(1, hasAuth(g[2], ac));
		assertTrue(jdbc.queryForObject("SELECT latest_auth_ts FROM tf_project_device WHERE device_id = ?", Double.class, g[0] + "_PAD1") > 0);
		assertTrue(post("/a/sys/ac/save", "accessControlId", ac, "accessControlName", "重复", "isNewRecord", "true").body()
				.contains("已存在对应设备Id的设备点"));
		// an edit that fails (the office twice) keeps what was saved
		assertTrue(post("/a/sys/ac/save", "accessControlId", ac, "accessControlName", "入口" + ac, "deviceId", g[0], "officeIds",
				g[1] + "," + g[1], "isNewRecord", "false").body().contains("信息失败"));
		assertEquals(List.of(g[1]), jdbc.queryForList("SELECT office_id FROM tf_project_office_access_control WHERE access_control_id = ?",
				String.class, ac));
		newIdAfterNine("tf_project_access_control", "access_control_id", "/a/sys/ac/form", "accessControlId");

		assertTrue(post("/a/sys/ac/listData", "accessControlName", "入口" + ac).body().contains("\"deviceId\":\"" + g[0] + "\""));
		assertTrue(get("/a/sys/ac/form?accessControlId=" + ac).body().contains("value=\"" + g[1] + "\" checked"));
		assertTrue(get("/a/sys/ac/treeData").body().contains("\"accessControlId\":\"" + ac + "\""));
		assertEquals(200, get("/a/sys/ac/single").statusCode());

		// moving the access point to another office withdraws the employee
		post("/a/sys/ac/save", "accessControlId", ac, "accessControlName", "入口" + ac, "deviceId", g[0], "officeIds", "A9OFF",
				"isNewRecord", "false");
		assertEquals(0, hasAuth(g[2], ac));
		post("/a/sys/ac/delete", "accessControlId", ac);
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM tf_project_access_control WHERE access_control_id = ?", Long.class, ac));
		jdbc.update("DELETE FROM js_sys_office WHERE office_code = ?", g[1]);

		loginWith("sys:device:view");
		assertEquals(401, post("/a/sys/ac/save", "accessControlId", ac, "accessControlName", "x", "isNewRecord", "true").statusCode());
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM tf_project_access_control WHERE access_control_id = ?", Long.class, ac));
	}

	@Test
	void groupCollectsAccessPointsByCity() throws Exception {
		loginAdmin();
		String[] g = gateAndOffice();
		String code = "T5GR" + System.nanoTime();
		// a save that fails on its links (an access point twice) keeps no group
		assertTrue(post("/a/sys/acg/save", "groupCode", code, "groupName", "组" + code, "accessControlIds", "SBD" + g[0] + ",SBD" + g[0],
				"isNewRecord", "true").body().contains("信息失败"));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM tf_project_access_control_group WHERE group_code = ?", Long.class, code));
		assertTrue(post("/a/sys/acg/save", "groupCode", code, "groupName", "组" + code, "area", "shenzhen", "officeIds", g[1],
				"accessControlIds", "SBD" + g[0], "isNewRecord", "true").body().contains("信息成功"));
		assertEquals(1, hasAuth(g[2], "SBD" + g[0]));
		assertTrue(post("/a/sys/acg/save", "groupCode", code, "groupName", "重复", "isNewRecord", "true").body().contains("信息失败"));

		assertTrue(post("/a/sys/acg/listData", "groupName", "组" + code).body().contains("\"area\":\"shenzhen\""));
		String tree = get("/a/sys/acg/treeData").body();
		assertTrue(tree.contains("\"name\":\"深圳\"") && tree.contains("\"pId\":\"shenzhen\",\"id\":\"" + code + "\""), tree);
		String form = get("/a/sys/acg/form?id=" + code).body();
		assertTrue(form.contains("value=\"" + g[1] + "\" checked") && form.contains("'SBD" + g[0] + "'"), form);
		assertTrue(get("/a/sys/device/gate/list?ableFlush=0&groupCode=" + code).body().contains("value=\"" + g[0] + "\""));
		assertEquals(200, get("/a/sys/acg/group").statusCode());
		newIdAfterNine("tf_project_access_control_group", "group_code", "/a/sys/acg/form", "groupCode");

		assertTrue(post("/a/sys/acg/delete", "groupCode", code).body().contains("删除成功"));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM tf_project_access_control_group WHERE group_code = ?", Long.class, code));
		jdbc.update("DELETE FROM js_sys_office WHERE office_code = ?", g[1]);

		loginWith("sys:device:view");
		assertEquals(401, post("/a/sys/acg/save", "groupCode", code, "groupName", "x", "isNewRecord", "true").statusCode());
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM tf_project_access_control_group WHERE group_code = ?", Long.class, code));
	}
}
