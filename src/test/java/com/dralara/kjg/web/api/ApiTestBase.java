package com.dralara.kjg.web.api;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.DigestUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dralara.kjg.web.WebTestBase;

/**
 * What the device and partner API tests share: plain JDBC for their own data, the API secret from the
 * settings (devices and partners sign with it), and a camera picture with or without a face.
 */
abstract class ApiTestBase extends WebTestBase {

	@Autowired
	protected JdbcTemplate jdbc;

	@Value("${sys.api.KeySecrect}")
	protected String secret;

	protected static String md5(String text) {
		return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
	}

	/** A suffix that makes this run's ids and names unique. */
	protected static String uid() {
		return Long.toString(System.nanoTime(), 36);
	}

	protected JSONObject postApi(String path, String json) throws IOException, InterruptedException {
		return json(postJson(path, json));
	}

	protected static JSONObject json(HttpResponse<String> response) {
		return JSON.parseObject(response.body());
	}

	/** A registered pad, as the device itself does it: {devId, devSn, authCode}. */
	protected String[] registerPad() throws IOException, InterruptedException {
		String id = "P" + uid();
		JSONObject reply = postApi("/api/dev_register", "{\"devId\":\"" + id + "\",\"devSn\":\"SN" + id + "\",\"devName\":\"pad\",\"devAddr\":\"hall\"}");
		return new String[] { id, "SN" + id, reply.getJSONObject("data").getString("authCode") };
	}

	/** The signature a device puts on its requests. */
	protected static String sign(String[] pad, String timestamp) {
		return md5(pad[0] + pad[1] + timestamp + pad[2]);
	}

	/** A JPEG in base64: a lit face (an oval with eyes and mouth) on white, or white alone. */
	protected static String jpeg(boolean face) throws IOException {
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
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}
}
