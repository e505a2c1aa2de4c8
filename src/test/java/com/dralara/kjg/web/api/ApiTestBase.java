package com.dralara.kjg.web.api;

import java.io.IOException;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.DigestUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dralara.kjg.web.WebTestBase;

/**
 * What the device and partner API tests share: plain JDBC for their own data, the API secret from the
 * settings (devices and partners sign with it), and a camera picture with or without a face.
 */
abstract class ApiTestBase extends WebTestBase {

	@Value("${sys.api.KeySecrect}")
	protected String secret;

	protected static String md5(String text) {
		return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
	}

	protected JSONObject postApi(String path, String json) throws IOException, InterruptedException {
		return json(postJson(path, json));
	}

	protected static JSONObject json(HttpResponse<String> response) {
		return JSON.parseObject(response.body());
	}

	/** A registered pad, as the device itself does it (signed with the API secret): {devId, devSn, authCode}. */
	protected String[] registerPad() throws IOException, InterruptedException {
		String id = "P" + uid();
		JSONObject reply = postApi("/api/dev_register", "{\"devId\":\"" + id + "\",\"devSn\":\"SN" + id + "\",\"devName\":\"pad\",\"devAddr\":\"hall\",\"sign\":\""
				+ md5(id + "SN" + id + secret) + "\"}");
		return new String[] { id, "SN" + id, reply.getJSONObject("data").getString("authCode") };
	}

	/** The signature a device puts on its requests. */
	protected static String sign(String[] pad, String timestamp) {
		return md5(pad[0] + pad[1] + timestamp + pad[2]);
	}

	/** A JPEG in base64: a lit face (an oval with eyes and mouth) on white, or white alone. */
	protected static String jpegBase64(boolean face) throws IOException {
		return Base64.getEncoder().encodeToString(jpeg(face));
	}
}
