package com.dralara.kjg.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class SignInTest extends WebTestBase {

	@Test
	void adminSignsInAndOpensAnAdminPage() throws Exception {
		assertEquals(302, get("/a/sys/emp/listData").statusCode(), "not signed in: sent to the login page");
		assertFalse(login("admin", "wrong"));
		assertTrue(login("admin", "123456"));
		HttpResponse<String> index = get("/a/index");
		assertEquals(200, index.statusCode());
		assertTrue(index.body().contains("/a/sys/emp/list"));
		HttpResponse<String> emps = get("/a/sys/emp/listData");
		assertEquals(200, emps.statusCode());
		assertTrue(emps.body().contains("\"list\""), emps.body());
	}
}
