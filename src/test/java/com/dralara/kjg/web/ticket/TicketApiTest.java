package com.dralara.kjg.web.ticket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.time.LocalDate;
import java.time.LocalTime;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The ticket API the WeChat pages, the ticket office and the gates call: booking within the quota,
 * group confirmation, refunds, the gate's pass, and the dashboard counts.
 */
class TicketApiTest extends TicketTestBase {

	@Test
	void bookingWithinQuotaOneAtATime() throws Exception {
		LocalDate day = farDay(false);
		loginAdmin();
		post("/a/sys/museum/updTicketNums", "startDate", day + " ~ " + day, "amCount", "2", "amCount2", "3", "pmCount", "4", "pmCount2", "5", "skipCloseDay", "0");
		String a = "a" + u, pa = phone();
		assertEquals("true", buy("甲" + u, pa, a, 1, 3, day, 1).get("result").asText());
		assertEquals("true", buy("乙" + u, phone(), "b" + u, 2, 3, day, 1).get("result").asText());
		assertEquals("false", buy("丙" + u, phone(), "c" + u, 1, 3, day, 1).get("result").asText());
		assertEquals("false", buy("甲" + u, pa, a, 1, 5, day, 1).get("result").asText());
		assertEquals("请输入合法的手机号", json(post("/api/ticket/buy", "touristName", "丁" + u, "touristPhone", "12345", "touristOpenid",
				"d" + u, "sessionId", "3", "visitDate", day.toString(), "touristCount", "1")).at("/data/touristPhone").asText());
		assertEquals(0, jdbc.queryForObject("SELECT standby_count FROM tf_project_ticket_count WHERE date_str = ? AND session_id = 3",
				Integer.class, day));
		JsonNode sent = json(http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:18086/template/sent?openid=" + a)).build(),
				java.net.http.HttpResponse.BodyHandlers.ofString()));
		assertEquals(day.toString(), sent.at("/0/second").asText());
		assertEquals("上午场一(09:00~10:30)", sent.at("/0/three").asText());
	}

	@Test
	void groupBookingConfirmed() throws Exception {
		String p = phone();
		buy("团" + u, p, "g" + u, 2, 4, farDay(false), 8);
		long id = record(p);
		assertEquals(3, status(id));
		assertEquals("true", json(post("/api/ticket/confirm", "id", "" + id)).get("result").asText());
		assertEquals(1, status(id));
		assertTrue(json(post("/api/ticket/confirm", "id", "" + id)).get("message").asText().contains("待游览"));
	}

	@Test
	void refundOnlyBeforeTheLastHour() throws Exception {
		String p = phone();
		LocalDate day = farDay(false);
		buy("退" + u, p, "r" + u, 1, 6, day, 1);
		long id = record(p);
		String left = "SELECT standby_count FROM tf_project_ticket_count WHERE date_str = ? AND session_id = 6";
		int before = jdbc.queryForObject(left, Integer.class, day);
		assertEquals("true", json(post("/api/ticket/refund", "id", "" + id)).get("result").asText());
		assertEquals(0, status(id));
		assertEquals(before + 1, jdbc.queryForObject(left, Integer.class, day));
		assertTrue(json(post("/api/ticket/refund", "id", "" + id)).get("message").asText().contains("已取消"));
		// today's 09:00 session: refunds end six hours before it starts
		jdbc.update("INSERT INTO tf_project_tickets_record (tourist_phone, session_id, tourist_type, tourist_count, visit_date, record_status)"
				+ " VALUES (?, 3, 1, 1, ?, 1)", p, LocalDate.now());
		boolean late = LocalTime.now().getHour() * 100 + LocalTime.now().getMinute() + 600 > 900;
		JsonNode answer = json(post("/api/ticket/refund", "id", "" + record(p)));
		assertEquals(late ? "false" : "true", answer.get("result").asText(), answer.toString());
	}

	@Test
	void gateStoresAPass() throws Exception {
		String gate = ("G" + u).toUpperCase(), pad = gate + "_PAD1", p = phone();
		jdbc.update("INSERT INTO tf_project_device (id, device_id, device_type) VALUES (?, ?, 'gate')", "g" + u, gate);
		jdbc.update("INSERT INTO tf_project_device (id, device_id, device_type, parent_codes) VALUES (?, ?, 'pad', ?)", "p" + u, pad,
				gate + "," + gate + "_GCU1,");
		buy("闸" + u, p, "z" + u, 1, 5, farDay(false), 1);
		long id = record(p);
		JsonNode answer = json(postJson("/api/ticket/save-pass", "{\"recordId\":\"" + id + "\",\"visitTime\":\"2040-01-01 13:00:00\","
				+ "\"deviceId\":\"p" + u + "\",\"checkType\":\"1\",\"visitNum\":1}"));
		assertEquals("" + id, answer.at("/data/id").asText());
		assertEquals(gate, jdbc.queryForObject("SELECT device_id FROM tf_project_tourist_pass_record WHERE record_id = ?", String.class, "" + id));
		assertEquals(400, postJson("/api/ticket/save-pass", "{\"recordId\":\"" + id + "\",\"deviceId\":\"p" + u + "\",\"checkType\":\"1\"}").statusCode());
	}

	@Test
	void dashboardCounts() throws Exception {
		String p = phone();
		jdbc.update("INSERT INTO tf_project_tickets_record (tourist_phone, session_id, tourist_type, tourist_count, visit_date, record_status)"
				+ " VALUES (?, 5, 2, 7, CURDATE(), 2)", p);
		jdbc.update("INSERT INTO tf_project_tourist_pass_record (record_id, visit_time, visit_num, check_type) VALUES (?, NOW(), 7, 1)", "" + record(p));
		JsonNode data = json(get("/api/ticket/count")).get("data");
		assertTrue(data.get("todayCount").asInt() >= 7 && data.get("groupCountPer").asDouble() > 0, data.toString());
		assertEquals(LocalDate.now().toString(), data.at("/days/6").asText());
		assertTrue(data.at("/counts/6").asInt() >= 7, data.toString());
	}
}
