package com.dralara.kjg.web.emp;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;

import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.session.mgt.DefaultSessionKey;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dralara.kjg.web.WebTestBase;
import com.dralara.kjg.web.sys.service.FaceRecognizationService;
import com.jeesite.common.shiro.session.SessionManager;
import com.jeesite.modules.sys.utils.ValidCodeUtils;

/**
 * What the employee, admin and log tests share: plain JDBC for their own data, pictures with or without
 * a face, photo uploads, the captcha text of this client's session, and a fresh client for another user.
 */
abstract class EmpTestBase extends WebTestBase {

	@Autowired
	private SecurityManager securityManager;

	@Autowired
	private FaceRecognizationService faceRecognizationService;

	/** faceFile.register.url is where the face engine fetches a registered photo: this program, on its test port. */
	@BeforeEach
	void photosAtThisPort() {
		Object target = AopTestUtils.getUltimateTargetObject(faceRecognizationService);
		ReflectionTestUtils.setField(target, "faceImageUrl", "http://127.0.0.1:" + port + "/face01");
	}

	/** A suffix that makes this run's ids and names unique. */

	protected static JSONObject json(String body) {
		return JSON.parseObject(body);
	}


	/** Posts a photo as the multipart field "face", with other fields given as name, value...; the JSON answer. */
	protected JSONObject upload(String path, String fileName, byte[] photo, String... fields) throws Exception {
		String b = "----a4" + uid();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length; i += 2) {
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes(UTF_8));
		}
		out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"face\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(UTF_8));
		out.write(photo);
		out.write(("\r\n--" + b + "--\r\n").getBytes(UTF_8));
		return json(send(request(path).header("Content-Type", "multipart/form-data; boundary=" + b)
				.POST(HttpRequest.BodyPublishers.ofByteArray(out.toByteArray()))).body());
	}

	/** Shows a captcha image to this client and reads its text from the session, as the user reads the picture. */
	protected String captcha() throws Exception {
		get("/a/validCode");
		String session = ((CookieManager) http.cookieHandler().get()).getCookieStore().getCookies().stream()
				.filter(c -> SessionManager.SESSION_COOKIE.equals(c.getName())).findFirst().get().getValue();
		return (String) securityManager.getSession(new DefaultSessionKey(session)).getAttribute(ValidCodeUtils.VALID_CODE);
	}

	/** Creates an admin account through the admin page (captcha included); officeCode may be null (all offices). */
	protected JSONObject newAdmin(String loginCode, String password, String userType, String officeCode) throws Exception {
		String code = captcha();
		return json(officeCode == null
				? post("/a/sys/admin/new-admin", "loginCode", loginCode, "password", password, "userType", userType, "validCode", code).body()
				: post("/a/sys/admin/new-admin", "loginCode", loginCode, "password", password, "userType", userType,
						"officeCode", officeCode, "validCode", code).body());
	}

	/** Leaves the signed-in client and starts another without cookies (another browser). */
	protected void newClient() {
		http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}
}
