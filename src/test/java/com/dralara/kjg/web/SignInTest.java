/*
 * End-to-end sign-in test. An anonymous request for employee list data is redirected, a wrong
 * password is refused and the right one accepted. The index and every /a/ link on it except logout
 * must then answer 200, and the employee list data must return JSON with a list field.
 */
package com.dralara.kjg.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		// every link on the index opens a page
		Matcher links = Pattern.compile("href=\"(/a/[^\"]+)\"").matcher(index.body());
		while (links.find()) {
			if (!links.group(1).endsWith("/logout")) {
				assertEquals(200, get(links.group(1)).statusCode(), links.group(1));
			}
		}
		HttpResponse<String> emps = get("/a/sys/emp/listData");
		assertEquals(200, emps.statusCode());
		assertTrue(emps.body().contains("\"list\""), emps.body());
	}
}
