package com.dralara.kjg.web.visit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.apache.commons.codec.digest.DigestUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jeesite.common.codec.DesUtils;

/** The WeChat entry: sign-in through WeChat's consent page, today's visitors, the JS-SDK signature. */
class WxFrontTest extends VisitTestBase {

	/** Where the program sends the browser, with the path and query of this program's own links. */
	private String location(HttpResponse<String> r) {
		assertEquals(302, r.statusCode(), r.body());
		return r.headers().firstValue("Location").orElseThrow().replaceFirst("^http://127\\.0\\.0\\.1:" + port, "");
	}

	/** Goes through WeChat's consent page (the stand-in) from oauth2 and back to access-token; the page's path. */
	private String signIn(String query) throws Exception {
		String consent = location(get("/f/wx/oauth2?" + query));
		assertTrue(consent.startsWith("http://127.0.0.1:18085/connect/oauth2/authorize?"), consent);
		// the same browser each time: WeChat knows it by its cookie
		String back = URLDecoder.decode(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(consent)).header("Cookie", "wx_user=browser" + u).build(),
				HttpResponse.BodyHandlers.ofString()).headers().firstValue("Location").orElseThrow(), StandardCharsets.UTF_8);
		// the way back names the configured base URL; this test's program answers on its own port
		return location(get(back.substring(back.indexOf("/f/wx/access-token"))));
	}

	@Test
	void aWeChatUserComesBackWithTheTokenOfItsKind() throws Exception {
		String ticketPage = signIn("redirect=");
		assertTrue(ticketPage.startsWith("/f/ticket/topIndex/"), ticketPage);
		String openid = DesUtils.decode(ticketPage.substring(19), desKey);
		assertTrue(openid.startsWith("o"), openid);
		String employee = signIn("type=1&redirect=/f/wx/visit/my-visit");
		assertEquals("0" + openid, DesUtils.decode(employee.substring("/f/wx/visit/my-visit/".length()), desKey));
		String estate = signIn("type=2&redirect=/f/wx/visit/my-visit");
		assertEquals("1" + openid, DesUtils.decode(estate.substring("/f/wx/visit/my-visit/".length()), desKey));
		// the estate user bound to this openid opens its page with that token; the employee's token finds nobody
		jdbc.update("INSERT INTO js_sys_user (user_code, login_code, user_name, user_type, wx_openid) VALUES (?, ?, ?, 'estate', ?)", "S" + u, "S" + u, "物业" + u, openid);
		assertTrue(get(estate).body().contains("物业" + u));
		assertTrue(get(employee).body().contains("openid无关联的用户"));
		assertEquals(401, get("/f/wx/access-token?code=").statusCode(), "a code WeChat refuses");
		assertTrue(location(get("/f/wx/oauth3")).contains(URLEncoder.encode("/f/wx/access-token", StandardCharsets.UTF_8) + "&"), "back to a page that is there");
	}

	@Test
	void todayListsTodaysApprovedVisitorsWithAndWithoutCar() throws Exception {
		String[][] visits = { { "有车" + u, "1", "2", "0" }, { "无车" + u, "0", "2", "0" }, { "待审" + u, "0", "0", "0" }, { "明天" + u, "0", "2", "1" } };
		for (String[] v : visits) {
			jdbc.update("INSERT INTO an_visitors (id, name, phone) VALUES (?, ?, '13800000000')", v[0], v[0]);
			jdbc.update("INSERT INTO an_visit_records (visitor_id, company_code, visit_date, visit_time_common, has_car, record_status) "
					+ "VALUES (?, 'KJG', CURDATE() + INTERVAL ? DAY, NOW(), ?, ?)", v[0], v[3], v[1], v[2]);
		}
		String page = get("/f/wx/today").body();
		assertTrue(page.indexOf("有车" + u) > 0 && page.indexOf("有车" + u) < page.indexOf("无车访客"), page);
		assertTrue(page.indexOf("无车" + u) > page.indexOf("无车访客"), page);
		assertFalse(page.contains("待审" + u) || page.contains("明天" + u), page);
	}

	@Test
	void theJsSdkConfigIsSignedWithTheTicket() throws Exception {
		String url = "http://127.0.0.1/f/wx/visit/new?u=" + u;
		JSONObject config = JSON.parseObject(get("/f/wx/config?url=" + DesUtils.encode(url, desKey)).body());
		String ticket = get("/wx/jsapi/getJsapiTicket").body();
		assertEquals(url, config.getString("url"));
		String signed = "jsapi_ticket=" + ticket + "&noncestr=" + config.getString("nonceStr") + "&timestamp=" + config.getString("timestamp") + "&url=" + url;
		assertEquals(DigestUtils.sha1Hex(signed), config.getString("signature"));
	}
}
