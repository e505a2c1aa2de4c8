/*
 * Creates a WeChat menu through the program and reads it back. The unique button name shows the
 * menu read back is the one just created.
 */
package com.dralara.kjg.web.visit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** The account's menu, kept by the WeChat stand-in as it was created. */
class WxMenuTest extends VisitTestBase {

	@Test
	void theMenuIsCreatedAndRead() throws Exception {
		String menu = "{\"buttons\":[{\"type\":\"view\",\"name\":\"邀约" + u + "\",\"url\":\"http://127.0.0.1/f/wx/oauth2?type=1\"},"
				+ "{\"type\":\"click\",\"name\":\"今日\",\"key\":\"today\"}]}";
		// The menu JSON is posted as the request body.
		assertEquals(200, postJson("/wx/menu/create", menu).statusCode());
		JSONObject got = JSON.parseObject(get("/wx/menu/get").body());
		// The first button's name comes back as sent.
		assertEquals("邀约" + u, got.getJSONObject("menu").getJSONArray("buttons").getJSONObject(0).getString("name"));
	}
}
