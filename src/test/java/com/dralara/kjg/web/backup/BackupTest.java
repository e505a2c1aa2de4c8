/*
 * Checks the backup controller over HTTP as admin: the disk usage page, a zip download whose SQL
 * dump is replayed into a scratch database with the mysql client, and the clock sync from the
 * configured NTP address. The last test reaches the controller's fields through its proxy target,
 * points them at a missing database and at an address that does not answer, and restores both in
 * finally so the other tests see the configured values.
 */
package com.dralara.kjg.web.backup;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

import com.dralara.kjg.web.WebTestBase;
import com.dralara.kjg.web.sys.utils.SystemUtils;
import com.dralara.kjg.web.sys.web.BackupController;

/**
 * Backup and time: the disk usage page, the database backup download, the clock sync from the NTP stand-in.
 */
class BackupTest extends WebTestBase {

	/**
	 * The database name is used both to find the dump entry in the zip and to rewrite the
	 * backquoted name inside it.
	 */
	@Value("${backup.web}")
	String db;

	@Value("${spring.datasource.username}")
	String dbUser;

	@Value("${spring.datasource.password}")
	String dbPassword;

	@Value("${ntpServer.address}")
	String ntpServer;

	@Autowired
	BackupController backupController;

	@Test
	void listShowsDiskUsageAndTables() throws Exception {
		loginAdmin();
		String page = get("/a/sys/backup/list").body();
		// Sigar gives kilobytes, shown divided by 1024*1024: whole gigabytes
		assertTrue(page.contains("总量 <span>" + (new File("/").getTotalSpace() >> 30) + "G</span>"), page);
		String list = get("/a/sys/backup/listData").body();
		assertTrue(list.contains("\"count\":5") && list.contains("注册用户表"), list);
	}

	@Test
	void backupDownloadRestoresIntoAnEmptyDatabase() throws Exception {
		// Both names carry nanoTime, so the marker role and the scratch database are new each run.
		String role = "bak" + System.nanoTime(), scratch = "bak_" + System.nanoTime();
		jdbc.update("INSERT INTO js_sys_role_permission (role_code, permission) VALUES (?, 'a'), (?, 'b')", role, role);
		try {
			loginAdmin();
			// The live row count is taken before the download, with the two marker rows already in
			// it, so the restored copy must match it exactly.
			Integer live = jdbc.queryForObject("SELECT COUNT(*) FROM js_sys_role_permission", Integer.class);
			HttpResponse<InputStream> zip = http.send(request("/a/sys/backup/backup").build(), HttpResponse.BodyHandlers.ofInputStream());
			assertTrue(zip.headers().firstValue("Content-Disposition").orElse("").contains("ThinkfaceBackup"));
			String dump = null;
			try (ZipInputStream in = new ZipInputStream(zip.body())) {
				for (ZipEntry e; (e = in.getNextEntry()) != null;) {
					if (e.getName().endsWith("/" + db + ".sql")) {
						dump = new String(in.readAllBytes(), UTF_8);
					}
				}
			}
			assertNotNull(dump, "no " + db + ".sql in the zip");
			jdbc.execute("CREATE DATABASE " + scratch);
			// the dump names its database: restore it under the scratch name
			ProcessBuilder pb = new ProcessBuilder("mysql", "-h127.0.0.1", "-u" + dbUser, scratch).redirectErrorStream(true);
			// The password goes to mysql through the MYSQL_PWD environment variable rather than on
			// the command line.
			pb.environment().put("MYSQL_PWD", dbPassword);
			Process mysql = pb.start();
			try (OutputStream sql = mysql.getOutputStream()) {
				// Closing the stream ends mysql's input, so it runs the whole dump and exits.
				sql.write(dump.replace("`" + db + "`", "`" + scratch + "`").getBytes(UTF_8));
			}
			// Output is read to the end before waitFor, so a full pipe cannot stall the process;
			// errors are merged into it and shown if the exit code is not 0.
			String out = new String(mysql.getInputStream().readAllBytes(), UTF_8);
			assertEquals(0, mysql.waitFor(), out);
			assertEquals(live, jdbc.queryForObject("SELECT COUNT(*) FROM " + scratch + ".js_sys_role_permission", Integer.class));
			assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM " + scratch + ".js_sys_role_permission WHERE role_code = ?", Integer.class, role));
		} finally {
			jdbc.update("DELETE FROM js_sys_role_permission WHERE role_code = ?", role);
			// The scratch database and the marker rows are removed even when an assertion fails.
			jdbc.execute("DROP DATABASE IF EXISTS " + scratch);
		}
	}

	@Test
	void updateTimeReadsTheNtpStandIn() throws Exception {
		// a failed read would set the clock to 00:00 today (date -s ""): stop here if the stand-in does not answer
		assertFalse(SystemUtils.getTimeFromNtp(ntpServer).isEmpty(), "the NTP stand-in on udp 123 does not answer");
		loginAdmin();
		// the clock is set to whole seconds: go near the top of a second so it moves back little
		while (System.currentTimeMillis() % 1000 > 100) {
			Thread.sleep(5);
		}
		String body = get("/a/sys/backup/update-time").body();
		Matcher m = Pattern.compile("时间成功同步至([^\"]+)").matcher(body);
		assertTrue(body.contains("\"result\":\"true\"") && m.find(), body);
		long ntp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(m.group(1)).getTime();
		// The reported time must be within 2 seconds of the local clock after the sync.
		assertTrue(Math.abs(System.currentTimeMillis() - ntp) < 2000, body);
	}

	@Test
	void aFailedExportOrASilentNtpServerIsReportedAsAFailure() throws Exception {
		// The controller bean may be a proxy; the unwrapped target is the object whose fields are
		// read and replaced, and the original backupFace is kept to restore later.
		Object controller = AopTestUtils.getUltimateTargetObject(backupController), face = ReflectionTestUtils.getField(controller, "backupFace");
		loginAdmin();
		try {
			// A database name with a random suffix makes the export fail, so the reply is 500 with
			// no download header.
			ReflectionTestUtils.setField(controller, "backupFace", "nodb_" + uid());
			HttpResponse<String> r = get("/a/sys/backup/backup");
			assertEquals(500, r.statusCode());
			assertFalse(r.headers().firstValue("Content-Disposition").isPresent(), "no empty backup to download");
			// nothing answers on 127.0.0.2: no reply in time, and the clock is left alone
			ReflectionTestUtils.setField(controller, "ntpServer", "127.0.0.2");
			// The request must return within 30 seconds, and the result is reported as false.
			String body = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> get("/a/sys/backup/update-time").body());
			assertTrue(body.contains("\"result\":\"false\""), body);
		} finally {
			ReflectionTestUtils.setField(controller, "backupFace", face);
			ReflectionTestUtils.setField(controller, "ntpServer", ntpServer);
		}
	}
}
