package com.dralara.kjg.web.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dralara.kjg.web.WebTestBase;

/**
 * Devices: a new gate with its control boards, pads and access point, the device lists and forms,
 * enable/disable, door passwords, full resync, commands through the device command bridge, delete,
 * and the upgrade packages.
 */
class DeviceTest extends WebTestBase {

	/**
	 * Base path of every device endpoint in this class.
	 */
	static final String D = "/a/sys/device";

	/** Adds a gate through the admin form; its id comes back upper-cased. */
	String newGate() throws Exception {
		// A unique id per call, so the LIKE gate% queries in the tests match only this gate's
		// rows.
		String gate = "T5G" + System.nanoTime();
		// The id is sent in lower case, so later lookups by the upper-case value check that the
		// server stores it upper-cased.
		String answer = post(D + "/save", "deviceId", gate.toLowerCase(), "deviceName", "闸机" + gate, "deviceType", "gate",
				"address", "东门" + gate, "officeIds", "KJG01").body();
		// The answer carries result as the string "true", not as a JSON boolean.
		assertTrue(answer.contains("\"result\":\"true\""), answer);
		return gate;
	}

	/**
	 * The device's primary key. queryForObject throws if no row or more than one row has this
	 * device_id.
	 */
	String id(String deviceId) {
		return jdbc.queryForObject("SELECT id FROM tf_project_device WHERE device_id = ?", String.class, deviceId);
	}

	/**
	 * Checks the rows a new gate brings, duplicate refusal, the list search, and the gate and pad
	 * pages.
	 */
	@Test
	void newGateBringsBoardsPadsAndAccessPoint() throws Exception {
		loginAdmin();
		String gate = newGate();
		// Five devices share the prefix: the gate, _PAD1, _PAD2, _GCU1 and _GCU2.
		assertEquals(5, jdbc.queryForObject("SELECT COUNT(1) FROM tf_project_device WHERE device_id LIKE ?", Long.class, gate + "%"));
		// The gate's access point is keyed "SBD" plus the gate id.
		assertEquals(gate, jdbc.queryForObject("SELECT device_id FROM tf_project_access_control WHERE access_control_id = ?",
				String.class, "SBD" + gate));
		// Saving the same id a second time is refused with the already-exists message naming the
		// id.
		assertTrue(post(D + "/save", "deviceId", gate, "deviceName", "x", "deviceType", "gate").body().contains("已存在Device Id为" + gate));

		// a pad without a gate, activated by the device itself, is listed beside the gate's, with its online state
		post(D + "/save", "deviceId", "R" + gate, "deviceName", "自助", "deviceType", "pad");
		// The device activates itself through the public API, which gives the stand-alone pad its
		// online state.
		postJson("/api/dev_activate", "{\"devId\":\"R" + gate + "\",\"devSn\":\"SN" + gate + "\",\"devName\":\"自助" + gate + "\"}");
		// The search word gate matches _PAD1, _PAD2 and R plus the gate, so three pads are
		// counted.
		String pads = post(D + "/listData", "deviceType", "pad", "deviceName", gate).body();
		assertTrue(pads.contains("\"count\":3") && pads.contains(gate + "_PAD2"), pads);
		// [^}]* keeps the match inside one JSON object, so online:true must belong to the R pad's
		// own entry.
		assertTrue(pads.matches(".*\"deviceId\":\"R" + gate + "\"[^}]*\"online\":true.*"), pads);
		// Board rows carry their extension record as a nested deviceExtGcu object.
		assertTrue(post(D + "/listData", "deviceType", "gcu", "deviceName", gate).body().contains("\"deviceExtGcu\":{"));
		// A card reader hung under PAD1, which the next three searches find by name, id and
		// address.
		assertTrue(post(D + "/save", "deviceId", gate + "_IC", "deviceName", "读卡器", "deviceType", "icreader", "parentId", gate + "_PAD1")
				.body().contains("\"result\":\"true\""));
		// the search word finds a device by its name, its id or its address
		assertTrue(post(D + "/listData", "deviceType", "icreader", "deviceName", "读卡器").body().contains(gate + "_IC"));
		assertTrue(post(D + "/listData", "deviceType", "icreader", "deviceName", gate + "_IC").body().contains("读卡器"));
		assertTrue(post(D + "/listData", "deviceType", "gate", "deviceName", "东门" + gate).body().contains("\"count\":1"));

		// PAD1's form preselects GCU1 as its board.
		assertTrue(get(D + "/form/pad?id=" + id(gate + "_PAD1")).body().contains("value=\"" + gate + "_GCU1\" selected"));
		// ableFlush=0 lists gates as select options; the same check is repeated after dev_status
		// is set to NULL.
		assertTrue(get(D + "/gate/list?ableFlush=0").body().contains("value=\"" + gate + "\""));
		jdbc.update("UPDATE tf_project_device SET dev_status = NULL WHERE device_id = ?", gate);
		assertTrue(get(D + "/gate/list?ableFlush=0").body().contains("value=\"" + gate + "\""), "a gate of no status is listed");
		// The gate info page lists the gate's pads and boards.
		String info = get(D + "/gate/info/" + gate).body();
		assertTrue(info.contains(gate + "_PAD2") && info.contains(gate + "_GCU2"), info);
		// Each of these pages renders with status 200.
		for (String page : new String[] { "/list", "/gcu/list", "/icreader/list", "/codereader/list", "/form/gate", "/version" }) {
			assertEquals(200, get(D + page).statusCode(), page);
		}
	}

	@Test
	void enableDisablePasswordAndResync() throws Exception {
		loginAdmin();
		String gate = newGate();
		// Disable stores device_enable '0' and enable stores '1'.
		post(D + "/disable", "id", id(gate));
		assertEquals("0", jdbc.queryForObject("SELECT device_enable FROM tf_project_device WHERE device_id = ?", String.class, gate));
		post(D + "/enable", "id", id(gate));
		assertEquals("1", jdbc.queryForObject("SELECT device_enable FROM tf_project_device WHERE device_id = ?", String.class, gate));

		// deviceIds is repeated in the query string so both pads get the password in one call; the
		// count of 2 shows both were written.
		post(D + "/batchModifyDevice?deviceIds=" + gate + "_PAD1&deviceIds=" + gate + "_PAD2", "devicePwd", "2468");
		assertEquals(2, jdbc.queryForObject("SELECT COUNT(1) FROM tf_project_device WHERE device_id LIKE ? AND password = '2468'",
				Long.class, gate + "_PAD%"));

		// updated_at starts at 0, so any refresh by the sync gives a value above 0.
		jdbc.update("INSERT INTO tf_project_auth_mapping (emp_id, dev_id, has_auth, updated_at) VALUES ('e1', ?, 1, 0)", gate);
		// The sync answers at once that the full update is being sent, and rewrites the gate's
		// auth mapping timestamps.
		assertTrue(post(D + "/sync", "id", id(gate)).body().contains("全量更新下发中"));
		String ts = jdbc.queryForObject("SELECT updated_at FROM tf_project_auth_mapping WHERE dev_id = ? AND emp_id = 'e1'", String.class, gate);
		assertTrue(Double.parseDouble(ts) > 0, ts);
		// the gate takes the time of the last mapping refreshed (the office's employees have mappings too)
		assertTrue(jdbc.queryForObject("SELECT latest_auth_ts FROM tf_project_device WHERE device_id = ?", Double.class, gate)
				>= Double.parseDouble(ts));
	}

	/**
	 * Checks commands through the bridge and what deleting a gate does to its pads.
	 */
	@Test
	void commandsGoThroughTheBridgeAndDeleteResetsThePad() throws Exception {
		loginAdmin();
		String gate = newGate(), pad = gate + "_PAD1";
		// Until a board is marked master, both config and handle calls are refused with the
		// not-specified message.
		assertTrue(post(D + "/remoteConfig", "devs[]", gate, "actStatus", "workMode", "actValue", "1").body().contains("主从设备未指定"));
		assertTrue(post(D + "/remoteHandle", "devs[]", gate, "act", "enterOpen").body().contains("主从设备未指定"));

		// Marking GCU1 as master lets commands for the gate go out.
		jdbc.update("UPDATE tf_project_device_ext_gcu SET master_slaver = 'M' WHERE device_id = ?", gate + "_GCU1");
		assertTrue(post(D + "/remoteHandle", "devs[]", gate, "act", "enterOpen").body().contains("auth enter指令发送成功"));
		assertTrue(post(D + "/remoteConfig", "devs[]", gate, "actStatus", "inSpeed", "actValue", "3").body().contains("操作成功"));
		// The bridge holds the commands for PAD1, not for the gate, and both commands are found
		// there: the enter-open action and inSpeed sent as dirClose 3.
		String sent = send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:18087/api/dev/cmd?devId=" + pad))).body();
		assertTrue(sent.contains("\"act-code\":\"auth enter\"") && sent.contains("\"dirClose\":\"3\""), sent);
		// Return log rows link to command rows by auto_id; two rows with res_code '0' mean both
		// commands were logged as answered.
		assertEquals(2, jdbc.queryForObject("SELECT COUNT(1) FROM tf_project_command_return_log r JOIN tf_project_command_log c"
				+ " ON c.auto_id = r.command_id WHERE c.device_id = ? AND r.res_code = '0'", Long.class, pad));

		// Deleting the gate queues a reset for PAD1 and removes its access point, but the pads and
		// boards stay, as treeData still lists PAD1.
		assertTrue(post(D + "/delete", "id", id(gate)).body().contains("设备删除成功"));
		assertTrue(send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:18087/api/dev/cmd?devId=" + pad))).body().contains("reset pad"));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM tf_project_access_control WHERE device_id = ?", Long.class, gate));
		assertTrue(get(D + "/treeData").body().contains(pad));
		// The four child rows are removed by one batch call with repeated deviceIds, leaving no
		// row with the prefix.
		post(D + "/batchDeleteDevice?deviceIds=" + pad + "&deviceIds=" + gate + "_PAD2&deviceIds=" + gate + "_GCU1&deviceIds=" + gate + "_GCU2");
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM tf_project_device WHERE device_id LIKE ?", Long.class, gate + "%"));
		assertFalse(get(D + "/treeData").body().contains(pad));

		// a gate made in the console has no master board: it is deleted without a reset
		String bare = newGate();
		// The bare gate is removed along with its access point.
		assertTrue(post(D + "/delete", "id", id(bare)).body().contains("设备删除成功"));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM tf_project_device WHERE device_id = ?", Long.class, bare));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM tf_project_access_control WHERE device_id = ?", Long.class, bare));
	}

	/**
	 * Checks that the form ticks the stored offices and that an edit keeps exactly the ticked
	 * ones, with their employees.
	 */
	@Test
	void theFormTicksTheStoredOfficesAndAnEditKeepsExactlyTheTicked() throws Exception {
		loginAdmin();
		// Three new offices are named o plus 1, 2 and 3, each with one employee "e" plus the
		// office code.
		String gate = "T5G" + System.nanoTime(), o = Long.toString(System.nanoTime());
		for (String office : new String[] { o + "1", o + "2", o + "3" }) {
			jdbc.update("INSERT INTO js_sys_office (office_code, parent_code, office_name) VALUES (?, 'KJG', ?)", office, "部门" + office);
			jdbc.update("INSERT INTO tf_project_emp (id, real_name, office_code) VALUES (?, ?, ?)", "e" + office, "员工" + office, office);
		}
		// The gate starts with offices 1 and 2.
		post(D + "/save", "deviceId", gate, "deviceName", "闸机", "deviceType", "gate", "officeIds", o + "1," + o + "2");
		String form = get(D + "/form/gate?id=" + id(gate)).body();
		assertTrue(form.contains("value=\"" + o + "1\" checked") && form.contains("value=\"" + o + "2\" checked"), form);
		// Takes the hidden originIds value from the form; (?s) lets .* cross line breaks in the
		// page.
		String originIds = form.replaceAll("(?s).*name=\"originIds\" value=\"([^\"]*)\".*", "$1");
		assertTrue(originIds.contains(o + "1") && originIds.contains(o + "2"), originIds);

		// The form HTML-escapes quotes as &#39;, so they are turned back before originIds is
		// posted with offices 2 and 3.
		String answer = post(D + "/save", "id", id(gate), "deviceId", gate, "deviceName", "闸机", "officeIds", o + "2," + o + "3",
				"originIds", originIds.replace("&#39;", "'")).body();
		assertTrue(answer.contains("\"result\":\"true\""), answer);
		// Office 1 is dropped and 3 added, and the employee rows follow the same office list.
		assertEquals(List.of(o + "2", o + "3"), jdbc.queryForList(
				"SELECT office_id FROM tf_project_office_access_control WHERE access_control_id = ? ORDER BY 1", String.class, gate));
		assertEquals(List.of("e" + o + "2", "e" + o + "3"), jdbc.queryForList(
				"SELECT emp_id FROM tf_project_emp_access_control WHERE access_control_id = ? ORDER BY 1", String.class, gate));

		// an office added whose employee listed last (the first registered) is stopped: the pads take the other's time
		jdbc.update("INSERT INTO tf_project_emp (id, real_name, office_code, status, register_time) VALUES (?, '停用', ?, '2', NOW() - INTERVAL 1 DAY)",
				"s" + o, o + "4");
		// A normal employee in office 4, registered now.
		jdbc.update("INSERT INTO tf_project_emp (id, real_name, office_code) VALUES (?, '员工', ?)", "e" + o + "4", o + "4");
		// Clearing the pads' times shows that the edit below sets them again.
		jdbc.update("UPDATE tf_project_device SET latest_auth_ts = NULL WHERE device_id LIKE ?", gate + "_PAD%");
		post(D + "/save", "id", id(gate), "deviceId", gate, "deviceName", "闸机", "officeIds", o + "2," + o + "3," + o + "4", "originIds", o + "2," + o + "3");
		// COUNT of a column counts only non-null values, so 2 means both pads received a time.
		assertEquals(2, jdbc.queryForObject("SELECT COUNT(latest_auth_ts) FROM tf_project_device WHERE device_id LIKE ?", Long.class, gate + "_PAD%"));
	}

	/**
	 * Uploads an upgrade package, lists and edits it, checks the next offered id, and checks the
	 * view-only refusals.
	 */
	@Test
	void packageUploadListAndEdit() throws Exception {
		loginAdmin();
		// A unique boundary and file name, so the listing can be searched for this upload only.
		String boundary = "b" + System.nanoTime(), name = "pkg" + System.nanoTime();
		// A multipart body with one part, field file, holding the text firmware.
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + ".bin\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\nfirmware\r\n--" + boundary + "--\r\n";
		String answer = send(request(D + "/upd-file/2").header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(BodyPublishers.ofString(body))).body();
		assertTrue(answer.contains("\"status\":0"), answer);
		// The list shows the file name without .bin as the package memo.
		assertTrue(post(D + "/versionListData/2", "pageSize", "100").body().contains("\"memo\":\"" + name + "\""));
		// Editing the memo; the version page then shows the new text.
		assertTrue(post(D + "/updVersion/2", "memo", name + "说明").body().contains("版本信息更新成功"));
		assertTrue(get(D + "/version").body().contains(name + "说明"));

		// the id offered after a highest one ending in 9 is the number one up
		String type = "t" + System.nanoTime(), n = String.valueOf(System.nanoTime());
		// A fresh device type whose only id ends in 9; with n = 123 the id is T5N1239 and the form
		// offers T5N1240.
		jdbc.update("INSERT INTO tf_project_device (device_id, device_type) VALUES (?, ?)", "T5N" + n + "9", type);
		assertTrue(get(D + "/form/" + type).body().contains("value=\"T5N" + (Long.parseLong(n) + 1) + "0\""));
		// Removes the row again so the type leaves nothing behind.
		jdbc.update("DELETE FROM tf_project_device WHERE device_type = ?", type);

		// Signs in with view permission only.
		loginWith("sys:device:view");
		assertEquals(401, send(request(D + "/upd-file/2").header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(BodyPublishers.ofString(body.replace(name, name + "v")))).statusCode());
		assertEquals(401, post(D + "/updVersion/2", "memo", name + "v").statusCode());
		// Neither refused call stored a memo with the v suffix.
		assertFalse(post(D + "/versionListData/2", "pageSize", "100").body().contains(name + "v"));
	}
}
