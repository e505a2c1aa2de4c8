/*
 * Drives the office custom-property endpoints over signed-in HTTP and checks the results both in
 * their JSON answers and directly in the tables. Every property name carries the run's uid() mark,
 * so the name filter in find isolates this run's rows. The admin must be signed in for the saves,
 * and loginAs() then switches to an account that every endpoint refuses with 401.
 */
package com.dralara.kjg.web.emp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;

/** Custom employee properties of an office: save, list, edit and delete (with the employees' values). */
class ExtendsPropertyTest extends EmpTestBase {

	/**
	 * Counts asserted on this list rely on the uid mark making each name unique to one run.
	 */
	private JSONArray find(String name) throws Exception {
		return json(post("/a/sys/extends/find-emp-extends", "office.officeCode", "KJG01", "propertyName", name, "btnType", "1").body()).getJSONArray("list");
	}

	@Test
	void propertyIsSavedListedEditedAndDeleted() throws Exception {
		loginAdmin();
		String u = uid();
		// Two properties are saved so that deleting the first can be shown to leave the second in
		// place.
		for (String name : new String[] { "车牌" + u, "工位" + u }) {
			assertEquals("true", json(post("/a/sys/extends/save-emp-extends", "relaId", "KJG01", "propertyName", name,
					"propertyType", "text", "visible", "1").body()).getString("result"));
		}
		JSONArray found = find("车牌" + u);
		assertEquals(1, found.size());
		assertEquals("默认部门", found.getJSONObject(0).getJSONObject("office").getString("officeName"));
		String id = found.getJSONObject(0).getString("id");
		assertTrue(get("/a/sys/extends/list").body().contains("find-emp-extends"));
		assertTrue(get("/a/sys/extends/form?id=" + id).body().contains("车牌" + u));

		// Saving with an existing id edits that row, so the property is then found only under its
		// new name, with visible 0.
		post("/a/sys/extends/save-emp-extends", "id", id, "relaId", "KJG01", "propertyName", "车牌号" + u, "propertyType", "text", "visible", "0");
		assertEquals("0", find("车牌号" + u).getJSONObject(0).getString("visible"));
		// A value row is written straight to the table so the delete can be seen to remove the
		// employees' values as well.
		jdbc.update("INSERT INTO tf_project_extend_val (property_id, extended_id, property_value) VALUES (?, ?, '京A1')", id, "E" + u);
		assertEquals("true", json(post("/a/sys/extends/del-emp-extends", "id", id).body()).getString("result"));
		assertEquals(0, find("车牌号" + u).size());
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM tf_project_extend_val WHERE property_id = ?", Integer.class, id));
		assertEquals(1, find("工位" + u).size());

		// The surviving id is read while still admin, because the later calls are refused.
		String other = find("工位" + u).getJSONObject(0).getString("id");
		loginAs();
		assertEquals(401, post("/a/sys/extends/find-emp-extends").statusCode());
		assertEquals(401, get("/a/sys/extends/form").statusCode());
		assertEquals(401, post("/a/sys/extends/save-emp-extends", "relaId", "KJG01", "propertyName", "x" + u).statusCode());
		assertEquals(401, post("/a/sys/extends/del-emp-extends", "id", other).statusCode());
		// The refused save and delete must leave the tables as they were: no row named x+u, and
		// the other property still present.
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM tf_project_extend_rela WHERE property_name = ?", Integer.class, "x" + u));
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(1) FROM tf_project_extend_rela WHERE id = ?", Integer.class, other));
	}
}
