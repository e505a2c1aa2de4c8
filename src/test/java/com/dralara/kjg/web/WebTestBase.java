package com.dralara.kjg.web;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;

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
}
