/*
 * Writes check records and gate events for two pads, then checks the home-page statistics built
 * from them. Rows are written with a pad's device_id, while per-device entries are found by its id
 * column, so the statistics must link the two. Counts over all devices use >= because other rows
 * may share those days, and the one-day counts use a random past day, compared before and after
 * the inserts.
 */
package com.dralara.kjg.web.records;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Home-page statistics: passes and gate events per pad today and per day, and the counts of one day.
 */
class DashboardTest extends RecordsTestBase {

	String[] east, west;
	String jia, yi;

	/**
	 * Runs before each test: signs in as admin and makes two pads and two employees marked with u.
	 */
	@BeforeEach
	void pads() throws Exception {
		loginAdmin();
		east = pad("东门");
		west = pad("西门");
		jia = emp("甲");
		yi = emp("乙");
	}

	/**
	 * A gate event with code 0004 and the mark as memo; the device id also fills pad_id.
	 */
	void event(String deviceId, LocalDateTime at) {
		jdbc.update("INSERT INTO tf_project_device_ext_gate_event (device_id, pad_id, event_code, warn_level, memo, created_at)"
				+ " VALUES (?, ?, '0004', '0', ?, ?)", deviceId, deviceId, u, Timestamp.valueOf(at));
	}

	/**
	 * Finds a pad's entry in data.deviceList by id, failing with the whole answer if it is absent.
	 */
	JsonNode device(JsonNode stats, String id) {
		for (JsonNode d : stats.at("/data/deviceList")) {
			if (d.get("id").asText().equals(id)) {
				return d;
			}
		}
		throw new AssertionError(id + " missing in " + stats);
	}

	@Test
	void passesPerPadTodayAndGuestsPerDay() throws Exception {
		pass(east[1], jia, null, 1, today);
		pass(east[1], jia, null, 1, today.minusHours(1));
		pass(east[1], yi, null, 1, yesterday);
		pass(west[1], yi, null, 0, today);
		pass(east[1], null, "AC" + u, 1, yesterday);
		JsonNode stats = json("/a/sys/index/face-history-static", "nearlyDays", "3");
		// Jia's two passes today count once, and the west pad, with only a refused pass, counts 0.
		assertEquals(1, device(stats, east[0]).get("employeeCount").asInt());
		assertEquals(1, device(stats, east[0]).get("employeeAvgCount").asInt());
		assertEquals(0, device(stats, west[0]).get("employeeCount").asInt());
		JsonNode guests = stats.at("/data/guest");
		// nearlyDays 3 gives one entry per day, with yesterday at index 1.
		assertEquals(3, guests.size());
		assertEquals(yesterday.toLocalDate().toString(), guests.at("/1/date").asText());
		assertTrue(guests.at("/1/count").asInt() >= 1, guests.toString());
		assertTrue(stats.at("/data/employee/employeeCount").asInt() >= 2, stats.toString());
	}

	@Test
	void gateEventsPerPadTodayAndPerDay() throws Exception {
		event(east[1], today);
		event(east[1], today.minusHours(1));
		event(east[1], yesterday);
		JsonNode stats = json("/a/sys/index/face-history-static2", "nearlyDays", "2");
		// Today's two east events count 2; in events, yesterday comes first.
		assertEquals(2, device(stats, east[0]).get("eventCount").asInt());
		assertEquals(1, device(stats, east[0]).get("eventAvgCount").asInt());
		assertEquals(0, device(stats, west[0]).get("eventCount").asInt());
		JsonNode days = stats.at("/data/events");
		assertEquals(yesterday.toLocalDate().toString(), days.at("/0/date").asText());
		assertTrue(days.at("/0/count").asInt() >= 1 && days.at("/1/count").asInt() >= 2, days.toString());
	}

	/** A day long past, unlikely to hold anyone else's records. */
	LocalDate oldDay() {
		// Up to 2999 days past 2001-01-01, so runs rarely share a day.
		return LocalDate.of(2001, 1, 1).plusDays(System.nanoTime() % 3000);
	}

	@Test
	void employeesCountedOnADay() throws Exception {
		LocalDate day = oldDay();
		String path = "/a/sys/index/count-face-by-device?date=" + day;
		long before = json(path).at("/data/employeeCount").asLong();
		pass(east[1], jia, null, 1, day.atTime(9, 0));
		pass(west[1], jia, null, 1, day.atTime(18, 0));
		pass(west[1], yi, null, 1, day.atTime(10, 0));
		pass(west[1], null, "AC" + u, 1, day.atTime(10, 0));
		// Jia's two passes on two pads count once and the visitor's not at all, so the count grows
		// by 2.
		assertEquals(before + 2, json(path).at("/data/employeeCount").asLong());
		assertEquals(0, json("/a/sys/index/count-face-by-device?date=1990-01-01").at("/data/employeeCount").asLong());
	}

	@Test
	void gateEventsCountedOnADay() throws Exception {
		LocalDate day = oldDay();
		String path = "/a/sys/index/count-event-by-date?date=" + day;
		long before = json(path).at("/data/eventCount").asLong();
		event(east[1], day.atTime(9, 0));
		event(west[1], day.atTime(23, 0));
		// Half past midnight the next day lies outside the day, so only two events count.
		event(west[1], day.plusDays(1).atTime(0, 30));
		assertEquals(before + 2, json(path).at("/data/eventCount").asLong());
	}
}
