/*
 * Calls the ticket API over HTTP. It also calls two beans directly: the controller's signature
 * check and the bean validator. Results are checked against rows read through JDBC and against the
 * template messages recorded by a local message stub. Bookings go through the base class's buy on
 * far days with unique phones and openids, and record(phone) then finds the newest booking row for
 * later calls such as confirm, refund and save-pass. The concurrency test holds a row lock on a
 * second connection to show that a booking waits for it rather than losing the other sale.
 */
package com.dralara.kjg.web.ticket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.validation.Validator;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.DigestUtils;

import com.dralara.kjg.web.sys.constant.ResponseCode;
import com.dralara.kjg.web.sys.entity.TouristPassRecord;
import com.dralara.kjg.web.sys.web.api.TicketCommonApiController;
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
		// Sets session 3 of the day to 2 places, so the third single booking below has none left.
		post("/a/sys/museum/updTicketNums", "startDate", day + " ~ " + day, "amCount", "2", "amCount2", "3", "pmCount", "4", "pmCount2", "5", "skipCloseDay", "0");
		String a = "a" + u, pa = phone();
		assertEquals("true", buy("甲" + u, pa, a, 1, 3, day, 1).get("result").asText());
		assertEquals("true", buy("乙" + u, phone(), "b" + u, 2, 3, day, 1).get("result").asText());
		assertEquals("false", buy("丙" + u, phone(), "c" + u, 1, 3, day, 1).get("result").asText());
		// The same tourist asks for session 5, which still has 4 places, and is refused. The
		// refusal therefore comes from the booking already held that day, not from the quota.
		assertEquals("false", buy("甲" + u, pa, a, 1, 5, day, 1).get("result").asText());
		// A malformed phone is answered with the phone-format message under data.touristPhone, not
		// with a booking result.
		assertEquals("请输入合法的手机号", json(post("/api/ticket/buy", "touristName", "丁" + u, "touristPhone", "12345", "touristOpenid",
				"d" + u, "sessionId", "3", "visitDate", day.toString(), "touristCount", "1")).at("/data/touristPhone").asText());
		// The two sales of one place each leave 2 − 1 − 1 = 0 on standby.
		assertEquals(0, jdbc.queryForObject("SELECT standby_count FROM tf_project_ticket_count WHERE date_str = ? AND session_id = 3",
				Integer.class, day));
		// Reads back the template messages the stub recorded for openid a. The first message
		// carries the visit date and the session name with its times.
		JsonNode sent = json(http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:18086/template/sent?openid=" + a)).build(),
				java.net.http.HttpResponse.BodyHandlers.ofString()));
		assertEquals(day.toString(), sent.at("/0/second").asText());
		assertEquals("上午场一(09:00~10:30)", sent.at("/0/three").asText());
	}

	@Test
	void firstOrderOfADayTakesFromStock() throws Exception {
		LocalDate day = farDay(false);
		String sql = "SELECT ticket_num FROM tf_project_ticket_session WHERE id = ?";
		// With no count row yet for the day, the first order's standby is taken from the session's
		// ticket_num stock.
		int stock5 = jdbc.queryForObject(sql, Integer.class, 5), stock6 = jdbc.queryForObject(sql, Integer.class, 6);
		assertEquals("true", buy("首" + u, phone(), "f" + u, 2, 5, day, 3).get("result").asText());
		// Asking for one more place than session 6's stock is refused.
		assertEquals("false", buy("超" + u, phone(), "o" + u, 2, 6, day, stock6 + 1).get("result").asText());
		assertEquals(Map.of("sell_count", 3, "standby_count", stock5 - 3), jdbc.queryForMap(
				"SELECT sell_count, standby_count FROM tf_project_ticket_count WHERE date_str = ? AND session_id = 5", day));
	}

	@Test
	void concurrentOrdersAllCounted() throws Exception {
		LocalDate day = farDay(false);
		// This first booking creates the day's count row for session 4, so the UPDATE on the other
		// connection has a row to lock.
		buy("前" + u, phone(), "x" + u, 1, 4, day, 1);
		String sql = "SELECT standby_count FROM tf_project_ticket_count WHERE date_str = ? AND session_id = 4";
		int before = jdbc.queryForObject(sql, Integer.class, day);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try (Connection other = jdbc.getDataSource().getConnection()) {
			// another order's sale, not yet committed, while this order is booked
			other.setAutoCommit(false);
			PreparedStatement sale = other.prepareStatement("UPDATE tf_project_ticket_count SET sell_count = sell_count + 1,"
					+ " standby_count = standby_count - 1 WHERE date_str = ? AND session_id = 4");
			sale.setObject(1, day);
			sale.executeUpdate();
			Future<JsonNode> order = executor.submit(() -> buy("后" + u, phone(), "y" + u, 1, 4, day, 1));
			// Polls InnoDB up to 100 times, 100 ms apart (about 10 s), until some transaction in
			// this database is in LOCK WAIT. That means the booking is blocked on the held row.
			for (int i = 0; i < 100 && jdbc.queryForObject("SELECT COUNT(*) FROM information_schema.INNODB_TRX t JOIN information_schema.PROCESSLIST p"
					+ " ON p.ID = t.trx_mysql_thread_id WHERE t.trx_state = 'LOCK WAIT' AND p.DB = DATABASE()", Integer.class) == 0; i++) {
				Thread.sleep(100);
			}
			other.commit();
			assertEquals("true", order.get().get("result").asText());
		} finally {
			executor.shutdown();
		}
		// Both sales must be subtracted: the uncommitted one and the booking. A booking that read
		// the count before the commit would leave before − 1.
		assertEquals(before - 2, jdbc.queryForObject(sql, Integer.class, day));
	}

	@Autowired
	TicketCommonApiController ticketApi;

	@Value("${sys.api.KeySecrect}")
	String keySecret;

	@Test
	void signatureTakesTheSecret() {
		String ts = "" + System.currentTimeMillis();
		assertEquals(ResponseCode.AUTH_NOT_PASS, ticketApi.commonCheck(ts, DigestUtils.md5DigestAsHex(ts.getBytes())).getStatus());
		// A valid signature is the MD5 hex of the timestamp followed by the secret. Hashing the
		// timestamp alone fails, and a null timestamp is rejected as an illegal parameter.
		assertEquals(ResponseCode.SUCCESS, ticketApi.commonCheck(ts, DigestUtils.md5DigestAsHex((ts + keySecret).getBytes())).getStatus());
		assertEquals(ResponseCode.ILLEGAL_PARAMETER, ticketApi.commonCheck(null, "abc").getStatus());
	}

	@Autowired
	Validator validator;

	@Test
	void passCountValidated() {
		TouristPassRecord pass = new TouristPassRecord();
		pass.setVisitNum(5);
		assertEquals(0, validator.validate(pass).size());
		// A visitNum of 5 passes and 100 fails with the entity's headcount message.
		pass.setVisitNum(100);
		assertEquals("检票人数设置错误", validator.validate(pass).iterator().next().getMessage());
	}

	@Test
	void groupBookingConfirmed() throws Exception {
		String p = phone();
		// A group booking (type 2) starts in status 3 and confirming moves it to 1. A second
		// confirm is refused with a message naming the status it already has.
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
		// A refund sets the status to 0 and returns the place to standby. A second refund is
		// answered with the cancelled-status message.
		assertEquals("true", json(post("/api/ticket/refund", "id", "" + id)).get("result").asText());
		assertEquals(0, status(id));
		assertEquals(before + 1, jdbc.queryForObject(left, Integer.class, day));
		assertTrue(json(post("/api/ticket/refund", "id", "" + id)).get("message").asText().contains("已取消"));
		// today's 09:00 session: refunds end six hours before it starts
		jdbc.update("INSERT INTO tf_project_tickets_record (tourist_phone, session_id, tourist_type, tourist_count, visit_date, record_status)"
				+ " VALUES (?, 3, 1, 1, ?, 1)", p, LocalDate.now());
		// Adding 600 to the time written as hhmm adds six hours. At 02:59 this gives 859, which is
		// not late, and at 03:01 it gives 901, which is late.
		boolean late = LocalTime.now().getHour() * 100 + LocalTime.now().getMinute() + 600 > 900;
		JsonNode answer = json(post("/api/ticket/refund", "id", "" + record(p)));
		assertEquals(late ? "false" : "true", answer.get("result").asText(), answer.toString());
	}

	@Test
	void gateStoresAPass() throws Exception {
		String gate = ("G" + u).toUpperCase(), pad = gate + "_PAD1", p = phone();
		// The pad's parent_codes begin with the gate's code, so a pass sent from the pad is
		// expected to be stored under the gate.
		jdbc.update("INSERT INTO tf_project_device (id, device_id, device_type) VALUES (?, ?, 'gate')", "g" + u, gate);
		jdbc.update("INSERT INTO tf_project_device (id, device_id, device_type, parent_codes) VALUES (?, ?, 'pad', ?)", "p" + u, pad,
				gate + "," + gate + "_GCU1,");
		buy("闸" + u, p, "z" + u, 1, 5, farDay(false), 1);
		long id = record(p);
		JsonNode answer = json(postJson("/api/ticket/save-pass", "{\"recordId\":\"" + id + "\",\"visitTime\":\"2040-01-01 13:00:00\","
				+ "\"deviceId\":\"p" + u + "\",\"checkType\":\"1\",\"visitNum\":1}"));
		assertEquals("" + id, answer.at("/data/id").asText());
		assertEquals(gate, jdbc.queryForObject("SELECT device_id FROM tf_project_tourist_pass_record WHERE record_id = ?", String.class, "" + id));
		// The same pass without visitTime and visitNum is rejected with 400.
		assertEquals(400, postJson("/api/ticket/save-pass", "{\"recordId\":\"" + id + "\",\"deviceId\":\"p" + u + "\",\"checkType\":\"1\"}").statusCode());
	}

	@Test
	void dashboardCounts() throws Exception {
		String p = phone();
		// A group row of 7 for today in status 2 is given a pass of 7. Other rows may exist today,
		// so only lower bounds are checked.
		jdbc.update("INSERT INTO tf_project_tickets_record (tourist_phone, session_id, tourist_type, tourist_count, visit_date, record_status)"
				+ " VALUES (?, 5, 2, 7, CURDATE(), 2)", p);
		jdbc.update("INSERT INTO tf_project_tourist_pass_record (record_id, visit_time, visit_num, check_type) VALUES (?, NOW(), 7, 1)", "" + record(p));
		JsonNode data = json(get("/api/ticket/count")).get("data");
		assertTrue(data.get("todayCount").asInt() >= 7 && data.get("groupCountPer").asDouble() > 0, data.toString());
		// Entry 6 of days is today, so the series ends on today, with its count at entry 6 of
		// counts.
		assertEquals(LocalDate.now().toString(), data.at("/days/6").asText());
		assertTrue(data.at("/counts/6").asInt() >= 7, data.toString());
	}
}
