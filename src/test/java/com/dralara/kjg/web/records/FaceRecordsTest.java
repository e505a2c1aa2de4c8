/*
 * Writes five face records before each test: three for two employees and two for guests, spread
 * over the east and west pads today and yesterday. The list endpoints and exports then read them
 * back. Employee filters use the run's department name, and mine() keeps only export rows holding
 * the mark, so other data leaves the counts unchanged. Export rows are compared as cells joined by
 * |.
 */
package com.dralara.kjg.web.records;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Face records: employees' and guests' lists with their filters, and the three exports.
 */
class FaceRecordsTest extends RecordsTestBase {

	String[] east, west;
	String jia, yi;

	@BeforeEach
	void records() throws Exception {
		loginAdmin();
		east = pad("东门");
		west = pad("西门");
		jia = emp("甲");
		yi = emp("乙");
		// Face records point at the pad's id column, not its device_id.
		face(jia, east[0], today, "f1.jpg");
		face(jia, west[0], yesterday, "f2.jpg");
		face(yi, west[0], today.minusHours(2), "f3.jpg");
		face(null, east[0], today, "g1.jpg");
		face(null, west[0], yesterday, "g2.jpg");
	}

	@Test
	void employeeRecordsByDepartmentNameDeviceAndDay() throws Exception {
		String page = get("/a/sys/face/emp-face-list").body();
		assertTrue(page.contains("value=\"" + east[0] + "\"") && page.contains("value=\"所有\""), page);
		String list = "/a/sys/face/emp-face-list-data", dept = "部门" + u;
		JsonNode all = json(list, "emp.department", dept);
		// Only the three employee records match; jia's at noon today on the east pad comes first.
		assertEquals(3, all.get("count").asInt(), all.toString());
		assertEquals("甲" + u, all.at("/list/0/emp/realName").asText());
		assertEquals("东门", all.at("/list/0/device/address").asText());
		assertEquals(1, json(list, "emp.department", dept, "emp.realName", "乙" + u).get("count").asInt());
		assertEquals(2, json(list, "emp.department", dept, "device.id", west[0]).get("count").asInt());
		// From midnight today: jia's record at noon and yi's at ten.
		assertEquals(2, json(list, "emp.department", dept, "createDate_gte", today.toLocalDate() + " 00:00:00").get("count").asInt());
		// The value 所有 offered by the page is accepted as a department filter, yet finds nothing
		// for a name never inserted.
		assertEquals(0, json(list, "emp.department", "所有", "emp.realName", "无此人" + u).get("count").asInt());
	}

	@Test
	void guestRecordsByDeviceAndDay() throws Exception {
		assertTrue(get("/a/sys/face/guest-face-list").body().contains("value=\"" + west[0] + "\""));
		JsonNode east1 = json("/a/sys/face/guest-face-list-data", "device.id", east[0]);
		assertEquals(1, east1.get("count").asInt());
		// The file path comes back as stored: the mark, a slash, the file name.
		assertEquals(u + "/g1.jpg", east1.at("/list/0/filePath").asText());
		assertEquals(0, json("/a/sys/face/guest-face-list-data", "device.id", west[0], "createDate_gte", today.toLocalDate().toString())
				.get("count").asInt());
	}

	@Test
	void employeeRecordsExport() throws Exception {
		List<List<String>> rows = export("/a/sys/face/export-emp-data", "员工记录数据", "emp.department", "部门" + u);
		assertEquals(List.of("员工照片", "抓拍照片", "姓名", "员工公司", "用户类型", "抓拍地点", "抓拍时间"), rows.get(1));
		// Rows run newest first, each beginning with the employee's face_image_name.
		assertEquals(List.of("甲.jpg|" + u + "/f1.jpg|甲" + u + "|部门" + u + "|员工|东门|" + today.toLocalDate() + " 12:00:00",
				"乙.jpg|" + u + "/f3.jpg|乙" + u + "|部门" + u + "|员工|西门|" + today.toLocalDate() + " 10:00:00",
				"甲.jpg|" + u + "/f2.jpg|甲" + u + "|部门" + u + "|员工|西门|" + yesterday.toLocalDate() + " 12:00:00"), mine(rows));
	}

	@Test
	void signInSheetHasEachEmployeesFirstRecord() throws Exception {
		// From yesterday on, jia has two records and yi one, but the sheet keeps one per employee:
		// jia's earlier f2 and yi's f3.
		List<String> mine = mine(export("/a/sys/face/export-emp-meeting-data", "员工签到记录数据", "createDate_gte", yesterday.toLocalDate().toString()));
		assertEquals(2, mine.size(), mine.toString());
		assertTrue(mine.stream().anyMatch(r -> r.contains("/f2.jpg|甲")) && mine.stream().anyMatch(r -> r.contains("/f3.jpg|乙")), mine.toString());
	}

	@Test
	void signInSheetOfASecurityAdminHasOnlyHisGates() throws Exception {
		String gate = u + "G";
		// A new office owns a gate through access control, and yi gets a record there at nine
		// today.
		jdbc.update("INSERT INTO js_sys_office (office_code, parent_code, office_name, status) VALUES (?, 'KJG', ?, '0')", "O" + u, "部门" + u);
		jdbc.update("INSERT INTO tf_project_device (id, device_id, device_name, address, device_type, status) VALUES (?, ?, ?, '南门', 'gate', '0')", gate, gate, gate);
		jdbc.update("INSERT INTO tf_project_access_control (access_control_id, device_id, office_code) VALUES (?, ?, ?)", "AC" + u, gate, "O" + u);
		face(yi, gate, today.minusHours(3), "f4.jpg");
		// loginAs signs in as secAdmin and returns its user code, which gets an Office data scope
		// over the new office alone; only the f4 record on that office's gate then remains.
		jdbc.update("INSERT INTO js_sys_user_data_scope (user_code, ctrl_type, ctrl_data, ctrl_permi) VALUES (?, 'Office', ?, '1')", loginAs("secAdmin"), "O" + u);
		List<String> mine = mine(export("/a/sys/face/export-emp-meeting-data", "员工签到记录数据", "createDate_gte", today.toLocalDate().toString()));
		assertEquals(1, mine.size(), mine.toString());
		assertTrue(mine.get(0).contains("/f4.jpg|乙"), mine.toString());
	}

	@Test
	void guestRecordsExport() throws Exception {
		List<String> mine = mine(export("/a/sys/face/export-guest-data", "访客记录数据", "device.id", west[0]));
		// A guest row has empty employee cells; g2 is the only guest record on the west pad.
		assertEquals(List.of("|" + u + "/g2.jpg||||西门|" + yesterday.toLocalDate() + " 12:00:00"), mine);
	}
}
