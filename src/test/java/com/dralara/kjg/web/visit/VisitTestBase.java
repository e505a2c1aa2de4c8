package com.dralara.kjg.web.visit;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Value;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dralara.kjg.web.WebTestBase;
import com.jeesite.common.codec.DesUtils;

/**
 * What the visit tests share: a company of their own made with plain JDBC (office O+u led by manager M+u, employee
 * E+u, estate user S+u, each bound to the WeChat openid "o" + login code; M signs in with 123456), the token of a
 * user's WeChat pages, and what the WeChat stand-in was asked to send.
 */
abstract class VisitTestBase extends WebTestBase {

	@Value("${shiro.loginSubmit.secretKey}")
	protected String desKey;

	/** Makes this test's ids, names and phones unique. */
	protected final String u = Long.toString(System.nanoTime(), 36);

	protected void company() {
		String pwd = jdbc.queryForObject("SELECT password FROM js_sys_user WHERE user_code = 'admin'", String.class);
		jdbc.update("INSERT INTO js_sys_office (office_code, parent_code, office_name, leader, status, extend_s1) VALUES (?, 'KJG', ?, ?, '0', '1')",
				"O" + u, "公司" + u, "M" + u);
		jdbc.update("INSERT INTO js_sys_user (user_code, login_code, user_name, password, user_type, wx_openid, status) VALUES "
				+ "(?, ?, '经理', ?, 'employee', ?, '0'), (?, ?, '员工', NULL, 'persion', ?, '0'), (?, ?, '物业', NULL, 'estate', ?, '0')",
				"M" + u, "M" + u, pwd, "oM" + u, "E" + u, "E" + u, "oE" + u, "S" + u, "S" + u, "oS" + u);
		jdbc.update("INSERT INTO js_sys_user_data_scope (user_code, ctrl_type, ctrl_data, ctrl_permi) VALUES (?, 'Office', ?, '1')", "M" + u, "O" + u);
		jdbc.update("INSERT INTO tf_project_emp (id, real_name, phone_number, job_number, office_code, status) VALUES "
				+ "(?, '经理', '13900000001', ?, ?, '0'), (?, '员工', '13900000002', ?, ?, '0')", "EM" + u, "M" + u, "O" + u, "EE" + u, "E" + u, "O" + u);
	}

	/** Unbinds this test's users (every estate user hears of each car visit) and takes the manager's password away. */
	@AfterEach
	void unbind() {
		jdbc.update("UPDATE js_sys_user SET wx_openid = NULL, password = NULL WHERE user_code IN (?, ?, ?)", "M" + u, "E" + u, "S" + u);
	}

	/** The path token of a user's WeChat pages: the openid after its type (1 estate, 0 the others), DES-encoded. */
	protected String token(String loginCode) {
		return DesUtils.encode((loginCode.startsWith("S") ? "1" : "0") + "o" + loginCode, desKey);
	}

	/** A visitor's phone number, unique to this test. */
	protected String phone(int n) {
		return "13" + String.format("%08d", Math.abs(u.hashCode()) % 100000000) + n;
	}

	/** The template and custom messages the WeChat stand-in kept for this openid. */
	protected JSONArray wxSent(String openid) throws IOException, InterruptedException {
		return JSON.parseArray(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:18085/sent?touser=" + openid)).build(),
				HttpResponse.BodyHandlers.ofString()).body());
	}
}
