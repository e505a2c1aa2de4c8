/*
 * Tests the visit API over HTTP against rows written straight into the database with JDBC. It
 * covers listing visits by status, date range and inviter, changing a visit's car plate, granting
 * the inviting role, binding and unbinding a WeChat openid, the office list, the two send
 * endpoints, and the ticket gate's signed code check. Most tests work inside the company that
 * company() builds under the unique suffix u. They read the effects back through the same JDBC
 * template or through the recorded SMS and WeChat messages.
 */
package com.dralara.kjg.web.visit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpRequest;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.DigestUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jeesite.common.codec.DesUtils;

/** The visit API: lists, the car plate, who may invite, binding WeChat, the offices, the test senders and the ticket gate's check. */
class VisitApiTest extends VisitTestBase {

	/**
	 * Shared secret that checkCode appends when it computes the gate's md5 signature.
	 */
	@Value("${sys.api.KeySecrect}")
	private String apiSecret;

	/**
	 * Writes a visitor and its record under the same id, the name, so the returned name is also
	 * the record id. Every visitor gets phone(1), has_car is 1 only for a non-empty plate, and the
	 * access code is the md5 hex of the name.
	 */
	private String visit(String name, String emp, int days, int status, String plate) {
		jdbc.update("INSERT INTO an_visitors (id, name, phone) VALUES (?, ?, ?)", name, name, phone(1));
		jdbc.update("INSERT INTO an_visit_records (id, visitor_id, company_code, emp_code, visit_date, visit_time_common, has_car, car_plate, record_status, access_code) "
				+ "VALUES (?, ?, ?, ?, CURDATE() + INTERVAL ? DAY, NOW() + INTERVAL ? DAY, ?, ?, ?, ?)", name, name, "O" + u, emp, days, days,
				plate.isEmpty() ? 0 : 1, plate, status, DigestUtils.md5DigestAsHex(name.getBytes()));
		return name;
	}

	/**
	 * Visitor names of the data array in the order the endpoint returns them.
	 */
	private List<String> names(String path) throws Exception {
		return JSON.parseObject(get(path).body()).getJSONArray("data").stream().map(r -> ((JSONObject) r).getJSONObject("visitors").getString("name")).toList();
	}

	@Test
	void visitsAreListedByStatusAndByInviter() throws Exception {
		company();
		// Four visits: today approved, in three days approved, today waiting (status 1, with a
		// plate), and the manager's own in 40 days approved.
		visit("甲" + u, "E" + u, 0, 2, "");
		visit("乙" + u, "E" + u, 3, 2, "");
		visit("丙" + u, "E" + u, 0, 1, "粤A1");
		visit("丁" + u, "M" + u, 40, 2, "");
		// Yields a startDate query value with the endDate parameter appended, covering yesterday
		// to five days ahead, so the 40-day visit falls outside.
		String from = LocalDate.now().minusDays(1) + "&endDate=" + LocalDate.now().plusDays(5);
		List<String> approved = names("/api/visit/getVisitRecords?status=2&startDate=" + from);
		// The status filter drops the waiting visit and the date range drops the far one.
		assertTrue(approved.containsAll(List.of("甲" + u, "乙" + u)) && !approved.contains("丙" + u) && !approved.contains("丁" + u), approved.toString());
		// The inviter's list comes latest date first; the waiting visit is filtered out of the
		// comparison because this assertion does not fix whether it is listed.
		assertEquals(List.of("乙" + u, "甲" + u), names("/api/visit/getVisitRecordsByEmp?empCode=E" + u + "&startDate=" + from).stream()
				.filter(n -> !n.startsWith("丙")).toList());
		assertEquals(List.of("丁" + u), names("/api/visit/getVisitRecordsByEmp?empCode=M" + u + "&startDate=2000-01-01&endDate=2100-01-01"));
		// A start date that is not an ISO date is refused with 400 rather than ignored.
		assertEquals(400, get("/api/visit/getVisitRecords?status=2&startDate=yesterday").statusCode());
	}

	@Test
	void aPlateTakenOffAVisitWaitingForTheEstateApprovesIt() throws Exception {
		company();
		// A visit with a plate still waiting at status 1; the plate uses five characters of u so
		// it is unique to this run.
		String waiting = visit("车" + u, "E" + u, 1, 1, "粤A" + u.substring(0, 5));
		String approved = visit("步" + u, "E" + u, 1, 2, "");
		assertTrue(post("/api/visit/upd-car", "record_id", waiting, "car_plate", "").body().contains("\"true\""));
		assertTrue(post("/api/visit/upd-car", "record_id", approved, "car_plate", "粤b" + u.substring(0, 5)).body().contains("\"true\""));
		// An unknown record id answers "false" instead of an error.
		assertTrue(post("/api/visit/upd-car", "record_id", "no" + u, "car_plate", "").body().contains("\"false\""));
		// Removing the plate from the waiting visit clears has_car and moves it straight to
		// approved (2).
		assertEquals("0/2", jdbc.queryForObject("SELECT CONCAT(has_car, '/', record_status) FROM an_visit_records WHERE id = ?", String.class, waiting));
		// The plate sent with a lowercase letter is stored upper-cased.
		assertEquals("粤B" + u.substring(0, 5).toUpperCase(), jdbc.queryForObject("SELECT car_plate FROM an_visit_records WHERE id = ?", String.class, approved));
		// Both visitors share phone(1), so a count of one shows only one of the two changes sent
		// an SMS.
		assertEquals(1, sms(phone(1)).size(), "the visitor of the approved one hears of it");
	}

	@Test
	void aManagerSetsWhoMayInviteKeepingOtherRoles() throws Exception {
		company();
		// The manager starts with role 001 and the unrelated secAdmin role.
		jdbc.update("INSERT INTO js_sys_user_role (user_code, role_code) VALUES (?, '001'), (?, 'secAdmin')", "M" + u, "M" + u);
		assertEquals(0, JSON.parseObject(post("/api/visit/upd-role-auth", "hasAuth[]", "E" + u, "noAuth[]", "M" + u).body()).getIntValue("status"));
		// After the call E holds 001 and M holds only secAdmin; ORDER BY 1 sorts the joined
		// strings so E comes first.
		assertEquals(List.of("E" + u + ":001", "M" + u + ":secAdmin"), jdbc.queryForList("SELECT CONCAT(user_code, ':', role_code) FROM js_sys_user_role "
				+ "WHERE user_code IN (?, ?) ORDER BY 1", String.class, "E" + u, "M" + u));
		// company() copies admin's password hash onto M, which is why 123456 works here.
		assertTrue(login("M" + u, "123456"));
		String page = get("/f/wx/visit/auth-setting").body();
		// E's checkbox is rendered checked, and M's value is followed directly by the tag's end,
		// i.e. unchecked.
		assertTrue(page.contains("value=\"E" + u + "\" checked") && page.contains("value=\"M" + u + "\">"), page);
	}

	@Test
	void aUserBindsWeChatOnceAndUnbinds() throws Exception {
		company();
		String openid = "oN" + u;
		// Both the user code and the openid travel DES-encoded with the login secret key.
		String bind = "/api/visit/bind-wechat?userCode=" + DesUtils.encode("E" + u, desKey) + "&openid=" + DesUtils.encode(openid, desKey);
		// company() already bound E to oE+u, so a second binding is refused with status 1.
		assertEquals(1, JSON.parseObject(get(bind).body()).getIntValue("status"), "already bound");
		get("/api/visit/unbind-wechat?loginCode=E" + u);
		assertNull(jdbc.queryForObject("SELECT wx_openid FROM js_sys_user WHERE user_code = ?", String.class, "E" + u));
		assertEquals(0, JSON.parseObject(get(bind).body()).getIntValue("status"));
		assertEquals(openid, jdbc.queryForObject("SELECT wx_openid FROM js_sys_user WHERE user_code = ?", String.class, "E" + u));
		// A token of type 0 and the new openid opens the employee page, which shows E's user name
		// from company().
		assertTrue(get("/f/wx/visit/my-visit/" + DesUtils.encode("0" + openid, desKey)).body().contains("员工"));
	}

	@Test
	void theOfficesAVisitorMayChooseAndTheTestSenders() throws Exception {
		company();
		String offices = get("/api/visit/offices").body();
		// The new office is offered, but KJG, its parent, is not.
		assertTrue(offices.contains("\"officeCode\":\"O" + u + "\"") && !offices.contains("\"officeCode\":\"KJG\""), offices);
		assertEquals("true", get("/api/visit/sendTemplate?openid=oE" + u + "&title=t" + u + "&name=n&num=2&has_car=0&car_plate=x").body());
		// The title parameter becomes the value of the template's first field.
		assertEquals("t" + u, wxSent("oE" + u).getJSONObject(0).getJSONObject("body").getJSONObject("data").getJSONObject("first").getString("value"));
		// The count is taken before the call because earlier runs may already have sent SMS to
		// this fixed number.
		int before = sms("13000000000").size();
		assertEquals(0, JSON.parseObject(get("/api/visit/sendMms").body()).getIntValue("status"));
		assertTrue(sms("13000000000").size() > before);
	}

	/**
	 * Posts one gate check and returns its status. The md5 signature covers the fastjson
	 * re-serialization of the body, then timeMs, the apiKey and the secret, while the raw text is
	 * what is sent. A non-null sign replaces the computed one.
	 */
	private int checkCode(String code, String sign) throws Exception {
		String json = "{\"accessCode\":\"" + code + "\",\"deviceCode\":\"G" + u + "\",\"direction\":1}";
		String timeMs = String.valueOf(System.currentTimeMillis());
		String canonical = JSON.parseObject(json).toJSONString();
		return JSON.parseObject(send(request("/api/visit/check-code").header("Content-Type", "application/json").header("timeMs", timeMs).header("apiKey", "gate")
				.header("sign", sign != null ? sign : DigestUtils.md5DigestAsHex((canonical + timeMs + "gate" + apiSecret).getBytes()))
				.POST(HttpRequest.BodyPublishers.ofString(json))).body()).getIntValue("status");
	}

	@Test
	void theGatePassesATicketOnItsDayOnly() throws Exception {
		// The device id must be registered as a gate for its checks to be recorded.
		jdbc.update("INSERT INTO tf_project_device (device_id, device_type) VALUES (?, 'gate')", "G" + u);
		jdbc.update("INSERT INTO tf_project_tourist (tourist_name, tourist_phone, tourist_type, tourist_openid) VALUES (?, ?, 1, ?)", "游客" + u, phone(1), "t" + u);
		int tourist = jdbc.queryForObject("SELECT id FROM tf_project_tourist WHERE tourist_openid = ?", Integer.class, "t" + u);
		String[] codes = new String[2];
		// Two one-person tickets for session 3, today and tomorrow, not yet checked.
		for (int d = 0; d < 2; d++) {
			jdbc.update("INSERT INTO tf_project_tickets_record (tourist_id, session_id, tourist_type, tourist_count, checked_count, visit_date, record_status) "
					+ "VALUES (?, 3, 1, 1, 0, ?, 1)", tourist, LocalDate.now().plusDays(d));
			int id = jdbc.queryForObject("SELECT MAX(id) FROM tf_project_tickets_record WHERE tourist_id = ?", Integer.class, tourist);
			// A ticket code is the DES of the visit date, the session number 3 and the record id
			// joined together.
			codes[d] = DesUtils.encode(LocalDate.now().plusDays(d) + "3" + id, desKey);
		}
		int today = checkCode(codes[0], null);
		if (today == 6001) { // the museum is closed today: every code is refused
			assertEquals(6001, checkCode(codes[1], null));
			return;
		}
		// A code built from today's date, the hour's last digit and a fixed suffix must not be
		// accepted as a ticket.
		assertNotEquals(0, checkCode(DesUtils.encode(LocalDate.now() + "" + LocalTime.now().getHour() % 10 + "71011108", desKey), null), "the test code is no ticket");
		assertEquals(5003, checkCode(codes[1], null), "not today's");
		// A signature of "x" fails the signature check before the code is looked at.
		assertEquals(5005, checkCode(codes[0], "x"), "bad signature");
		assertEquals(5004, checkCode("0".repeat(32), null), "a visit's code is no ticket");
		// session 3 (09:00) can be checked from its start less the museum's minutes ahead, by the program's clock
		LocalTime opens = jdbc.queryForObject("SELECT SUBTIME(s.start_time, SEC_TO_TIME(m.check_ahead_min * 60)) FROM tf_project_ticket_session s, tf_project_museum m "
				+ "WHERE s.id = 3 AND m.id = 1", LocalTime.class);
		// Before the session can be checked the first check answered 5013, so nothing was consumed
		// and the rest cannot be tested.
		if (LocalTime.now().isBefore(opens)) {
			assertEquals(5013, today);
			return;
		}
		assertEquals(0, today);
		// The ticket is for one person and one entry was already counted, so the repeat is
		// refused.
		assertEquals(5012, checkCode(codes[0], null), "one visitor, one entry");
		// Only the successful check leaves a pass record; every refusal above left none.
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM tf_project_tourist_pass_record WHERE device_id = ?", Integer.class, "G" + u));
	}
}
