/*
 * Tests a user's own account pages and the pad authorisation page: a new admin changes its
 * password with the old one, and a pad linked to an office shows that office.
 */
package com.dralara.kjg.web.emp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** One's own account (password, about page) and the pad authorisation page. */
class AccountTest extends EmpTestBase {

	/**
	 * Posts the change and returns the message field of the JSON answer.
	 */
	private String editPassword(String oldPwd, String newPwd) throws Exception {
		return json(post("/a/sys/index/edit-password", "oldPwd", oldPwd, "newPwd", newPwd).body()).getString("message");
	}

	@Test
	void passwordIsChangedWithTheOldOne() throws Exception {
		String admin = "a4p" + uid();
		loginAdmin();
		// The superadmin creates the account; newClient then drops that session so the next login
		// starts clean.
		newAdmin(admin, "Pw123456", "none", null);
		newClient();
		login(admin, "Pw123456");
		assertTrue(get("/a/sys/index/aboutus").body().contains("edit-password"));
		// A wrong old password and an unchanged new one are each refused with their own message.
		assertEquals("原密码校验失败", editPassword("wrong", "Pw654321"));
		assertEquals("新密码不能与原密码相同", editPassword("Pw123456", "Pw123456"));
		assertEquals("密码修改成功", editPassword("Pw123456", "Pw654321"));
		// A fresh client logs in with the new password to prove the change was stored.
		newClient();
		assertTrue(login(admin, "Pw654321"));
	}

	@Test
	void authPageShowsTheOfficesOfAPad() throws Exception {
		String pad = "P" + uid();
		// A pad linked to KJG01 only, whose page shows its name in bold and the office code.
		jdbc.update("INSERT INTO tf_project_device (device_id, device_name, device_type) VALUES (?, ?, 'pad')", pad, "面板" + pad);
		jdbc.update("INSERT INTO tf_project_office_device (office_id, device_id) VALUES ('KJG01', ?)", pad);
		loginAdmin();
		String page = get("/a/sys/auth/index?deviceId=" + pad).body();
		assertTrue(page.contains("<b>面板" + pad + "</b>") && page.contains("<span>KJG01</span>"), page);
	}
}
