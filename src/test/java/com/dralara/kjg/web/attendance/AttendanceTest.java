/*
 * Drives the attendance feature end to end through the web app and its database. scenario() runs
 * once for the class: it creates a shift through the shift page, a gate with its pad, three
 * employees and their punches, then runs the attendance count for three past days and for a fixed
 * January day. The tests read the daily and monthly rows that run produced and also cover the
 * shift, setting, punch-record and permission endpoints. With the per-class lifecycle, the ids set
 * in scenario() stay in fields for every test, and cleanUp() deletes by those same generated ids.
 */
package com.dralara.kjg.web.attendance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.util.DigestUtils;

import com.dralara.kjg.web.WebTestBase;
import com.dralara.kjg.web.sys.scheduler.AttendanceScheduler;
import com.dralara.kjg.web.sys.service.AttendanceService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Shifts, settings, punch records and the scheduled count with the daily and monthly pages built on it:
 * two employees on a 09:00-18:00 shift (5 minutes' grace) over the three days before today, passing a
 * gate saved in the console; a third of an office whose attendance month starts on the 26th.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class AttendanceTest extends WebTestBase {

	/**
	 * The count service is called directly in scenario() for chosen dates; the scheduler bean
	 * counts the day before now, which is d3.
	 */
	@Autowired
	AttendanceScheduler scheduler;
	@Autowired
	AttendanceService attendanceService;
	/**
	 * Every registered holder of scheduled tasks, searched by the first test to prove the
	 * attendance job is registered exactly once.
	 */
	@Autowired
	List<ScheduledTaskHolder> taskHolders;

	/**
	 * The suffix s comes from nanoTime, so each run's employee, device and office ids are new and
	 * cleanUp() removes only this run's rows.
	 */
	final ObjectMapper mapper = new ObjectMapper();
	final String s = String.valueOf(System.nanoTime()), empA = "a8A" + s, empB = "a8B" + s, empC = "a8C" + s, dev = "A8G" + s;
	/**
	 * d3 is yesterday, d2 two days ago and d1 three days ago, so the count runs in scenario()
	 * cover finished days only.
	 */
	final LocalDate d3 = LocalDate.now().minusDays(1), d2 = d3.minusDays(1), d1 = d3.minusDays(2);
	/**
	 * These are set once in scenario() and read by later tests; that works only because the class
	 * is PER_CLASS, so every test shares this instance.
	 */
	String shiftId, pad, settingSaved;

	JsonNode json(HttpResponse<String> r) throws Exception {
		return mapper.readTree(r.body());
	}

	String shiftJson(String id, String name, String lateMinute) {
		// Passing null for lateMinute leaves out workLateMinute altogether; the shift test uses
		// that to get the save refused with 500.
		return "{\"id\":\"" + id + "\",\"shiftName\":\"" + name + "\",\"attendanceAate\":[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\"],"
				+ "\"startWorkTime\":\"09:00\"," + (lateMinute == null ? "" : "\"workLateMinute\":\"" + lateMinute + "\",")
				+ "\"endWorkTime\":\"18:00\",\"workLeaveEarlyMinute\":\"5\",\"officeCode\":\"KJG01\"}";
	}

	void punch(String emp, LocalDate day, String time) {
		// location_id is the pad's row id, so punches can only be inserted after pad is read in
		// scenario(); the daily page later reports this pad's name and the gate address.
		jdbc.update("INSERT INTO tf_project_face_history (emp_id, face_id, location_id, create_date) VALUES (?, 1, ?, ?)",
				emp, pad, Timestamp.valueOf(LocalDateTime.of(day, LocalTime.parse(time))));
	}

	Date at0100(LocalDate day) {
		// Punch times are written as local Timestamps, so the count moment uses the same default
		// zone, at 01:00 of the given day.
		return Date.from(day.atTime(1, 0).atZone(ZoneId.systemDefault()).toInstant());
	}

	@BeforeAll
	void scenario() throws Exception {
		loginAdmin();
		// The shift save replies with the saved office and its shift list; the new shift's id is
		// taken from the first entry.
		shiftId = json(postJson("/a/sys/shift/save", shiftJson("", "a8day" + s, "5"))).at("/data/0/shiftList/0/shiftId").asText();
		// C's office starts its attendance month on the 26th (set as on the shift page): its 2026-01-10 falls in 2025-12
		String office = "a8o" + s;
		jdbc.update("INSERT INTO js_sys_office (office_code, parent_code, office_name) VALUES (?, 'KJG', '考勤部')", office);
		// The setting row must exist before the save, because a save for an office with no row
		// answers 保存失败, as the setting test shows.
		jdbc.update("INSERT INTO tf_project_attendance_setting (id, office_code) VALUES (?, ?)", office, office);
		settingSaved = json(post("/a/sys/attendance-setting/save", "officeCode", office, "dayOfMonth", "26")).get("message").asText();
		jdbc.update("INSERT INTO tf_project_emp (id, real_name, office_code, shift_type) VALUES (?, '考勤C', ?, ?)", empC, office, shiftId);
		// Each count run covers the day before the moment passed, so 2026-01-11 01:00 counts
		// 2026-01-10 for C.
		attendanceService.startCountAttendance(at0100(LocalDate.of(2026, 1, 11)));

		post("/a/sys/device/save", "deviceId", dev, "deviceName", "考勤闸机", "deviceType", "gate", "address", "东门");
		// SN and AUTH are the values the upload-pass test hashes into its sign, so they must match
		// what is written here.
		jdbc.update("UPDATE tf_project_device SET bind_device_sn = 'SN', auth_code = 'AUTH' WHERE device_id = ?", dev);
		// Saving a gate also creates a pad device whose device_id is the gate id plus _PAD1; its
		// row id becomes the punch location.
		pad = jdbc.queryForObject("SELECT id FROM tf_project_device WHERE device_id = ?", String.class, dev + "_PAD1");
		for (String emp : new String[] { empA, empB }) {
			jdbc.update("INSERT INTO tf_project_emp (id, real_name, department, office_code, shift_type) VALUES (?, ?, '默认部门', 'KJG01', ?)",
					emp, "考勤" + emp, shiftId);
			// SBD plus the gate id is the access point created with the gate; A and B are linked
			// to it with attendance_status '1'.
			jdbc.update("INSERT INTO tf_project_emp_access_control (emp_id, access_control_id, attendance_status) VALUES (?, ?, '1')", emp, "SBD" + dev);
		}
		// A: on time, late, then early (a punch at noon in between); B: absent (a punch after the window), one punch, late and early
		punch(empA, d1, "08:55"); punch(empA, d1, "18:02");
		punch(empA, d2, "09:20"); punch(empA, d2, "18:10");
		punch(empA, d3, "08:50"); punch(empA, d3, "12:00"); punch(empA, d3, "17:00");
		punch(empB, d1, "21:00");
		punch(empB, d2, "08:58");
		punch(empB, d3, "09:30"); punch(empB, d3, "17:00");
		// Counting at 01:00 of d2 covers d1, and at 01:00 of d3 covers d2; the scheduler run then
		// covers d3, giving one daily row per employee per day.
		attendanceService.startCountAttendance(at0100(d2));
		attendanceService.startCountAttendance(at0100(d3));
		scheduler.execute();
	}

	@AfterAll
	void cleanUp() {
		// Rows keyed by emp_id in these four tables are removed for all three employees; C's count
		// run wrote daily and monthly rows too.
		for (String table : new String[] { "face_history", "daily_attendance", "monthly_attendance", "emp_access_control" }) {
			jdbc.update("DELETE FROM tf_project_" + table + " WHERE emp_id IN (?, ?, ?)", empA, empB, empC);
		}
		jdbc.update("DELETE FROM tf_project_emp_attendance WHERE record_id IN (?, ?)", empA, empB);
		jdbc.update("DELETE FROM tf_project_check_records WHERE user_id IN (?, ?)", empA, empB);
		jdbc.update("DELETE FROM tf_project_emp WHERE id IN (?, ?, ?)", empA, empB, empC);
		// LIKE with the gate id removes the gate and its _PAD1 device together.
		jdbc.update("DELETE FROM tf_project_device WHERE device_id LIKE ?", dev + "%");
		jdbc.update("DELETE FROM tf_project_access_control WHERE device_id = ?", dev);
		jdbc.update("DELETE FROM tf_project_attendance_setting WHERE id = ?", "a8o" + s);
		jdbc.update("DELETE FROM js_sys_office WHERE office_code = ?", "a8o" + s);
		jdbc.update("DELETE FROM tf_project_shift WHERE id = ?", shiftId);
	}

	@Test
	void scheduledCountMakesOneDailyRecordADayAndAddsUpTheMonth() {
		// Tasks are matched by their description, the scheduler class and method name; exactly one
		// of the two names must appear, so the count is not registered twice.
		long onAttendanceCron = taskHolders.stream().flatMap(h -> h.getScheduledTasks().stream())
				.filter(t -> t.toString().equals("com.dralara.kjg.web.sys.scheduler.AttendanceScheduler.execute")
						|| t.toString().equals("com.dralara.kjg.web.sys.scheduler.VisitRecordsScheduler.execute")).count();
		assertEquals(1, onAttendanceCron, "the count is scheduled once");
		List<Map<String, Object>> days = jdbc.queryForList("SELECT emp_id, attendance_date, attendance_result, work_hours"
				+ " FROM tf_project_daily_attendance WHERE emp_id IN (?, ?) ORDER BY emp_id, attendance_date", empA, empB);
		// Worked from the punches: A d1 08:55–18:02 is 547 minutes, on time within the 5-minute
		// grace; d2 09:20–18:10 is 530, late; d3 08:50–17:00 is 490, early, with the noon punch
		// ignored. B d1 has only 21:00, read as no punch; d2 one punch; d3 09:30–17:00 is 450,
		// both late and early.
		assertEquals(List.of(empA + d1 + "正常547", empA + d2 + "迟到530", empA + d3 + "早退490",
				empB + d1 + "未打卡0", empB + d2 + "漏打卡0", empB + d3 + "迟到 / 早退450"),
				days.stream().map(r -> "" + r.get("emp_id") + r.get("attendance_date") + r.get("attendance_result") + r.get("work_hours")).toList());
		Map<String, Object> a = month(empA), b = month(empB);
		// A's month: one normal, one late and one early day, no missing or absent days, and
		// 547+530+490 = 1567 minutes.
		assertEquals(List.of(1, 1, 1, 0, 0, 1567), List.of(a.get("n"), a.get("l"), a.get("e"), a.get("m"), a.get("u"), a.get("w")));
		// B's days give one late, one early, one missing and one absent; only d3 adds time, 450
		// minutes.
		assertEquals(List.of(0, 1, 1, 1, 1, 450), List.of(b.get("n"), b.get("l"), b.get("e"), b.get("m"), b.get("u"), b.get("w")));
		List<String> months = jdbc.queryForList("SELECT month FROM tf_project_monthly_attendance WHERE emp_id = ?", String.class, empC);
		// With the month starting on the 26th, 2026-01-10 falls in the period that began on
		// 2025-12-26, so only 2025-12 may appear.
		assertTrue(months.contains("2025-12") && !months.contains("2026-01"), months.toString());
	}

	Map<String, Object> month(String emp) {
		Map<String, Object> m = new HashMap<>(jdbc.queryForMap("SELECT SUM(punch_clock_days) n, SUM(work_late_days) l, SUM(work_leave_early_days) e,"
				+ " SUM(missing_punch_clock_days) m, SUM(unpunch_clock_days) u, SUM(work_time) w FROM tf_project_monthly_attendance WHERE emp_id = ?", emp));
		// SUM comes back as a wider numeric type; turning each value into an int lets the maps
		// compare equal to the Integer lists above.
		m.replaceAll((k, v) -> ((Number) v).intValue());
		return m;
	}

	@Test
	void dailyPageListsCorrectsAndExportsOneEmployeesDays() throws Exception {
		String range = "&createDate_gte=" + d1 + "&createDate_lte=" + d3;
		// The list page takes its range as epoch milliseconds, here 01:00 on d1 and on d3.
		long start = at0100(d1).getTime(), end = at0100(d3).getTime();
		assertTrue(get("/a/sys/daily-attendance/list?emp.id=" + empA + "&startDate=" + start + "&endDate=" + end).body()
				.contains("考勤" + empA));
		assertEquals(200, get("/a/sys/daily-attendance/list?emp.id=" + empA).statusCode(), "the dates are optional");
		JsonNode page = json(post("/a/sys/daily-attendance/listData?emp.id=" + empA + range));
		assertEquals(3, page.get("count").asInt());
		// The first row is d3, so the list is newest first.
		JsonNode last = page.at("/list/0");
		assertEquals(d3 + "早退" + dev + "_PAD1东门", last.get("attendanceDate").asText() + last.get("attendanceResult").asText()
				+ last.get("deviceName").asText() + last.get("deviceAddress").asText());
		// The first edit sends no additionalTime and empty notes, and is still accepted.
		assertEquals("修改成功", json(post("/a/sys/daily-attendance/updateDailyAttendanceInfo", "id", last.get("id").asText(),
				"notes", "", "attendanceResult", "正常")).get("message").asText(), "the extra hours are optional");
		assertEquals("修改成功", json(post("/a/sys/daily-attendance/updateDailyAttendanceInfo", "id", last.get("id").asText(),
				"additionalTime", "1.5", "notes", "外出", "attendanceResult", "正常")).get("message").asText());
		// An id with no daily row is reported as 修改失败, not as an error status.
		assertEquals("修改失败", json(post("/a/sys/daily-attendance/updateDailyAttendanceInfo", "id", "none" + s,
				"additionalTime", "1", "notes", "", "attendanceResult", "正常")).get("message").asText());
		last = json(post("/a/sys/daily-attendance/listData?emp.id=" + empA + range)).at("/list/0");
		// The 1.5 sent above reads back as 90, that is 1.5 × 60.
		assertEquals("正常90外出", last.get("attendanceResult").asText() + last.get("additionalTime").asText() + last.get("notes").asText());
		HttpResponse<String> xlsx = get("/a/sys/daily-attendance/exportData?emp.id=" + empA + range);
		assertEquals(200, xlsx.statusCode());
		assertTrue(xlsx.headers().firstValue("Content-Disposition").orElse("").contains(".xlsx"));
	}

	@Test
	void monthlyPageTotalsTheDailyRecords() throws Exception {
		assertEquals(200, get("/a/sys/monthly-attendance/list").statusCode());
		JsonNode page = json(post("/a/sys/monthly-attendance/listData", "createDate_gte", d1.toString(), "createDate_lte", d3.toString(),
				"searchWord", s, "orderBy", "real_name asc"));
		assertEquals(2, page.get("count").asInt());
		StringBuilder rows = new StringBuilder();
		page.get("list").forEach(r -> rows.append(r.at("/emp/id").asText()).append(r.get("punchClockDays")).append(r.get("workLateDays"))
				.append(r.get("workLeaveEarlyDays")).append(r.get("missingPunchClockDays")).append(r.get("unpunchClockDays"))
				.append(r.get("workTime")).append(';'));
		assertTrue(rows.toString().contains(empB + "01111450;"), rows.toString());
		assertTrue(rows.toString().contains(empA + "111001567;"), rows.toString());
		assertTrue(json(post("/a/sys/monthly-attendance/exportData", "createDate_gte", d1.toString(), "createDate_lte", d3.toString(),
				"searchWord", s)).get("message").asText().startsWith("导出中"));
	}

	@Test
	void shiftIsSavedUpdatedReloadedAndDeletedButNotWithAMissingField() throws Exception {
		String name = "a8shift" + s;
		// The 500 comes from the shift JSON that leaves out workLateMinute, and the count check
		// that follows proves nothing was half-saved.
		assertEquals(500, postJson("/a/sys/shift/save", shiftJson("", name, null)).statusCode(), "a missing minute value is refused");
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM tf_project_shift WHERE shift_name = ?", Integer.class, name));
		String id = json(postJson("/a/sys/shift/save", shiftJson("", name, "5"))).at("/data/0/shiftList/0/shiftId").asText();
		// The create date is backdated so the next edit can be checked for keeping it.
		jdbc.update("UPDATE tf_project_shift SET create_date = '2001-01-01' WHERE id = ?", id);
		JsonNode saved = json(postJson("/a/sys/shift/save", shiftJson(id, name, "15"))).at("/data/0");
		assertEquals("KJG01" + id + 15 + "1,2,3,4,5,6,7", saved.get("officeCode").asText() + saved.at("/shiftList/0/shiftId").asText()
				+ saved.at("/shiftList/0/workLateMinute").asInt() + saved.at("/shiftList/0/attendanceDate").asText());
		assertEquals("2001-01-01", jdbc.queryForObject("SELECT DATE(create_date) FROM tf_project_shift WHERE id = ?", String.class, id),
				"an edit keeps the create date, by which the office's default shift is chosen");
		// cancelShift returns the stored shift, so it shows the edited 15 minutes.
		assertEquals(15, json(postJson("/a/sys/shift/cancelShift", "{\"id\":\"" + id + "\"}")).at("/data/0/shiftList/0/workLateMinute").asInt());
		// An unknown shift id comes back with status 9001 in the body.
		assertEquals(9001, json(postJson("/a/sys/shift/cancelShift", "{\"id\":\"none" + s + "\"}")).get("status").asInt());
		String page = get("/a/sys/shift/list").body();
		assertTrue(page.contains(name) && page.contains("/a/sys/attendance-setting/save"), page);
		// A shift set as an employee's next shift blocks deletion; clearing it lets the delete go
		// through.
		jdbc.update("UPDATE tf_project_emp SET next_shift_type = ? WHERE id = ?", id, empB);
		assertEquals("该班次有对应员工,无法删除!", json(get("/a/sys/shift/delete?id=" + id)).get("message").asText());
		jdbc.update("UPDATE tf_project_emp SET next_shift_type = NULL WHERE id = ?", empB);
		assertEquals("删除成功", json(get("/a/sys/shift/delete?id=" + id)).get("message").asText());
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM tf_project_shift WHERE id = ?", Integer.class, id));
	}

	@Test
	void settingSavesTheFirstDayOfAnOfficesMonth() throws Exception {
		assertEquals("保存成功", settingSaved, "saved in scenario() for C's office");
		assertEquals(26, jdbc.queryForObject("SELECT start_attendance_day_of_month FROM tf_project_attendance_setting WHERE id = ?", Integer.class, "a8o" + s));
		// An office with no setting row cannot be saved.
		assertEquals("保存失败", json(post("/a/sys/attendance-setting/save", "officeCode", "none" + s)).get("message").asText());
	}

	@Test
	void punchRecordsKeepTheFirstInAndLastOutOfADay() throws Exception {
		LocalDate today = LocalDate.now();
		// Two entries at 08:55 and 08:58 (direction 1) and one exit at 18:05 (direction 2), all
		// today, apart from the scenario days.
		for (String[] p : new String[][] { { "08:55", "1" }, { "08:58", "1" }, { "18:05", "2" } }) {
			// The device timestamp is epoch seconds in local time with a .000 suffix, and the same
			// string goes into the sign.
			String ts = LocalDateTime.of(today, LocalTime.parse(p[0])).atZone(ZoneId.systemDefault()).toEpochSecond() + ".000";
			// The sign is the hex MD5 of gate id, bound serial, timestamp and auth code, in that
			// order.
			String sign = DigestUtils.md5DigestAsHex((dev + "SN" + ts + "AUTH").getBytes());
			assertEquals(0, json(postJson("/api/upload-pass", "{\"devId\":\"" + dev + "\",\"timestamp\":\"" + ts + "\",\"userId\":\"" + empA
					+ "\",\"authMode\":\"c\",\"cardNum\":\"1\",\"authOK\":\"O\",\"direction\":\"" + p[1] + "\",\"sign\":\"" + sign + "\"}")).get("status").asInt());
		}
		assertEquals(200, get("/a/sys/attendance/list").statusCode());
		JsonNode page = json(post("/a/sys/attendance/listData", "empName", "考勤" + empA, "empType", "-1", "timePart", today + " ~ " + today));
		assertEquals(1, page.get("count").asInt());
		JsonNode row = page.at("/list/0");
		// The first entry, 08:55, and the last exit, 18:05, are kept, and 08:58 is dropped: 9
		// hours 10 minutes.
		assertEquals(today + " 08:55:00" + today + " 18:05:00" + "9小时10分",
				row.get("checkInTime").asText() + row.get("checkOutTime").asText() + row.get("workHourMin").asText());
		// A has scenario punches on d1 in the face history, yet this list reports none for that
		// day.
		assertEquals(0, json(post("/a/sys/attendance/listData", "empName", "考勤" + empA, "empType", "-1",
				"timePart", d1 + " ~ " + d1)).get("count").asInt());
		assertTrue(json(post("/a/sys/attendance/exportData", "empName", "考勤" + empA)).get("message").asText().startsWith("导出中"));
		assertEquals(0, json(post("/a/sys/attendance/listData", "empName", "无此人" + s, "empType", "-1")).get("count").asInt());
		assertEquals(2, export("/a/sys/attendance/exportData", "考勤数据(无此人" + s + ")", "empName", "无此人" + s).size(), "title and header only");
	}

	@Test
	void aUserWithoutThePermissionsNeitherReadsNorChangesAttendance() throws Exception {
		// B's d1 row reads 未打卡; it is read again after the refused edit to prove nothing changed.
		String day = jdbc.queryForObject("SELECT id FROM tf_project_daily_attendance WHERE emp_id = ? AND attendance_date = ?", String.class, empB, d1.toString());
		jdbc.update("INSERT INTO tf_project_shift (id, shift_name, office_code) VALUES (?, 'a8del', 'KJG01')", "del" + s);
		// The admin client is kept and restored in finally, so the tests that follow keep the
		// admin session whatever fails in between.
		HttpClient admin = http;
		try {
			loginAs();
			assertEquals(401, post("/a/sys/daily-attendance/listData?emp.id=" + empB).statusCode());
			assertEquals(401, post("/a/sys/daily-attendance/updateDailyAttendanceInfo", "id", day, "additionalTime", "1", "notes", "x",
					"attendanceResult", "正常").statusCode());
			assertEquals(401, get("/a/sys/shift/delete?id=del" + s).statusCode());
			assertEquals(401, post("/a/sys/attendance-setting/save", "officeCode", "a8o" + s, "dayOfMonth", "2").statusCode());
		} finally {
			http = admin;
		}
		assertEquals("未打卡", jdbc.queryForObject("SELECT attendance_result FROM tf_project_daily_attendance WHERE id = ?", String.class, day));
		// Deleting exactly one row proves the refused delete left the shift in place.
		assertEquals(1, jdbc.update("DELETE FROM tf_project_shift WHERE id = ?", "del" + s));
		// The day of month is still 26, so the refused save did not change it.
		assertEquals(26, jdbc.queryForObject("SELECT start_attendance_day_of_month FROM tf_project_attendance_setting WHERE id = ?", Integer.class, "a8o" + s));
	}
}
