package com.dralara.kjg.web.ticket;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dralara.kjg.web.sys.scheduler.TicketRecordsScheduler;

/**
 * The expiry run after each half day: unused bookings of that half day expire, and a tourist with a
 * third no-show within a month is blacklisted for 30 days.
 */
class TicketExpiryTest extends TicketTestBase {

	@Autowired
	TicketRecordsScheduler scheduler;

	long tourist(String name, int noShows, int session) {
		String openid = name + u;
		jdbc.update("INSERT INTO tf_project_tourist (tourist_name, tourist_phone, tourist_type, tourist_openid) VALUES (?, ?, 1, ?)",
				name, phone(), openid);
		long id = jdbc.queryForObject("SELECT id FROM tf_project_tourist WHERE tourist_openid = ?", Long.class, openid);
		for (int i = 1; i <= noShows; i++) {
			jdbc.update("INSERT INTO tf_project_tickets_record (tourist_id, session_id, tourist_type, tourist_count, visit_date, record_status)"
					+ " VALUES (?, ?, 1, 1, ?, 1)", id, session, LocalDate.now().minusDays(i));
		}
		return id;
	}

	@Test
	void noShowsExpireAndTheThirdBlacklists() throws Exception {
		// the 12:35 run expires the morning sessions (3, 4), the 17:35 run the afternoon ones (5, 6)
		int session = LocalTime.now().getHour() == 12 ? 3 : 5;
		long three = tourist("三", 3, session), two = tourist("二", 2, session);
		scheduler.execute();
		assertEquals(List.of(4), jdbc.queryForList("SELECT DISTINCT record_status FROM tf_project_tickets_record WHERE tourist_id IN (?, ?)",
				Integer.class, three, two));
		List<Map<String, Object>> black = jdbc.queryForList("SELECT tourist_id, work_status, reason FROM tf_project_black_role"
				+ " WHERE tourist_id IN (?, ?) AND NOW() BETWEEN work_start_time AND work_end_time", three, two);
		assertEquals(List.of(Map.of("tourist_id", (int) three, "work_status", 1, "reason", "1月内3次违约")), black);
	}
}
