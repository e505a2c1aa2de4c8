/*
 * Exercises the venue settings endpoints as the admin over HTTP and checks the outcome in the
 * database through JDBC. The tests cover the month calendar, the venue-and-session save, the
 * permission check on edits, opening or closing single days, and quotas over a day range. Each
 * test books on a far day from farDay and uses names unique to the test, so it does not depend on
 * other tests' rows. The save test snapshots the venue row and sessions 3 to 6 first and writes
 * them back in a finally block, because the save overwrites shared configuration.
 */
package com.dralara.kjg.web.ticket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The venue settings page: venue and session times, special open or closed days, quotas for a range
 * of days, and the month calendar.
 */
class MuseumSettingsTest extends TicketTestBase {

	@BeforeEach
	void signIn() throws Exception {
		// Every request in these tests is then sent as the admin, unless a test signs in again
		// itself.
		loginAdmin();
	}

	@Test
	void calendarLeavesOutClosedDays() throws Exception {
		// The Wednesday from farDay(false) is an open weekday, so it only drops out of the
		// calendar because the second request lists it in delDays.
		LocalDate closed = farDay(false);
		get("/a/sys/museum/genEventJson?dateStr=" + closed.withDayOfMonth(1) + "&addDays=&delDays=");
		JsonNode events = json(get("/a/sys/museum/genEventJson?dateStr=" + closed.withDayOfMonth(1) + "&addDays=&delDays=" + closed));
		List<String> titles = new ArrayList<>();
		for (JsonNode e : events) {
			// Events without a title fall back to their color, so a color-only event is recorded
			// as, for example, "lawngreen".
			titles.add(e.path("title").asText(e.path("color").asText()));
			// Each event covers start up to but not including end: the check passes when the
			// closed day is before start or on or after end, so an event from day X to X+1 covers
			// only X.
			LocalDate start = LocalDate.parse(e.get("start").asText()), end = LocalDate.parse(e.get("end").asText());
			assertTrue(closed.isBefore(start) || !closed.isBefore(end), closed + " in " + e);
		}
		// Needs at least one color-only lawngreen event and at least one session event named after
		// the first morning session, followed by a colon.
		assertTrue(titles.contains("lawngreen") && titles.stream().anyMatch(t -> t.startsWith("上午场一:")), titles.toString());
	}

	@Test
	void saveSetsVenueAndSessions() throws Exception {
		// The row and sessions 3 to 6 are snapshotted so the finally block can post them back
		// unchanged.
		Map<String, Object> m = jdbc.queryForMap("SELECT * FROM tf_project_museum WHERE id = 1");
		List<Map<String, Object>> sessions = jdbc.queryForList("SELECT * FROM tf_project_ticket_session WHERE id BETWEEN 3 AND 6 ORDER BY id");
		try {
			// The notice is sent with full-width angle brackets and read back with ASCII ones, so
			// the save converts them before storing.
			assertEquals("true", json(save(m, sessions, "kf" + u, "须知＜b＞")).get("result").asText());
			assertEquals("须知<b>", jdbc.queryForObject("SELECT xuzhi FROM tf_project_museum WHERE id = 1", String.class));
			assertTrue(get("/f/ticket/topIndex").body().contains("kf" + u));
			// Saving resets every one of sessions 3 to 6 to half the capacity by integer division:
			// a capacity of 301 gives 150. The DISTINCT list therefore holds exactly one value.
			assertEquals(List.of((Integer) m.get("museum_capacity") / 2), jdbc.queryForList(
					"SELECT DISTINCT ticket_num FROM tf_project_ticket_session WHERE id BETWEEN 3 AND 6", Integer.class));
		} finally {
			// The save itself overwrites the ticket_num of the sessions, so each session's old
			// value is written back by SQL after it.
			save(m, sessions, (String) m.get("kefu"), (String) m.get("xuzhi"));
			sessions.forEach(s -> jdbc.update("UPDATE tf_project_ticket_session SET ticket_num = ? WHERE id = ?", s.get("ticket_num"), s.get("id")));
		}
	}

	/**
	 * Builds the form as alternating name and value strings, taken from the snapshot, with only
	 * kefu and xuzhi replaced. Each session adds its own pair of fields keyed by id, such as
	 * startTime3 and endTime3.
	 */
	private java.net.http.HttpResponse<String> save(Map<String, Object> m, List<Map<String, Object>> sessions, String kefu, String xuzhi) throws Exception {
		List<String> f = new ArrayList<>(List.of("id", "1", "museumName", s(m.get("museum_name")), "museumAddr", s(m.get("museum_addr")),
				"closeWeekDay", s(m.get("close_week_day")), "museumCapacity", s(m.get("museum_capacity")),
				"checkAheadMin", s(m.get("check_ahead_min")), "presellAheadDay", s(m.get("presell_ahead_day")),
				"xuzhi", s(xuzhi), "passCode", s(m.get("pass_code")), "kefu", s(kefu)));
		for (Map<String, Object> t : sessions) {
			f.addAll(List.of("startTime" + t.get("id"), s(t.get("start_time")), "endTime" + t.get("id"), s(t.get("end_time"))));
		}
		return post("/a/sys/museum/save", f.toArray(new String[0]));
	}

	private static String s(Object value) {
		// A null column is posted as an empty field rather than the text "null".
		return value == null ? "" : value.toString();
	}

	@Test
	void editsNeedTheMuseumPermission() throws Exception {
		// From here on, every edit endpoint must answer 401 without changing anything.
		loginAs();
		LocalDate day = farDay(false);
		Map<String, Object> m = jdbc.queryForMap("SELECT * FROM tf_project_museum WHERE id = 1");
		assertEquals(401, save(m, jdbc.queryForList("SELECT * FROM tf_project_ticket_session WHERE id BETWEEN 3 AND 6 ORDER BY id"),
				(String) m.get("kefu"), (String) m.get("xuzhi")).statusCode());
		assertEquals(401, post("/a/sys/museum/saveSpecialPlan", "addDays", "", "delDays", day.toString(), "updDays", "").statusCode());
		assertEquals(401, post("/a/sys/museum/updTicketNums", "startDate", day + " ~ " + day, "amCount", "1", "amCount2", "1",
				"pmCount", "1", "pmCount2", "1", "skipCloseDay", "0").statusCode());
		// No special-plan row exists for the day, so the refused calls wrote nothing.
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM tf_project_ticket_special_plan WHERE dict_date = ?", Integer.class, day));
	}

	@Test
	void specialDaysOpenCloseAndReset() throws Exception {
		// The Monday is the weekly closing day and the Wednesday two days later is normally open,
		// so addDays opens a closed day and delDays closes an open one.
		LocalDate monday = farDay(true), wednesday = monday.plusDays(2);
		post("/a/sys/museum/saveSpecialPlan", "addDays", monday.toString(), "delDays", wednesday.toString(), "updDays", "");
		String sql = "SELECT status FROM tf_project_ticket_special_plan WHERE dict_date = ?";
		assertEquals(List.of("1"), jdbc.queryForList(sql, String.class, monday));
		assertEquals(List.of("0"), jdbc.queryForList(sql, String.class, wednesday));
		// Booking on the reopened Monday succeeds, while booking on the closed Wednesday below is
		// refused.
		assertEquals("true", buy("开" + u, phone(), "o1" + u, 1, 3, monday, 1).get("result").asText());
		assertEquals("false", buy("闭" + u, phone(), "o2" + u, 1, 3, wednesday, 1).get("result").asText());
		// Listing both days in updDays deletes their special-plan rows, returning them to the
		// weekly rule.
		post("/a/sys/museum/saveSpecialPlan", "addDays", "", "delDays", "", "updDays", monday + "," + wednesday);
		// Appending the OR clause matches either day, so no rows are left.
		assertEquals(0, jdbc.queryForList(sql + " OR dict_date = ?", String.class, monday, wednesday).size());
	}

	@Test
	void quotasForADateRange() throws Exception {
		LocalDate day = farDay(false);
		// Dropping standby_count from this query gives a single-column list, used with the session
		// order 3 to 6.
		String range = day + " ~ " + day.plusDays(1), sql = "SELECT origin_count, standby_count FROM tf_project_ticket_count"
				+ " WHERE date_str = ? ORDER BY session_id";
		// amCount, amCount2, pmCount and pmCount2 set sessions 3, 4, 5 and 6 in that order, for
		// both days of the range.
		post("/a/sys/museum/updTicketNums", "startDate", range, "amCount", "1", "amCount2", "2", "pmCount", "3", "pmCount2", "4", "skipCloseDay", "0");
		assertEquals(List.of(1, 2, 3, 4), jdbc.queryForList(sql.replace(", standby_count", ""), Integer.class, day.plusDays(1)));
		// The first day of the range also gets a special-plan row holding the first morning quota.
		assertEquals(List.of(1), jdbc.queryForList("SELECT dict_am_ticket_num FROM tf_project_ticket_special_plan WHERE dict_date = ?",
				Integer.class, day));
		// This sells 3 places of session 6, whose quota is 4.
		assertEquals("true", buy("额" + u, phone(), "o" + u, 1, 6, day, 3).get("result").asText());
		post("/a/sys/museum/updTicketNums", "startDate", range, "amCount", "5", "amCount2", "6", "pmCount", "7", "pmCount2", "10", "skipCloseDay", "0");
		// Raising the quota of session 6 to 10 leaves the sale in place: standby becomes 10 minus
		// the 3 sold, which is 7. Entry 3 of the list is session 6.
		assertEquals(Map.of("origin_count", 10, "standby_count", 7), jdbc.queryForList(sql, day).get(3));
		// A range that starts and ends on the same day sets that day alone.
		post("/a/sys/museum/updTicketNums", "startDate", day.plusDays(2) + " ~ " + day.plusDays(2), "amCount", "1", "amCount2", "2", "pmCount", "3", "pmCount2", "4", "skipCloseDay", "0");
		assertEquals(List.of(1, 2, 3, 4), jdbc.queryForList(sql.replace(", standby_count", ""), Integer.class, day.plusDays(2)));
	}
}
