package com.dralara.kjg.web.records;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.dralara.kjg.web.WebTestBase;

/**
 * Records of two people on two devices over two days, written as the device APIs store them.
 */
abstract class RecordsTestBase extends WebTestBase {

	/** Unique to this test: ids, names and the department. */
	final String u = "a7" + System.nanoTime();
	final LocalDateTime today = LocalDate.now().atTime(12, 0), yesterday = today.minusDays(1);

	/** A pad: its id column (face records point at it) and its device_id (check records and gate events). */
	String[] pad(String address) {
		String id = u + address, deviceId = (id + "_PAD1").toUpperCase();
		jdbc.update("INSERT INTO tf_project_device (id, device_id, device_name, address, device_type, status) VALUES (?, ?, ?, ?, 'pad', '0')",
				id, deviceId, deviceId, address);
		return new String[] {id, deviceId};
	}

	String emp(String name) {
		String id = u + name;
		jdbc.update("INSERT INTO tf_project_emp (id, real_name, status, department, emp_type, face_image_name) VALUES (?, ?, '0', ?, '1', ?)",
				id, name + u, "部门" + u, name + ".jpg");
		return id;
	}

	/** A face record, its photo under this test's mark; a null employee is a guest (face id -2). */
	void face(String empId, String deviceKey, LocalDateTime at, String file) {
		jdbc.update("INSERT INTO tf_project_face_history (id, emp_id, face_id, location_id, file_path, create_date) VALUES (?, ?, ?, ?, ?, ?)",
				u + file, empId, empId == null ? -2 : 1, deviceKey, u + "/" + file, Timestamp.valueOf(at));
	}

	/** A pass: an employee's with a user id, a visitor's with an access code. */
	void pass(String deviceId, String userId, String accessCode, int authOk, LocalDateTime at) {
		jdbc.update("INSERT INTO tf_project_check_records (device_id, user_id, user_name, access_code, direction, auth_mode, auth_ok, check_time)"
				+ " VALUES (?, ?, ?, ?, 1, 0, ?, ?)", deviceId, userId, "人" + u, accessCode, authOk, Timestamp.valueOf(at));
	}

	/** The JSON answer of a list or statistics call: a post of the fields, or a plain get without them. */
	JsonNode json(String path, String... fields) throws Exception {
		return new ObjectMapper().readTree((fields.length == 0 ? get(path) : post(path, fields)).body());
	}

	/** The rows of an export that mention this test's unique mark. */
	List<String> mine(List<List<String>> rows) {
		List<String> lines = new ArrayList<>();
		rows.stream().map(r -> String.join("|", r)).filter(r -> r.contains(u)).forEach(lines::add);
		return lines;
	}
}
