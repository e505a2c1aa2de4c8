package com.dralara.kjg.web.visit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** The account's menu, kept by the WeChat stand-in as it was created, and the JS-SDK ticket. */
class WxMenuTest extends VisitTestBase {

	@Test
	void theMenuIsCreatedReadMatchedAndDeleted() throws Exception {
		assertEquals(200, get("/wx/menu/create").statusCode());
		assertTrue(get("/wx/menu/get").body().contains("黄江购票"));
		String menu = "{\"buttons\":[{\"type\":\"view\",\"name\":\"邀约" + u + "\",\"url\":\"http://127.0.0.1/f/wx/oauth2?type=1\"},"
				+ "{\"type\":\"click\",\"name\":\"今日\",\"key\":\"today\"}]}";
		assertEquals(200, postJson("/wx/menu/create", menu).statusCode());
		String menuId = postJson("/wx/menu/createByJson", "{\"button\":[{\"type\":\"click\",\"name\":\"标签\",\"key\":\"t\"}],\"matchrule\":{\"tag_id\":\"2\"}}").body();
		JSONObject got = JSON.parseObject(get("/wx/menu/get").body());
		assertEquals("邀约" + u, got.getJSONObject("menu").getJSONArray("buttons").getJSONObject(0).getString("name"));
		assertTrue(got.getJSONArray("conditionalMenu").toString().contains(menuId));
		assertTrue(get("/wx/menu/menuTryMatch/oT" + u).body().contains("邀约" + u));
		assertEquals(1, JSON.parseObject(get("/wx/menu/getSelfMenuInfo").body()).getIntValue("isMenuOpen"));
		assertEquals(200, get("/wx/menu/delete/" + menuId).statusCode());
		assertEquals(500, get("/wx/menu/delete/" + menuId).statusCode(), "WeChat knows it no more");
		assertEquals(200, get("/wx/menu/delete").statusCode());
		assertEquals("", get("/wx/menu/get").body());
		assertTrue(get("/wx/jsapi/getJsapiTicket").body().matches("[A-Za-z0-9_-]{20,}"));
	}
}
