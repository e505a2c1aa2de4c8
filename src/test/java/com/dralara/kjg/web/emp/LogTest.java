/*
 * Checks that pages requested by a signed-in account appear in the admin operation log, and that
 * password reports posted by devices are listed within an admin's office scope. Each session
 * switch is newClient() followed by a login, so the account making requests and the admin reading
 * logs use separate clients. Accounts, devices and names carry the uid() mark, and deviceNames
 * filters on it, so rows from other runs leave the counts unchanged.
 */
package com.dralara.kjg.web.emp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The operation logs of signed-in requests (admin and device log pages) and the door-password reports of devices. */
class LogTest extends EmpTestBase {

	@Test
	void operationLogsListTheSignedRequestsOfAnAccount() throws Exception {
		String admin = "a4l" + uid();
		loginAdmin();
		newAdmin(admin, "Pw123456", "none", null);
		newClient();
		login(admin, "Pw123456");
		get("/a/sys/extends/list");
		get("/a/sys/emp/listData");
		newClient();
		loginAdmin();
		// The date filter is a range of two dates joined by " ~ "; today to today covers the
		// requests just made.
		String today = LocalDate.now() + " ~ " + LocalDate.now();
		JSONArray mine = json(post("/a/sys/adminLog/listData", "startDate", today, "account", admin).body()).getJSONArray("list");
		// Two pages were requested but only one entry is expected, the one whose title and URI are
		// asserted next.
		assertEquals(1, mine.size(), "未知操作 (no permission named) is left out");
		assertEquals("sys:property:view", mine.getJSONObject(0).getString("logTitle"));
		assertEquals("/a/sys/extends/list", mine.getJSONObject(0).getString("requestUri"));
		// A range in the past matches none of this account's entries.
		assertEquals(0, json(post("/a/sys/adminLog/listData", "startDate", "2020-01-01 ~ 2020-01-02", "account", admin).body()).getIntValue("count"));
		JSONArray all = json(post("/a/sys/deviceLog/listData", "pageSize", "50").body()).getJSONArray("list");
		assertTrue(all.stream().map(JSONObject.class::cast).noneMatch(l -> "未知操作".equals(l.getString("logTitle"))));
		assertTrue(get("/a/sys/adminLog/list").body().contains("操作日志"));
		assertTrue(get("/a/sys/deviceLog/list").body().contains("操作日志"));
		loginAs();
		for (String path : new String[] { "adminLog", "deviceLog", "passwordLog" }) {
			assertEquals(401, post("/a/sys/" + path + "/listData").statusCode(), path + " is not for a user without the log permission");
		}
	}

	@Test
	void doorPasswordReportsAreListedForTheDevicesOfTheOffices() throws Exception {
		String u = uid(), admin = "a4w" + u;
		// A gate, a pad whose parent_codes lead to the gate, and an unrelated pad; only the gate
		// is tied to office KJG01 by the access-control row.
		jdbc.update("INSERT INTO tf_project_device (id, device_id, device_name, device_type, parent_codes) VALUES (?, ?, ?, 'gate', NULL), "
				+ "(?, ?, ?, 'pad', ?), (?, ?, ?, 'pad', NULL)", "IG" + u, "G" + u, "gate" + u, "IP" + u, "P" + u, "pad" + u, "G" + u + ",",
				"IO" + u, "O" + u, "other" + u);
		jdbc.update("INSERT INTO tf_project_access_control (access_control_id, device_id, office_code) VALUES (?, ?, 'KJG01')", "AC" + u, "G" + u);
		// Two reports for the pad and one for the unrelated pad are accepted with status 0, while
		// a report without pass gets 9001.
		for (String device : new String[] { "IP" + u, "IP" + u, "IO" + u }) {
			assertEquals(0, json(postJson("/api/v1/password/report", "{\"locationId\":\"" + device + "\",\"pass\":\"1\"}").body()).getIntValue("status"));
		}
		assertEquals(9001, json(postJson("/api/v1/password/report", "{\"locationId\":\"IP" + u + "\"}").body()).getIntValue("status"));
		loginAdmin();
		// The admin sees all three reports; sorting puts "other" before the two "pad" names.
		assertEquals(List.of("other" + u, "pad" + u, "pad" + u), deviceNames(u));
		assertTrue(get("/a/sys/passwordLog/list").body().contains("开门密码日志"));
		newAdmin(admin, "Pw123456", "employee", "KJG01");
		newClient();
		login(admin, "Pw123456");
		// The KJG01 office admin reaches the pad only through its parent gate's access control, so
		// the unrelated pad's report drops out.
		assertEquals(List.of("pad" + u, "pad" + u), deviceNames(u), "an organisation admin sees its offices' devices only");
		newClient();
		loginAdmin();
		// A new office with no access control or devices, whose admin must get an empty list
		// rather than every device's reports.
		jdbc.update("INSERT INTO js_sys_office (office_code, parent_code, office_name, status) VALUES (?, 'KJG', ?, '0')", "O" + u, "部门" + u);
		newAdmin(admin + "b", "Pw123456", "employee", "O" + u);
		newClient();
		login(admin + "b", "Pw123456");
		assertEquals(List.of(), deviceNames(u), "nor, with no devices, those of all");
	}

	/** The device names of the listed reports of this run's devices, sorted. */
	private List<String> deviceNames(String u) throws Exception {
		// Reads one answer with pageSize -1 and keeps only device names ending in this run's mark,
		// dropping missing names.
		JSONArray list = json(post("/a/sys/passwordLog/listData", "pageSize", "-1").body()).getJSONArray("list");
		return list.stream().map(l -> ((JSONObject) l).getJSONObject("device").getString("deviceName"))
				.filter(n -> n != null && n.endsWith(u)).sorted().collect(Collectors.toList());
	}
}
