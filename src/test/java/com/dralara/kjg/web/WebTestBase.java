package com.dralara.kjg.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

/**
 * Starts the whole program on a free port, against the MariaDB, Redis, Mosquitto and stand-in hosts
 * that stubs/services.sh starts, and talks to it over HTTP as a browser or a device would.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "mqtt.clientId=kjg-test-${random.uuid}")
public abstract class WebTestBase {

	static {
		// As Application.main does before the program starts (the database session is at +08:00 too)
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@LocalServerPort
	protected int port;

	@Autowired
	protected JdbcTemplate jdbc;

	/** Keeps the session cookie between calls, like a browser. */
	protected HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	protected HttpResponse<String> send(HttpRequest.Builder request) throws IOException, InterruptedException {
		return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	protected HttpRequest.Builder request(String path) {
		return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path));
	}

	protected HttpResponse<String> get(String path) throws IOException, InterruptedException {
		return send(request(path));
	}

	/** Posts a form, the fields given as name, value, name, value... */
	protected HttpResponse<String> post(String path, String... fields) throws IOException, InterruptedException {
		Map<String, String> form = new LinkedHashMap<>();
		for (int i = 0; i < fields.length; i += 2) {
			form.put(fields[i], fields[i + 1]);
		}
		String body = form.entrySet().stream().map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "="
				+ URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).collect(Collectors.joining("&"));
		return send(request(path).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body)));
	}

	protected HttpResponse<String> postJson(String path, String json) throws IOException, InterruptedException {
		return send(request(path).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(json)));
	}

	/** Signs in at the admin login page; true when the program sends the user on. */
	protected boolean login(String username, String password) throws IOException, InterruptedException {
		return post("/a/login", "username", username, "password", password).statusCode() == 302;
	}

	protected void loginAdmin() throws IOException, InterruptedException {
		if (!login("admin", "123456")) {
			throw new IllegalStateException("admin sign-in refused");
		}
	}

	/** Signs in, in a new client, as a new user with admin's password holding only these roles (none: only "user"); its code. */
	protected String loginAs(String... roles) throws IOException, InterruptedException {
		String code = "r" + uid();
		jdbc.update("INSERT INTO js_sys_user (user_code, login_code, user_name, password, user_type, status)"
				+ " SELECT ?, ?, ?, password, 'none', '0' FROM js_sys_user WHERE user_code = 'admin'", code, code, code);
		for (String role : roles) {
			jdbc.update("INSERT INTO js_sys_user_role (user_code, role_code) VALUES (?, ?)", code, role);
		}
		http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		if (!login(code, "123456")) {
			throw new IllegalStateException(code + " sign-in refused");
		}
		return code;
	}

	/** As loginAs, with one new role that holds only these permissions. */
	protected void loginWith(String... permissions) throws IOException, InterruptedException {
		String role = "P" + uid();
		for (String permission : permissions) {
			jdbc.update("INSERT INTO js_sys_role_permission (role_code, permission) VALUES (?, ?)", role, permission);
		}
		loginAs(role);
	}

	protected static String uid() {
		return Long.toString(System.nanoTime(), 36);
	}

	/** A JPEG: a lit face (an oval with eyes and mouth) on white, or white alone. */
	protected static byte[] jpeg(boolean face) throws IOException {
		BufferedImage img = new BufferedImage(200, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 200, 240);
		if (face) {
			g.setColor(new Color(170, 140, 120));
			g.fillOval(50, 40, 100, 140);
			g.setColor(new Color(90, 60, 50));
			g.fillOval(75, 90, 14, 8);
			g.fillOval(111, 90, 14, 8);
			g.fillRect(85, 140, 30, 6);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** The messages the SMS stand-in was asked to send to the phone; its certificate (under KJG_WORK, as stubs/services.sh makes it) is trusted here, as a reader would. */
	protected static JSONArray sms(String phone) throws Exception {
		KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
		trust.load(null);
		try (InputStream pem = new FileInputStream(System.getenv().getOrDefault("KJG_WORK", "/tmp/kjg") + "/tls/sms.pem")) {
			trust.setCertificateEntry("sms", CertificateFactory.getInstance("X.509").generateCertificate(pem));
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, tmf.getTrustManagers(), null);
		return JSON.parseArray(HttpClient.newBuilder().sslContext(tls).build().send(HttpRequest.newBuilder(URI.create("https://127.0.0.1:18443/messages?phone="
				+ phone)).build(), HttpResponse.BodyHandlers.ofString()).body());
	}

	/** Posts an export, then follows the download link of its reminder and reads the sheet's rows (from the .xlsx or the .xlsx in the .zip). */
	protected List<List<String>> export(String path, String title, String... fields) throws Exception {
		String sql = "SELECT msg_content FROM js_sys_msg_push WHERE biz_type = ?";
		List<String> before = jdbc.queryForList(sql, String.class, title);
		Thread.sleep(1000 - System.currentTimeMillis() % 1000); // files are named by the second: not an earlier export's name
		assertTrue(post(path, fields).body().contains("\"result\":\"true\""));
		String url = null;
		for (int i = 0; i < 100 && url == null; i++) { // up to 20 s: the first export loads POI
			Thread.sleep(200);
			List<String> found = jdbc.queryForList(sql, String.class, title);
			found.removeAll(before);
			url = found.isEmpty() ? null : found.get(0).replaceAll(".*" + Pattern.quote(title) + ",([^\"]+)\".*", "$1");
		}
		assertNotNull(url, "no download reminder for " + title);
		String name = url.substring(url.lastIndexOf('/') + 1);
		HttpResponse<byte[]> file = http.send(request(url.replace(name, URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"))).build(),
				HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, file.statusCode());
		InputStream in = new ByteArrayInputStream(file.body());
		if (name.endsWith(".zip")) {
			ZipInputStream zip = new ZipInputStream(in);
			for (ZipEntry e = zip.getNextEntry(); !e.getName().endsWith(".xlsx"); e = zip.getNextEntry()) {
			}
			in = zip;
		}
		List<List<String>> rows = new ArrayList<>();
		try (Workbook book = new XSSFWorkbook(in)) {
			DataFormatter text = new DataFormatter();
			for (Row row : book.getSheetAt(0)) {
				List<String> cells = new ArrayList<>();
				row.forEach(c -> cells.add(text.formatCellValue(c)));
				rows.add(cells);
			}
		}
		assertEquals(title, rows.get(0).get(0));
		return rows;
	}
}
