/*
 * Tests the admin pages for gate events, the device command log and the message centre, each by
 * HTTP calls checked against the tables through jdbc. Every test signs in as admin and builds its
 * ids from System.nanoTime, so its queries by device or message id see only its own rows. The gate
 * event test saves, edits, filters by level and event code, and deletes, then checks that a
 * view-only user can neither save nor delete. The command log test checks that an edit keeps the
 * row's auto_id. The message test follows one message's read_status from 0 to 1 on polling and to
 * 2 on reading.
 */
package com.dralara.kjg.web.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.dralara.kjg.web.WebTestBase;

/** Gate events, the device command log and the message centre. */
class DeviceLogTest extends WebTestBase {

	/**
	 * Saves a level-0 event, turns it into a level-2 alarm by an edit, adds a second event, and
	 * checks each list filter against the two rows.
	 */
	@Test
	void gateEventsByLevel() throws Exception {
		loginAdmin();
		// The nanoTime suffix keeps the device id unique, so each later query by device_id finds
		// only the rows this test wrote.
		String gate = "T5EV" + System.nanoTime();
		assertTrue(post("/a/sys/gateEvent/save", "deviceId", gate, "padId", gate + "_PAD1", "eventCode", "0004", "warnLevel", "0",
				"timestamp", "1700000000.5", "memo", "通行").body().contains("保存设备日志成功"));
		// A blank padId is refused with 400 and writes no row, so the queryForObject below finds
		// exactly one row; it would throw on two.
		assertEquals(400, post("/a/sys/gateEvent/save", "deviceId", gate, "padId", "", "timestamp", "1").statusCode(), "PAD-ID required");
		// The row's primary key, used to edit the row through the save form and to open its edit
		// form.
		String id = jdbc.queryForObject("SELECT id FROM tf_project_device_ext_gate_event WHERE device_id = ?", String.class, gate);

		// The event saved with warnLevel 0 is counted under level 1 but not under level 2.
		assertTrue(post("/a/sys/gateEvent/listData", "level", "1", "deviceId", gate).body().contains("\"count\":1"));
		assertTrue(post("/a/sys/gateEvent/listData", "level", "2", "deviceId", gate).body().contains("\"count\":0"));
		// Passing the id makes this save update the same row, setting pad 2, event code 0101 and
		// warnLevel 2, so it now lists under level 2.
		assertTrue(post("/a/sys/gateEvent/save", "id", id, "deviceId", gate, "padId", gate + "_PAD2", "eventCode", "0101",
				"warnLevel", "2", "timestamp", "1700000000.5").body().contains("成功"));
		assertTrue(post("/a/sys/gateEvent/listData", "level", "2", "deviceId", gate).body().contains(gate + "_PAD2"));
		// 全部 (level 0) with an event chosen lists only that event
		assertTrue(post("/a/sys/gateEvent/save", "deviceId", gate, "padId", gate + "_PAD1", "eventCode", "0004", "warnLevel", "0",
				"timestamp", "1700000000.5").body().contains("成功"));
		// Two rows now exist, 0101 on PAD2 and 0004 on PAD1; each event code filter returns count
		// 1 and the matching pad.
		String alarm = post("/a/sys/gateEvent/listData", "level", "0", "deviceId", gate, "eventCode", "0101").body();
		assertTrue(alarm.contains("\"count\":1") && alarm.contains(gate + "_PAD2"), alarm);
		String pass = post("/a/sys/gateEvent/listData", "level", "0", "deviceId", gate, "eventCode", "0004").body();
		assertTrue(pass.contains("\"count\":1") && pass.contains(gate + "_PAD1"), pass);
		// Leaving out level applies no level filter, so both rows are counted.
		assertTrue(post("/a/sys/gateEvent/listData", "deviceId", gate).body().contains("\"count\":2"), "no level: all events");
		// The edit form shows the event code stored by the edit, not the first one.
		assertTrue(get("/a/sys/gateEvent/form?id=" + id).body().contains("value=\"0101\""));
		// The test checks only that id 0 gives status 0 in the answer.
		assertTrue(get("/a/sys/gateEvent/fetchData?id=0").body().contains("\"status\":0"));
		assertEquals(200, get("/a/sys/gateEvent/list").statusCode());

		// Deletes every row of this device through the endpoint; the count of 0 that follows shows
		// the rows are removed, not just marked.
		for (String each : jdbc.queryForList("SELECT id FROM tf_project_device_ext_gate_event WHERE device_id = ?", String.class, gate)) {
			get("/a/sys/gateEvent/delete?id=" + each);
		}
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM tf_project_device_ext_gate_event WHERE device_id = ?", Long.class, gate));

		// a user who may only view events neither saves nor deletes one
		loginWith("sys:admin-log:view", "sys:device:view");
		// The view-only user gets 401 on save.
		assertEquals(401, post("/a/sys/gateEvent/save", "deviceId", gate, "padId", gate + "_PAD1", "timestamp", "1").statusCode());
		// A row written straight to the table gives the delete call an existing id to refuse.
		jdbc.update("INSERT INTO tf_project_device_ext_gate_event (device_id, pad_id) VALUES (?, 'p')", gate);
		assertEquals(401, get("/a/sys/gateEvent/delete?id=" + jdbc.queryForObject(
				"SELECT id FROM tf_project_device_ext_gate_event WHERE device_id = ?", String.class, gate)).statusCode());
		// Deleting exactly 1 row here shows the refused delete left the row in place, and it also
		// cleans up.
		assertEquals(1, jdbc.update("DELETE FROM tf_project_device_ext_gate_event WHERE device_id = ?", gate));
	}

	/**
	 * Checks that a command log row keeps its sequence number, auto_id, when its command is
	 * edited.
	 */
	@Test
	void commandLogKeepsItsSequenceNumber() throws Exception {
		loginAdmin();
		String dev = "T5CL" + System.nanoTime();
		// createdAt is given explicitly so the list can be checked for that exact time text.
		assertTrue(post("/a/sys/commandLog/save", "deviceId", dev, "cmd", "gate-action", "content", "{}", "createdAt", "2024-05-01 08:00:00")
				.body().contains("成功"));
		String id = jdbc.queryForObject("SELECT id FROM tf_project_command_log WHERE device_id = ?", String.class, dev);
		// auto_id is not sent by the test; it is read back to compare before and after the edit.
		long autoId = jdbc.queryForObject("SELECT auto_id FROM tf_project_command_log WHERE id = ?", Long.class, id);
		// The list exposes auto_id as autoId and shows the stored createdAt.
		String list = post("/a/sys/commandLog/listData", "deviceId", dev).body();
		assertTrue(list.contains("\"autoId\":" + autoId) && list.contains("2024-05-01 08:00:00"), list);

		// An edit through the same save call with the row's id, changing cmd and giving no
		// createdAt.
		post("/a/sys/commandLog/save", "id", id, "deviceId", dev, "cmd", "gate-config-set", "content", "{}");
		// Filtering on the new cmd proves the edit was applied, and comparing auto_id proves the
		// number was kept.
		assertEquals(autoId, jdbc.queryForObject("SELECT auto_id FROM tf_project_command_log WHERE cmd = 'gate-config-set' AND id = ?", Long.class, id));
		assertTrue(get("/a/sys/commandLog/form?id=" + id).body().contains("gate-config-set"));
		assertEquals(200, get("/a/sys/commandLog/list").statusCode());
		get("/a/sys/commandLog/delete?id=" + id);
		// After the delete no row of this device remains.
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM tf_project_command_log WHERE device_id = ?", Long.class, dev));
	}

	/**
	 * Follows a single unread message through new-message polling, the list, and reading.
	 */
	@Test
	void messagesArriveAndAreRead() throws Exception {
		loginAdmin();
		String id = "T5M" + System.nanoTime();
		// Inserts a message for admin with push_status '1' and read_status '0', sent now, so a
		// 7-day period includes it.
		jdbc.update("INSERT INTO js_sys_msg_push (id, msg_type, msg_title, msg_content, receive_user_code, send_date, push_status, read_status)"
				+ " VALUES (?, 'notice', ?, '{\"title\":\"t\",\"content\":\"c\"}', 'admin', NOW(), '1', '0')", id, "标题" + id);
		// Polling for new messages returns the message and moves its read_status to '1'.
		assertTrue(get("/a/sys/message/query-new-msg").body().contains("标题" + id));
		assertEquals("1", jdbc.queryForObject("SELECT read_status FROM js_sys_msg_push WHERE id = ?", String.class, id));
		assertTrue(get("/a/sys/message/listData?period=7&order=desc").body().contains(id));
		// Reading the message moves read_status to '2', and after that the next poll no longer
		// returns it.
		assertEquals(200, get("/a/sys/message/read-msg?msgId=" + id).statusCode());
		assertEquals("2", jdbc.queryForObject("SELECT read_status FROM js_sys_msg_push WHERE id = ?", String.class, id));
		assertFalse(get("/a/sys/message/query-new-msg").body().contains("标题" + id));
		assertEquals(200, get("/a/sys/message/list").statusCode());
	}
}
