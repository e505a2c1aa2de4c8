/*
 * Signs in through the WeChat access-token endpoint before each test and keeps the openid from the
 * last path segment of the redirect. Every tourist page is then opened with that openid. The QR
 * checks rebuild the expected code with DesUtils and the configured secret key.
 */
package com.dralara.kjg.web.ticket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalTime;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

import com.jeesite.common.codec.DesUtils;

/**
 * The tourist's WeChat ticket pages, opened with the openid the WeChat sign-in hands on (encrypted).
 */
class TicketFrontTest extends TicketTestBase {

	/**
	 * This key is the one DesUtils uses to encode the expected QR contents.
	 */
	@Value("${shiro.loginSubmit.secretKey}")
	String secretKey;

	String openid;

	@BeforeEach
	void signInWithWeChat() throws Exception {
		// The redirect's Location ends in the encrypted openid, which is taken after the last
		// slash.
		String location = get("/f/wx/access-token?code=" + u).headers().firstValue("Location").orElseThrow();
		openid = location.substring(location.lastIndexOf('/') + 1);
	}

	@Test
	void homeAndBookingPages() throws Exception {
		assertTrue(get("/f/ticket/topIndex/" + openid).body().contains("/f/ticket/single/" + openid));
		String single = get("/f/ticket/single/" + openid).body(), group = get("/f/ticket/group/" + openid).body();
		assertTrue(single.contains("上午场一") && single.contains("name=\"visitDate\""), single);
		assertTrue(group.contains("name=\"company\""), group);
	}

	@Test
	void myBookingQrAndDetails() throws Exception {
		// Before this openid has any booking, the QR page answers that no tourist was found.
		assertTrue(get("/f/ticket/qr/" + openid).body().contains("未找到对应的游客"));
		String phone = phone();
		LocalDate day = farDay(false);
		assertEquals("true", buy("我" + u, phone, openid, 1, 4, day, 1).get("result").asText());
		// The gate QR is the visit day, then the session id 4, then the record id, encoded with
		// the secret key.
		String qr = DesUtils.encode(day + "4" + record(phone), secretKey);
		assertTrue(get("/f/ticket/qr/" + openid).body().contains("/api/visit/gate/" + qr));
		String current = get("/f/ticket/current/" + openid).body();
		assertTrue(current.contains("/api/ticket/refund?id=" + record(phone)) && current.contains("上午场二"), current);
		assertTrue(get("/f/ticket/past/" + openid).body().contains("散客预约（截至 " + LocalDate.now()));
	}

	@Test
	void sameDayAdvertAndTestQr() throws Exception {
		String today = get("/f/ticket/offlineBuy/" + openid).body();
		// The same-day page shows either the closed notice or today's date.
		assertTrue(today.contains("当日购票") && (today.contains("今日闭馆") || today.contains(LocalDate.now().toString())), today);
		assertTrue(get("/f/ticket/ad/" + openid).body().contains("未找到对应的游客"));
		buy("广" + u, phone(), openid, 1, 5, farDay(false), 1);
		assertTrue(get("/f/ticket/ad/" + openid).body().contains("场馆活动"));
		// The expected test code is today's date, then the last digit of the current hour, then a
		// fixed digit string. An admin sees it encoded, and a request without sign-in gets 401.
		String code = LocalDate.now() + "" + LocalTime.now().getHour() % 10 + "71011108";
		assertEquals(401, get("/f/ticket/qr2").statusCode());
		loginAdmin();
		assertTrue(get("/f/ticket/qr2").body().contains(DesUtils.encode(code, secretKey)));
	}
}
