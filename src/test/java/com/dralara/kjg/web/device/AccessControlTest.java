package com.dralara.kjg.web.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

	long hasAuth(String emp, String ac) {
		return jdbc.queryForObject("SELECT has_auth FROM tf_project_auth_mapping WHERE emp_id = ? AND dev_id = ?", Long.class, emp, ac);
	}

	@Test
	void accessPointAuthorisesTheEmployeesOfItsOffices() throws Exception {
		loginAdmin();
		String[] g = gateAndOffice();
		String ac = "T5AP" + System.nanoTime();
		// the gate's own access point is replaced by one of ours
		assertTrue(post("/a/sys/ac/delete", "accessControlId", "SBD" + g[0]).body().contains("删除成功"));
		assertTrue(post("/a/sys/ac/save", "accessControlId", ac, "accessControlName", "入口" + ac, "deviceId", g[0],
				"officeIds", g[1], "isNewRecord", "true").body().contains("信息成功"));
		assertEquals(1, hasAuth(g[2], ac));
		assertTrue(jdbc.queryForObject("SELECT latest_auth_ts FROM tf_project_device WHERE device_id = ?", Double.class, g[0] + "_PAD1") > 0);
		assertTrue(post("/a/sys/ac/save", "accessControlId", ac, "accessControlName", "重复", "isNewRecord", "true").body()
				.contains("已存在对应设备Id的设备点"));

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
	}

	@Test
	void groupCollectsAccessPointsByCity() throws Exception {
		loginAdmin();
		String[] g = gateAndOffice();
		String code = "T5GR" + System.nanoTime();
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

		assertTrue(post("/a/sys/acg/delete", "groupCode", code).body().contains("删除成功"));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM tf_project_access_control_group WHERE group_code = ?", Long.class, code));
		jdbc.update("DELETE FROM js_sys_office WHERE office_code = ?", g[1]);
	}
}
