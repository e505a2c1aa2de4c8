package com.dralara.kjg.web.visit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** The visit data in the admin: the list page, its list with filters, the Excel export. */
class VisitSysTest extends VisitTestBase {

	@Value("${backup.path}")
	private String backupPath;

	@Test
	void anAdminListsFiltersAndExportsVisits() throws Exception {
		assertEquals(302, get("/a/sys/visit/listData").statusCode());
		for (String[] v : new String[][] { { "甲" + u, "1", "粤A1" }, { "乙" + u, "0", "" } }) {
			jdbc.update("INSERT INTO an_visitors (id, name, phone) VALUES (?, ?, '13800000000')", v[0], v[0]);
			jdbc.update("INSERT INTO an_visit_records (visitor_id, company_code, emp_code, visit_date, visit_time_common, has_car, car_plate, reason, record_status) "
					+ "VALUES (?, 'KJG', 'admin', CURDATE(), NOW(), ?, ?, ?, 2)", v[0], v[1], v[2], "事由" + u);
		}
		loginAdmin();
		assertTrue(get("/a/sys/visit/list").body().contains("grid('t'"));
		JSONObject both = JSON.parseObject(post("/a/sys/visit/listData", "reason", "事由" + u, "hasCar", "", "pageNo", "1", "pageSize", "10").body());
		assertEquals(2, both.getIntValue("count"));
		assertEquals("审核通过", both.getJSONArray("list").getJSONObject(0).getString("statusCn"));
		JSONObject car = JSON.parseObject(post("/a/sys/visit/listData", "reason", "事由" + u, "hasCar", "1").body());
		assertEquals(List.of("甲" + u), car.getJSONArray("list").stream().map(r -> ((JSONObject) r).getJSONObject("visitors").getString("name")).toList());
		int before = exports();
		assertTrue(post("/a/sys/visit/exportData", "reason", "事由" + u).body().contains("\"true\""));
		for (int i = 0; i < 50 && exports() == before; i++) {
			Thread.sleep(100);
		}
		assertTrue(exports() > before, "the .xlsx is written in the background");
	}

	private int exports() {
		String[] names = new File(backupPath, "excel").list((dir, name) -> name.startsWith("访客数据_"));
		return names == null ? 0 : names.length;
	}
}
