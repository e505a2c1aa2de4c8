/*
 * Tests the admin pages for visit data: listData redirects without a login, and after admin signs
 * in it filters by reason and car and exports to Excel. The rows are written directly with a
 * reason unique to this run, so the filter finds only them.
 */
package com.dralara.kjg.web.visit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** The visit data in the admin: the list page, its list with filters, the Excel export. */
class VisitSysTest extends VisitTestBase {

	@Test
	void anAdminListsFiltersAndExportsVisits() throws Exception {
		// Without a session the list data redirects (302) to sign-in.
		assertEquals(302, get("/a/sys/visit/listData").statusCode());
		// One approved visit with a car and one without, both with this run's reason.
		for (String[] v : new String[][] { { "甲" + u, "1", "粤A1" }, { "乙" + u, "0", "" } }) {
			jdbc.update("INSERT INTO an_visitors (id, name, phone) VALUES (?, ?, '13800000000')", v[0], v[0]);
			jdbc.update("INSERT INTO an_visit_records (visitor_id, company_code, emp_code, visit_date, visit_time_common, has_car, car_plate, reason, record_status) "
					+ "VALUES (?, 'KJG', 'admin', CURDATE(), NOW(), ?, ?, ?, 2)", v[0], v[1], v[2], "事由" + u);
		}
		loginAdmin();
		assertTrue(get("/a/sys/visit/list").body().contains("grid('t'"));
		// An empty hasCar does not filter, so both rows count.
		JSONObject both = JSON.parseObject(post("/a/sys/visit/listData", "reason", "事由" + u, "hasCar", "", "pageNo", "1", "pageSize", "10").body());
		assertEquals(2, both.getIntValue("count"));
		// Status 2 is shown with its display text.
		assertEquals("审核通过", both.getJSONArray("list").getJSONObject(0).getString("statusCn"));
		JSONObject car = JSON.parseObject(post("/a/sys/visit/listData", "reason", "事由" + u, "hasCar", "1").body());
		assertEquals(List.of("甲" + u), car.getJSONArray("list").stream().map(r -> ((JSONObject) r).getJSONObject("visitors").getString("name")).toList());
		// The export has a title row and a header row before the two visits.
		assertEquals(4, export("/a/sys/visit/exportData", "访客数据", "reason", "事由" + u).size(), "the title, the head and both visits");
	}
}
