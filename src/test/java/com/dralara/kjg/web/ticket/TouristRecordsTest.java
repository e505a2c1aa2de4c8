/*
 * Signs in as the admin and queries the tourist record lists, exports, pass list and blacklist.
 * Bookings are made through buy and rows are inserted directly with JDBC. Filters use the test's
 * unique suffix u, so counts only see this test's rows, and a prefixed name such as "无" + u checks
 * the empty case.
 */
package com.dralara.kjg.web.ticket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The admin's tourist records: bookings of single tourists and of groups, their exports, the passes
 * through the gates, and the blacklist.
 */
class TouristRecordsTest extends TicketTestBase {

	@BeforeEach
	void signIn() throws Exception {
		// Each test's admin requests depend on this sign-in.
		loginAdmin();
	}

	@Test
	void bookingsListedBySingleAndGroup() throws Exception {
		LocalDate day = farDay(false);
		String p1 = phone(), p2 = phone();
		buy("散" + u, p1, "s" + u, 1, 3, day, 1);
		buy("团" + u, p2, "g" + u, 2, 4, day, 5);
		// The name filter matches by the suffix u, and a count of 1 shows that the group booking
		// is not in the single list.
		JsonNode single = json(post("/a/sys/tourist/listData", "touristName", u, "recordStatus", "-1"));
		assertEquals(1, single.get("count").asInt());
		assertEquals("散" + u, single.at("/list/0/tourist/touristName").asText());
		assertEquals(day.toString(), single.at("/list/0/visitDate").asText());
		// timePart covers today, when the booking was made, although its visit day is years ahead.
		// The touristName field matches the phone here.
		JsonNode group = json(post("/a/sys/tourist/groupListData", "touristName", p2, "timePart", LocalDate.now() + " ~ " + LocalDate.now()));
		assertEquals("待确认", group.at("/list/0/statusCn").asText());
		// The group booking is still pending (status 3), so filtering on status 1 finds nothing.
		assertEquals(0, json(post("/a/sys/tourist/groupListData", "touristName", u, "recordStatus", "1")).get("count").asInt());
		assertEquals(0, json(post("/a/sys/tourist/listData", "touristName", "无" + u)).get("count").asInt());
		assertEquals(0, json(post("/a/sys/tourist/groupListData", "touristName", "无" + u)).get("count").asInt());
	}

	@Test
	void exportsWriteWorkbooks() throws Exception {
		buy("导" + u, phone(), "e" + u, 2, 5, farDay(false), 2);
		assertEquals("true", json(post("/a/sys/tourist/exportData", "touristName", u)).get("result").asText());
		// The group export's rows include one whose first cell is the booking's name.
		assertTrue(export("/a/sys/tourist/groupExportData", "团体预约数据", "touristName", u).stream().anyMatch(r -> r.get(0).equals("导" + u)));
		buy("散" + u, phone(), "s" + u, 1, 5, farDay(false), 1);
		Thread.sleep(1000); // an export's file is named by the second: not the name of those above
		// a name no tourist has: the title and the header alone
		assertEquals(2, export("/a/sys/tourist/exportData", "散客预约数据", "touristName", "无" + u).size());
		assertEquals(2, export("/a/sys/tourist/groupExportData", "团体预约数据", "touristName", "无" + u).size());
	}

	@Test
	void passesListedByTouristAndType() throws Exception {
		String p = phone();
		buy("行" + u, p, "p" + u, 1, 3, farDay(false), 1);
		long id = record(p);
		String sql = "INSERT INTO tf_project_tourist_pass_record (record_id, visit_time, visit_num, check_type) VALUES (?, ?, 1, ?)";
		// The two passes are five minutes apart, with check types 1 and 2.
		jdbc.update(sql, "" + id, Timestamp.valueOf(LocalDateTime.now().minusMinutes(5)), 1);
		jdbc.update(sql, "" + id, Timestamp.valueOf(LocalDateTime.now()), 2);
		JsonNode passes = json(post("/a/sys/tourist/passListData", "condition", u, "touristType", "1",
				"timePart", LocalDate.now() + " ~ " + LocalDate.now(), "pageNo", "1", "pageSize", "1"));
		// Page size 1 returns one row while count still reports both passes. The row shown is the
		// newer pass, type 2, listed as the exit direction.
		assertEquals(2, passes.get("count").asInt());
		assertEquals("出方向", passes.at("/list/0/directionCn").asText());
		assertEquals(1, passes.get("list").size());
		// The tourist is a single tourist (type 1), so filtering on type 2 finds nothing.
		assertEquals(0, json(post("/a/sys/tourist/passListData", "condition", u, "touristType", "2")).get("count").asInt());
	}

	@Test
	void blacklistBlocksBookingUntilReleased() throws Exception {
		String openid = "b" + u;
		jdbc.update("INSERT INTO tf_project_tourist (tourist_name, tourist_phone, tourist_type, tourist_openid) VALUES (?, ?, 1, ?)",
				"黑" + u, phone(), openid);
		// The blacklist row is active from a day ago to 30 days ahead, so a booking now is
		// refused.
		jdbc.update("INSERT INTO tf_project_black_role (tourist_id, work_start_time, work_end_time, reason, work_status)"
				+ " SELECT id, NOW() - INTERVAL 1 DAY, NOW() + INTERVAL 30 DAY, '1月内3次违约', 1 FROM tf_project_tourist WHERE tourist_openid = ?", openid);
		JsonNode list = json(post("/a/sys/blackRole/listData", "touristName", u));
		assertEquals(1, list.get("count").asInt());
		assertEquals(0, json(post("/a/sys/blackRole/listData", "touristName", "无" + u)).get("count").asInt());
		assertEquals("false", buy("黑" + u, phone(), openid, 1, 3, farDay(false), 1).get("result").asText());
		// Release without an id fails. With the listed id it succeeds, after which the list is
		// empty and booking works again.
		assertEquals("false", json(post("/api/ticket/blackRoleRelease")).get("result").asText());
		assertEquals("true", json(post("/api/ticket/blackRoleRelease", "id", list.at("/list/0/id").asText())).get("result").asText());
		assertEquals(0, json(post("/a/sys/blackRole/listData", "touristName", u)).get("count").asInt());
		assertEquals("true", buy("黑" + u, phone(), openid, 1, 3, farDay(false), 1).get("result").asText());
	}
}
