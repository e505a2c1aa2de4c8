/*
 * Tests the invitation flow end to end through the WeChat pages and the approval endpoints. book
 * posts the employee's form and reads back the stored row, and approve posts a manager's or estate
 * user's decision and returns the resulting record_status. The tests check the status each step
 * leads to, which SMS template and WeChat messages follow, and the QR code and gate image a
 * visitor gets. The others cover refusals, edits that restart approval, access to other users'
 * visits, and estate notifications that go on past one failed send.
 */
package com.dralara.kjg.web.visit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** An employee invites visitors from WeChat, the company manager and the estate approve, the visitor gets an SMS and a QR code. */
class VisitFlowTest extends VisitTestBase {

	/**
	 * SMS template expected for an approved visit without a car.
	 */
	@Value("${sys.mms.template}")
	private String smsTemplate;

	/**
	 * SMS template expected once the estate approves a car visit.
	 */
	@Value("${sys.mms.carTemplate}")
	private String carTemplate;

	/**
	 * SMS template expected when a car visit is passed after the estate refused it.
	 */
	@Value("${sys.mms.fixedTemplate}")
	private String fixedTemplate;

	/** Books a visit from the employee's page; the visit's row. */
	private Map<String, Object> book(String login, String name, int phone, LocalDate day, String plate) throws Exception {
		// Every booking is for 14:30 on the given day, one person, with the login's WeChat token
		// in the path.
		String page = post("/f/wx/visit/saveVisitRecord/" + token(login), "name", name, "phone", phone(phone), "companyName", "访客公司", "num", "1",
				"visitDate", day.toString(), "visitTime", "14:30", "duration", "0", "durationMinute", "0", "carPlate", plate, "reason", "洽谈").body();
		assertTrue(page.contains("恭喜你"), page);
		// The row is found by the visitor's phone, so each booking in a test needs its own phone
		// number.
		return jdbc.queryForMap("SELECT r.* FROM an_visit_records r JOIN an_visitors v ON v.id = r.visitor_id WHERE v.phone = ?", phone(phone));
	}

	/** Changes a visit from the page of login; the answer page. */
	private String change(String login, Map<String, Object> visit, String name) throws Exception {
		// Every change moves the visit to two days ahead at 09:45 for two people and drops the
		// plate, always with phone(1).
		return post("/f/wx/visit/editVisitRecord/" + token(login), "visitId", (String) visit.get("id"), "visitorId", (String) visit.get("visitor_id"),
				"name", name, "phone", phone(1), "num", "2", "visitDate", LocalDate.now().plusDays(2).toString(), "visitTime", "09:45",
				"duration", "1", "durationMinute", "0", "carPlate", "", "reason", "改期").body();
	}

	/**
	 * who is sec-admin for the company manager or estate for the estate user; result 1 agrees and
	 * 0 refuses.
	 */
	private int approve(String who, String login, Object visitId, int result) throws Exception {
		JSONObject answer = JSON.parseObject(post("/api/visit/" + who + "-upd-status/" + login, "visitId", (String) visitId, "result", "" + result).body());
		assertEquals(0, answer.getIntValue("status"), answer.toString());
		return jdbc.queryForObject("SELECT record_status FROM an_visit_records WHERE id = ?", Integer.class, visitId);
	}

	@Test
	void aVisitorIsInvitedApprovedAndGetsItsCode() throws Exception {
		company();
		Map<String, Object> walk = book("E" + u, "步行" + u, 1, LocalDate.now(), "");
		Map<String, Object> car = book("E" + u, "开车" + u, 2, LocalDate.now().plusDays(1), "粤A" + u.substring(0, 5));
		assertEquals(2, wxSent("oM" + u).size(), "the manager is told of both");
		// The manager's audit page of type 2 lists both waiting visits.
		String audit = get("/f/wx/visit/my-audit/2/" + token("M" + u)).body();
		assertTrue(audit.contains("步行" + u) && audit.contains("开车" + u), audit);

		assertEquals(2, approve("sec-admin", "M" + u, walk.get("id"), 1), "without a car the manager's yes is enough");
		assertEquals(1, approve("sec-admin", "M" + u, car.get("id"), 1), "with a car the estate has to agree too");
		// phone(1) belongs to the walking visitor, whose approval alone sent an SMS so far.
		JSONObject sms = sms(phone(1)).getJSONObject(0);
		assertEquals(smsTemplate, sms.getString("templateCode"));
		// The SMS carries the record's access code.
		assertEquals(walk.get("access_code"), sms.getJSONObject("templateParam").getString("code"));
		// The estate user is told of the car visit with a link that signs in as estate (type=2)
		// and opens the same audit page.
		assertTrue(wxSent("oS" + u).getJSONObject(0).getJSONObject("body").getString("url").contains("type=2&redirect=/f/wx/visit/my-audit/2"));

		assertTrue(get("/f/wx/visit/my-audit/2/" + token("S" + u)).body().contains("开车" + u));
		assertEquals(2, approve("estate", "S" + u, car.get("id"), 1));
		assertEquals(carTemplate, sms(phone(2)).getJSONObject(0).getString("templateCode"));
		assertEquals(3, wxSent("oE" + u).size(), "the employee is told of each approval");

		String visits = get("/f/wx/visit/my-visit/" + token("E" + u)).body();
		// Each approved visit shows a link to its QR page keyed by access code.
		assertTrue(visits.contains("/api/visit/qrcode/" + walk.get("access_code")) && visits.contains("/api/visit/qrcode/" + car.get("access_code")), visits);
		String qr = get("/api/visit/qrcode/" + walk.get("access_code")).body();
		assertTrue(qr.contains("步行" + u) && qr.contains("/api/visit/gate/" + walk.get("access_code")), qr);
		// An access code no record has gets an error page, not a failure status.
		assertTrue(get("/api/visit/qrcode/" + "0".repeat(32)).body().contains("请求的码不存在或已失效"));
		byte[] png = http.send(request("/api/visit/gate/" + walk.get("access_code")).build(), java.net.http.HttpResponse.BodyHandlers.ofByteArray()).body();
		// The gate image starts with the PNG signature bytes.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
		// The manager's audit history lists both visits after they are decided.
		String history = get("/f/wx/audit/index/" + token("M" + u)).body();
		assertTrue(history.contains((String) walk.get("id")) && history.contains((String) car.get("id")), history);
	}

	@Test
	void refusalsTheFixedPassAndAnUnboundInviter() throws Exception {
		company();
		Map<String, Object> a = book("E" + u, "甲" + u, 1, LocalDate.now(), "");
		Map<String, Object> b = book("E" + u, "乙" + u, 2, LocalDate.now(), "粤B" + u.substring(0, 5));
		// The manager's refusal sets status 4.
		assertEquals(4, approve("sec-admin", "M" + u, a.get("id"), 0));
		assertEquals(1, approve("sec-admin", "M" + u, b.get("id"), 1));
		// The estate's refusal sets status 5.
		assertEquals(5, approve("estate", "S" + u, b.get("id"), 0));
		assertTrue(get("/f/wx/visit/my-audit/2/" + token("M" + u)).body().contains("乙" + u), "the estate's no goes back to the manager");
		// The manager approving again after the estate's no gives status 3.
		assertEquals(3, approve("sec-admin", "M" + u, b.get("id"), 1), "passed without parking");
		assertEquals(fixedTemplate, sms(phone(2)).getJSONObject(0).getString("templateCode"));
		// Unbinding the inviter shows what approval does when the employee cannot be told on
		// WeChat.
		jdbc.update("UPDATE js_sys_user SET wx_openid = NULL WHERE user_code = ?", "E" + u);
		String answer = post("/api/visit/sec-admin-upd-status/M" + u, "visitId", (String) a.get("id"), "result", "1").body();
		assertTrue(answer.contains("未绑定微信号"), answer);
		// The answer reports the missing binding, yet the refused visit is now approved (2).
		assertEquals(2, jdbc.queryForObject("SELECT record_status FROM an_visit_records WHERE id = ?", Integer.class, a.get("id")));
	}

	@Test
	void aChangedVisitGoesBackToApprovalAndTheManagersOwnNeedsNone() throws Exception {
		company();
		Map<String, Object> v = book("E" + u, "丙" + u, 1, LocalDate.now(), "");
		// The visit has no car, so this makes it approved before it is changed.
		approve("sec-admin", "M" + u, v.get("id"), 1);
		// The edit form is prefilled with the stored name and time and posts to editVisitRecord.
		String form = get("/f/wx/visit/edit/" + v.get("id") + "/" + token("E" + u)).body();
		assertTrue(form.contains("value=\"丙" + u + "\"") && form.contains("value=\"14:30\"") && form.contains("/f/wx/visit/editVisitRecord/"), form);
		String page = change("E" + u, v, "丁" + u);
		assertTrue(page.contains("重新进入审批流程"), page);
		// The time is formatted to minutes so it compares with the form's date and 09:45.
		Map<String, Object> changed = jdbc.queryForMap("SELECT r.record_status, r.access_code, v.name, DATE_FORMAT(r.visit_time_common, '%Y-%m-%d %H:%i') AS t "
				+ "FROM an_visit_records r JOIN an_visitors v ON v.id = r.visitor_id WHERE r.id = ?", v.get("id"));
		assertEquals("丁" + u, changed.get("name"));
		assertEquals(0, changed.get("record_status"));
		assertEquals(LocalDate.now().plusDays(2) + " 09:45", changed.get("t"));
		// The edit issues a new access code, so the code already sent no longer matches.
		assertTrue(!v.get("access_code").equals(changed.get("access_code")), "a new code");

		// The manager's own booking skips approval and sends its SMS at once.
		Map<String, Object> own = book("M" + u, "戊" + u, 3, LocalDate.now(), "");
		assertEquals(2, own.get("record_status"));
		assertEquals(1, sms(phone(3)).size());

		// another's visit is neither shown nor changed, nor is any without a user behind the page
		assertTrue(get("/f/wx/visit/edit/" + own.get("id") + "/" + token("E" + u)).body().contains("无权查看该邀约"));
		assertTrue(change("E" + u, own, "己" + u).contains("无权修改该邀约"));
		// A token that names no user changes nothing.
		change("x", own, "己" + u);
		// A booking with such a token creates no visitor, as the count on phone(5) shows.
		post("/f/wx/visit/saveVisitRecord/x", "name", "己" + u, "phone", phone(5), "visitDate", LocalDate.now().toString(), "visitTime", "14:30");
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM an_visitors WHERE phone = ?", Integer.class, phone(5)));
		// Neither E's nor the anonymous change touched the manager's visit.
		assertEquals("M" + u + "/戊" + u, jdbc.queryForObject("SELECT CONCAT(r.emp_code, '/', v.name) FROM an_visit_records r JOIN an_visitors v ON v.id = r.visitor_id "
				+ "WHERE r.id = ?", String.class, own.get("id")));

		// an estate user (no employee row, no manager) invites and changes a visit; it waits for approval
		Map<String, Object> estate = book("S" + u, "庚" + u, 4, LocalDate.now(), "");
		// The estate user has no manager to skip approval, so its booking waits at status 0.
		assertEquals(0, estate.get("record_status"));
		assertTrue(change("S" + u, estate, "辛" + u).contains("重新进入审批流程"));
	}

	@Test
	void anEstateUserWhoCannotBeReachedLeavesTheOthersTheirMessage() throws Exception {
		company();
		// S comes first in the list of estate users and WeChat refuses its openid; T comes after it
		jdbc.update("UPDATE js_sys_user SET wx_openid = 'x', update_date = NOW() + INTERVAL 1 DAY WHERE user_code = ?", "S" + u);
		jdbc.update("INSERT INTO js_sys_user (user_code, login_code, user_name, user_type, wx_openid, status, update_date) "
				+ "VALUES (?, ?, '物业', 'estate', ?, '0', NOW() - INTERVAL 1 DAY)", "T" + u, "T" + u, "oT" + u);
		// T must be deleted even on failure, because the after-each cleanup only unbinds M, E and
		// S, and every estate user hears of each car visit.
		try {
			// A car visit by the manager goes to the estate, so both S and T are sent a message.
			book("M" + u, "壬" + u, 1, LocalDate.now(), "粤C" + u.substring(0, 5));
			// T still got its message although sending to S failed first.
			assertEquals(1, wxSent("oT" + u).size());
		} finally {
			jdbc.update("DELETE FROM js_sys_user WHERE user_code = ?", "T" + u);
		}
	}
}
