/*
 * Tests the employee pages as the superadmin, which signIn logs in before each test; save posts
 * the full employee form with defaults plus overrides and returns the new row's id. The tests
 * cover listing and picking by office, name and status, doors and custom properties on save,
 * photos with and without a face, photo import through the face engine, replacement, delete, and
 * export. One test points the photo stores at a missing directory through reflection and restores
 * the paths in finally, so later tests store photos normally. Employees are made unique by uid.
 */
package com.dralara.kjg.web.emp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dralara.kjg.web.sys.service.EmpService;
import com.dralara.kjg.web.sys.utils.ImageUtil;
import com.jeesite.modules.sys.utils.PwdUtils;

/** Employees: the list and picker, the form with doors, photo and custom properties, photo import and replacement, delete, export. */
class EmployeeTest extends EmpTestBase {

	/**
	 * Each test runs as the superadmin.
	 */
	@BeforeEach
	void signIn() throws Exception {
		loginAdmin();
	}

	/** Saves an employee of the default office through the form (more fields as name, value...); its id. */
	private String save(String name, String job, String... more) throws Exception {
		// Map.of cannot be changed, so the defaults are copied into a LinkedHashMap, which lets
		// later pairs replace them.
		Map<String, String> f = new LinkedHashMap<>(Map.of("realName", name, "jobNumber", job, "phoneNumber", "13900000000",
				"office.officeCode", "KJG01", "empType", "1", "nextShiftType", "0", "accessControlIds", "", "addAccessControlIds", "",
				"delAccessControlIds", "", "extendVals", "[]"));
		for (int i = 0; i < more.length; i += 2) {
			f.put(more[i], more[i + 1]);
		}
		// Flattens the map into the name, value, name, value array post takes.
		String[] fields = f.entrySet().stream().flatMap(e -> Stream.of(e.getKey(), e.getValue())).toArray(String[]::new);
		assertEquals("true", json(post("/a/sys/emp/save", fields).body()).getString("result"));
		// The newest row with this name, so an edit with the same name returns the same employee.
		return jdbc.queryForObject("SELECT id FROM tf_project_emp WHERE real_name = ? ORDER BY register_time DESC LIMIT 1", String.class, name);
	}

	private JSONArray list(String path, String... fields) throws Exception {
		return json(post(path, fields).body()).getJSONArray("list");
	}

	@Test
	void listsAndPicksEmployeesByOfficeNameAndStatus() throws Exception {
		String u = uid();
		save("甲" + u, "J1" + u);
		// \\_ matches a literal underscore, so the login code starts with the job number and an
		// underscore.
		String pwd = jdbc.queryForObject("SELECT password FROM js_sys_user WHERE login_code LIKE ?", String.class, "J1" + u + "\\_%");
		// The stored password is an 80-character hash and does not validate against the phone
		// number.
		assertTrue(pwd.length() == 80 && !PwdUtils.validatePassword("13900000000", pwd), "a one-way hash, and not of the phone number");
		String other = save("乙" + u, "J2" + u);
		// The second employee is set to status '4', so the status 0 filter below returns the first
		// alone.
		jdbc.update("UPDATE tf_project_emp SET status = '4' WHERE id = ?", other);
		assertTrue(get("/a/sys/emp/list").body().contains("默认部门"));
		assertTrue(get("/a/sys/emp/index").body().contains("treeData"));
		assertEquals(2, list("/a/sys/emp/listData", "realName", u, "officeCodes", "KJG01").size());
		JSONArray normal = list("/a/sys/emp/listData", "realName", u, "status", "0");
		assertEquals(1, normal.size());
		assertEquals("正常", normal.getJSONObject(0).getString("empStatus"));
		// Sorted by name descending, 乙 comes first; an unknown office returns nothing.
		JSONArray picked = list("/a/sys/emp/treeData", "realName", u, "officeCodes", "KJG01", "empType", "0", "orderBy", "a.real_name DESC");
		assertEquals("乙" + u, picked.getJSONObject(0).getString("realName"), "乙 (yi) after 甲 (jia) in pinyin");
		assertEquals(0, list("/a/sys/emp/treeData", "realName", u, "officeCodes", "NOSUCH").size());
	}

	@Test
	void formSavesDoorsPhotoAndCustomProperties() throws Exception {
		String u = uid(), ac = "AC" + u, gate = "G" + u, pad = "P" + u;
		// A gate, a pad under it, and an access point on the gate in KJG01.
		jdbc.update("INSERT INTO tf_project_device (device_id, device_name, device_type) VALUES (?, 'gate', 'gate')", gate);
		jdbc.update("INSERT INTO tf_project_device (device_id, device_name, device_type, parent_id, parent_codes) VALUES (?, 'pad', 'pad', ?, ?)", pad, gate, gate + ",");
		jdbc.update("INSERT INTO tf_project_access_control (access_control_id, access_control_name, address, device_id, office_code) VALUES (?, ?, 'hall', ?, 'KJG01')", ac, "门" + u, gate);
		// A text property for KJG01 whose id is written into extendVals.
		post("/a/sys/extends/save-emp-extends", "relaId", "KJG01", "propertyName", "工位" + u, "propertyType", "text", "visible", "1");
		String prop = jdbc.queryForObject("SELECT id FROM tf_project_extend_rela WHERE property_name = ?", String.class, "工位" + u);
		// The extendVals JSON ends in a trailing comma and is still accepted.
		String id = save("丙" + u, "J3" + u, "accessControlIds", ac, "extendVals", "[{\"propertyId\":\"" + prop + "\",\"propertyValue\":\"A-1\"},]");
		// The auth mapping for the access point has has_auth 1, and the pad under the gate gets a
		// latest_auth_ts.
		assertEquals(1, jdbc.queryForObject("SELECT has_auth FROM tf_project_auth_mapping WHERE emp_id = ? AND dev_id = ?", Integer.class, id, ac));
		assertNotNull(jdbc.queryForObject("SELECT latest_auth_ts FROM tf_project_device WHERE device_id = ?", Object.class, pad));
		String form = get("/a/sys/emp/form?id=" + id).body();
		// The form shows the property, its value and a "1" for the granted door, while a blank
		// form shows "0".
		assertTrue(form.contains("工位" + u) && form.contains("value=\"A-1\"") && form.contains("\"" + ac + "\":\"1\""), form);
		assertTrue(get("/a/sys/emp/form").body().contains("\"" + ac + "\":\"0\""), "a new employee's form ticks no other's door");
		// a new employee's door grants count for attendance and open the door, and an edit keeps that
		String flags = "SELECT CONCAT(attendance_status, open_door_status) FROM tf_project_emp_access_control WHERE emp_id = ? AND access_control_id = ?";
		assertEquals("11", jdbc.queryForObject(flags, String.class, id, ac));
		// An edit with a faceless photo keeps both door flags at '1' and stores no face feature.
		save("丙" + u, "J3" + u, "id", id, "accessControlIds", ac, "base64", "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(jpeg(false)));
		assertEquals("11", jdbc.queryForObject(flags, String.class, id, ac));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM tf_project_emp_face_feature WHERE emp_id = ?", Integer.class, id), "a photo without a face is not kept");

		String photo = "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(jpeg(true));
		// The door moves to delAccessControlIds, so has_auth drops to 0, and the photo with a face
		// is stored.
		save("丙" + u, "J3" + u, "id", id, "accessControlIds", "", "delAccessControlIds", ac, "base64", photo,
				"extendVals", "[{\"propertyId\":\"" + prop + "\",\"propertyValue\":\"B-2\"}]");
		assertEquals(0, jdbc.queryForObject("SELECT has_auth FROM tf_project_auth_mapping WHERE emp_id = ? AND dev_id = ?", Integer.class, id, ac));
		assertEquals("B-2", jdbc.queryForObject("SELECT property_value FROM tf_project_extend_val WHERE extended_id = ?", String.class, id));
		// The stored face feature is a JSON array of 128 values.
		assertEquals(128, JSON.parseArray(jdbc.queryForObject("SELECT face_feature FROM tf_project_emp_face_feature WHERE emp_id = ?", String.class, id)).size());
		// The compressed copy of the stored photo is served under /face01/compress/.
		assertEquals(200, get("/face01/compress/" + jdbc.queryForObject("SELECT face_image_name FROM tf_project_emp WHERE id = ?", String.class, id)).statusCode());

		String shift = "S" + u;
		jdbc.update("INSERT INTO tf_project_shift (id, shift_name, office_code) VALUES (?, 'day', 'KJG01')", shift);
		// A shift change dated in the past is refused with its own message.
		JSONObject early = json(post("/a/sys/emp/save", "id", id, "realName", "丙" + u, "jobNumber", "J3" + u, "office.officeCode", "KJG01",
				"shiftType", shift, "shiftValidTime", "2020-01-01", "accessControlIds", "", "addAccessControlIds", "", "delAccessControlIds", "", "extendVals", "[]").body());
		assertEquals("换班时间不能早于当前时间", early.getString("message"));
	}

	/**
	 * Checks employees made by add-face and the status of each refused upload.
	 */
	@Test
	void addFaceMakesAnEmployeeThroughTheFaceEngine() throws Exception {
		String u = uid();
		// Links a door to KJG01, so the imported employee should receive it.
		jdbc.update("INSERT INTO tf_project_office_access_control (office_id, access_control_id) VALUES ('KJG01', ?)", "AC" + u);
		// The employee takes its name from the file name without .jpg.
		JSONObject added = upload("/a/sys/emp/add-face", "a4" + u + ".jpg", jpeg(true), "officeCode", "KJG01");
		assertEquals(0, added.getIntValue("status"), added.toJSONString());
		Map<String, Object> emp = jdbc.queryForMap("SELECT id, face_id, office_code, face_image_name FROM tf_project_emp WHERE real_name = ?", "a4" + u);
		assertNotNull(emp.get("face_id"));
		assertEquals("KJG01", emp.get("office_code"));
		assertEquals("11", jdbc.queryForObject("SELECT CONCAT(attendance_status, open_door_status) FROM tf_project_emp_access_control"
				+ " WHERE emp_id = ? AND access_control_id = ?", String.class, emp.get("id"), "AC" + u), "the office's doors, flags on");
		// The test pairs a faceless photo with 8002, a .gif name with 9101, and a missing
		// officeCode with 9001.
		assertEquals(8002, upload("/a/sys/emp/add-face", "b" + u + ".jpg", jpeg(false), "officeCode", "KJG01").getIntValue("status"));
		assertEquals(9101, upload("/a/sys/emp/add-face", "c" + u + ".gif", jpeg(true), "officeCode", "KJG01").getIntValue("status"));
		assertEquals(9001, upload("/a/sys/emp/add-face", "d" + u + ".jpg", jpeg(true)).getIntValue("status"));
	}

	@Test
	void updateFaceReplacesThePhotoAfterTheQualityCheck() throws Exception {
		String u = uid();
		// Replaces an employee's photo and checks that a failed quality check keeps the old one.
		String id = save("丁" + u, "J4" + u);
		assertEquals(0, upload("/a/sys/emp/update-face", "x.jpg", jpeg(true), "id", id).getIntValue("status"));
		String image = jdbc.queryForObject("SELECT face_image_name FROM tf_project_emp WHERE id = ?", String.class, id);
		// The stored name ends in .jpg?s=1 and is copied to the user's avatar, found by job
		// number.
		assertTrue(image.endsWith(".jpg?s=1"), image);
		assertEquals(image, jdbc.queryForObject("SELECT avatar FROM js_sys_user WHERE login_code = ?", String.class, jdbc.queryForObject(
				"SELECT job_number FROM tf_project_emp WHERE id = ?", String.class, id)));
		// A faceless photo gets status 1004 and the stored name is unchanged.
		assertEquals(1004, upload("/a/sys/emp/update-face", "x.jpg", jpeg(false), "id", id).getIntValue("status"));
		assertEquals(image, jdbc.queryForObject("SELECT face_image_name FROM tf_project_emp WHERE id = ?", String.class, id));
	}

	@Test
	void deleteUnregistersTheFaceAndStopsTheLogin() throws Exception {
		// Deletes an employee imported by face, a plain one, and a registrant with status '4'.
		String u = uid();
		upload("/a/sys/emp/add-face", "e" + u + ".jpg", jpeg(true), "officeCode", "KJG01");
		String face = jdbc.queryForObject("SELECT id FROM tf_project_emp WHERE real_name = ?", String.class, "e" + u);
		String plain = save("戊" + u, "J5" + u);
		String job = jdbc.queryForObject("SELECT job_number FROM tf_project_emp WHERE id = ?", String.class, plain);
		jdbc.update("INSERT INTO tf_project_emp (id, real_name, job_number, status) VALUES (?, 'reg', ?, '4')", "R" + u, "R" + u);
		for (String id : List.of(face, plain, "R" + u)) {
			assertEquals("删除员工成功", json(post("/a/sys/emp/delete", "id", id).body()).getString("message"));
		}
		// The first two are kept with status '1', as is the plain employee's login, while the
		// registrant row is removed.
		assertEquals("1", jdbc.queryForObject("SELECT status FROM tf_project_emp WHERE id = ?", String.class, face));
		assertEquals("1", jdbc.queryForObject("SELECT status FROM tf_project_emp WHERE id = ?", String.class, plain));
		assertEquals("1", jdbc.queryForObject("SELECT status FROM js_sys_user WHERE login_code = ?", String.class, job));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM tf_project_emp WHERE id = ?", Integer.class, "R" + u), "a registrant is removed");
	}

	/**
	 * Its photo directory is changed for one test.
	 */
	@Autowired
	private ImageUtil imageUtil;

	/**
	 * Holds its own copy of the photo path, changed separately.
	 */
	@Autowired
	private EmpService empService;

	/**
	 * Used directly to check the error raised for an unreachable host.
	 */
	@Autowired
	private RestTemplate restTemplate;

	@Test
	void aPhotoThatCannotBeStoredFailsTheAddAndAnUnreachableHostIsReported() throws Exception {
		// A directory name made unique by uid, so it does not exist under /tmp/kjg.
		String u = uid(), missing = "/tmp/kjg/none" + u;
		// The beans may be proxies; the ultimate target is the object whose fields the code reads.
		Object store = AopTestUtils.getUltimateTargetObject(imageUtil), emps = AopTestUtils.getUltimateTargetObject(empService);
		// Keeps the original path so finally can put it back.
		Object path = ReflectionTestUtils.getField(store, "faceFileRegisterPath");
		try {
			ReflectionTestUtils.setField(store, "faceFileRegisterPath", missing);
			// With ImageUtil's path missing the add gives 9104; with only EmpService's path
			// missing it gives 8006.
			assertEquals(9104, upload("/a/sys/emp/add-face", "f" + u + ".jpg", jpeg(true), "officeCode", "KJG01").getIntValue("status"), "the photo");
			ReflectionTestUtils.setField(store, "faceFileRegisterPath", path);
			ReflectionTestUtils.setField(emps, "faceFileRegisterPath", missing);
			assertEquals(8006, upload("/a/sys/emp/add-face", "g" + u + ".jpg", jpeg(true), "officeCode", "KJG01").getIntValue("status"), "its cut copy");
		} finally {
			// Sets both fields to the value read from ImageUtil, even if an assertion failed.
			ReflectionTestUtils.setField(store, "faceFileRegisterPath", path);
			ReflectionTestUtils.setField(emps, "faceFileRegisterPath", path);
		}
		// three refused tries end in RestTemplate's own error, not a null answer
		assertThrows(ResourceAccessException.class, () -> restTemplate.getForObject("http://127.0.0.1:9/", String.class));
	}

	/**
	 * Exports the employees found by u, without photos, as an xlsx.
	 */
	@Test
	void exportWritesAnXlsxToTheMessageCentre() throws Exception {
		String u = uid();
		save("己" + u, "J6" + u);
		// The third row's second cell holds the saved employee's name.
		assertEquals("己" + u, export("/a/sys/emp/exportData", "员工数据", "realName", u, "containPhoto", "false").get(2).get(1));
	}
}
