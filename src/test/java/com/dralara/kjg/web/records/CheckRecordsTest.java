/*
 * Inserts check records through the base helpers and reads them back from the check list and the
 * export. All passes share the user name 人+u, so filtering on it limits each count to this run's
 * rows.
 */
package com.dralara.kjg.web.records;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Check records: the list with its filters, and the export (which writes the visitor records).
 */
class CheckRecordsTest extends RecordsTestBase {

	@Test
	void listByNameDeviceResultAndDays() throws Exception {
		loginAdmin();
		String[] east = pad("东门"), west = pad("西门");
		String jia = emp("甲"), yi = emp("乙");
		// East pad: jia today, yi refused yesterday, a visitor with an access code yesterday; west
		// pad: yi today.
		pass(east[1], jia, null, 1, today);
		pass(west[1], yi, null, 1, today);
		pass(east[1], yi, null, 0, yesterday);
		pass(east[1], null, "AC" + u, 1, yesterday);
		assertTrue(get("/a/sys/check/list").body().contains("value=\"" + east[1] + "\""));
		String list = "/a/sys/check/listData", name = "人" + u;
		// deviceId 1 and empty authMode and authOk do not narrow the list: all four come back, the
		// first at noon today.
		JsonNode all = json(list, "userName", name, "deviceId", "1", "authMode", "", "authOk", "");
		assertEquals(4, all.get("count").asInt(), all.toString());
		assertEquals(today.toLocalDate() + " 12:00:00", all.at("/list/0/checkTime").asText());
		assertEquals(3, json(list, "userName", name, "deviceId", east[1]).get("count").asInt());
		JsonNode refused = json(list, "userName", name, "authOk", "0");
		assertEquals(1, refused.get("count").asInt());
		assertEquals(yi, refused.at("/list/0/userId").asText());
		String day = yesterday.toLocalDate().toString();
		// One day as both start and end keeps yesterday's two passes.
		assertEquals(2, json(list, "userName", name, "startDate", day, "endDate", day).get("count").asInt());
		assertEquals(0, json(list, "userName", name, "startDate", "2030-01-01", "endDate", "2030-01-02").get("count").asInt());
	}

	@Test
	void exportWritesVisitorRecords() throws Exception {
		loginAdmin();
		jdbc.update("INSERT INTO an_visitors (id, name, phone) VALUES (?, ?, '13800000000')", u, "访客" + u);
		jdbc.update("INSERT INTO an_visit_records (visitor_id, company_name, has_car, car_plate, visit_time_common) VALUES (?, '星河', 1, '粤A7', NOW())", u);
		// Row 1 is the header; mine joins each row's cells with | and keeps those holding the
		// mark, so the visitor's row appears with its has_car of 1 written as 有.
		List<List<String>> rows = export("/a/sys/check/exportData", "访客数据");
		assertEquals("访客姓名", rows.get(1).get(0));
		List<String> mine = mine(rows);
		assertEquals(1, mine.size(), mine.toString());
		assertTrue(mine.get(0).startsWith("访客" + u + "|") && mine.get(0).contains("|有|"), mine.get(0));
	}
}
