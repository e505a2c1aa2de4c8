// Stand-in for the WeChat Official Account API (wx.mp.apiHostUrl / openHostUrl / mpHostUrl = http://127.0.0.1:18085)
// as weixin-java-mp 4.5.0 calls it (WxMpConfiguration): /cgi-bin/token (accounts from WX_ACCOUNTS="appid:secret,...",
// by default the pair in application.yml), /connect/oauth2/authorize (redirects back with a code that is stable per
// browser), /sns/oauth2/access_token (the openid is derived from appid + code, so the same code gives the same openid),
// /cgi-bin/ticket/getticket, /cgi-bin/menu/create|get|delete|addconditional|delconditional|trymatch,
// /cgi-bin/get_current_selfmenu_info (menus kept per account as created), /cgi-bin/message/template/send and
// /cgi-bin/message/custom/send. Every /cgi-bin call must carry a valid access_token (errcode 41001/40001/42001).
// GET /sent[?touser=&kind=template|custom] lists the messages kept since start. Run: java -cp /tmp/kjg/hostlib stubs/hosts/WeChatApi.java
// Uses stubs/hosts/lib (extends HostLib: query, reply, Json); stubs/services.sh puts it on the class path.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class WeChatApi extends HostLib {
	static final int PORT = 18085;
	static final long TTL = 7200;
	static final Map<String, String> ACCOUNTS = new HashMap<>();
	/** access token -> {appid, expiry in ms} */
	static final Map<String, Object[]> TOKENS = new ConcurrentHashMap<>();
	/** appid -> {ticket, expiry in ms} */
	static final Map<String, Object[]> TICKETS = new ConcurrentHashMap<>();
	/** appid -> {"menu": default menu or null, "conditionalmenu": list} */
	static final Map<String, Map<String, Object>> MENUS = new ConcurrentHashMap<>();
	static final List<Map<String, Object>> SENT = Collections.synchronizedList(new ArrayList<>());
	static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());
	static final SecureRandom RANDOM = new SecureRandom();

	public static void main(String[] args) throws IOException {
		String acc = Objects.requireNonNullElse(System.getenv("WX_ACCOUNTS"), "wx7f3a9c2b5d1e4f60:3c9e1b7a5f2d4c8e9a0b6d1f2e3c4a5b");
		for (String pair : acc.split(",")) {
			int c = pair.indexOf(':');
			if (c > 0) ACCOUNTS.put(pair.substring(0, c).trim(), pair.substring(c + 1).trim());
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", WeChatApi::handle);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		System.out.println("WeChat API on http://127.0.0.1:" + PORT + " (accounts " + ACCOUNTS.keySet() + ")");
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println(ex.getRequestMethod() + " " + path + " " + body);
			switch (path) {
				case "/sent": sent(ex, q); return;
				case "/connect/oauth2/authorize": authorize(ex, q); return;
				case "/cgi-bin/token": token(ex, q); return;
				case "/sns/oauth2/access_token": oauth(ex, q); return;
				default:
			}
			if (!path.startsWith("/cgi-bin/")) { reply(ex, 404, err(-1, "system error: no such api " + path)); return; }
			String token = q.get("access_token");
			Object[] t = token == null ? null : TOKENS.get(token);
			if (token == null || token.isEmpty()) { reply(ex, 200, err(41001, "access_token missing")); return; }
			if (t == null) { reply(ex, 200, err(40001, "invalid credential, access_token is invalid or not latest")); return; }
			if ((long) t[1] < System.currentTimeMillis()) { reply(ex, 200, err(42001, "access_token expired")); return; }
			String appid = (String) t[0];
			Object json = null;
			if ("POST".equals(ex.getRequestMethod())) {
				try { json = Json.parse(body); } catch (RuntimeException e) { reply(ex, 200, err(47001, "data format error")); return; }
				if (!(json instanceof Map)) { reply(ex, 200, err(47001, "data format error")); return; }
			}
			Map<?, ?> in = json instanceof Map ? (Map<?, ?>) json : Map.of();
			Map<String, Object> menus = MENUS.computeIfAbsent(appid, a -> {
				Map<String, Object> m = new ConcurrentHashMap<>();
				m.put("conditionalmenu", Collections.synchronizedList(new ArrayList<>()));
				return m;
			});
			@SuppressWarnings("unchecked") List<Map<String, Object>> cond = (List<Map<String, Object>>) menus.get("conditionalmenu");
			switch (path) {
				case "/cgi-bin/ticket/getticket": {
					String type = q.getOrDefault("type", "jsapi");
					Object[] k = TICKETS.compute(appid + "/" + type, (x, old) -> old != null && (long) old[1] > System.currentTimeMillis() ? old
							: new Object[] {random(64), System.currentTimeMillis() + TTL * 1000});
					Map<String, Object> r = ok();
					r.put("ticket", k[0]);
					r.put("expires_in", ((long) k[1] - System.currentTimeMillis()) / 1000);
					reply(ex, 200, Json.write(r));
					return;
				}
				// Any button value is stored as sent, even a missing one. WeChat checks the
				// buttons and rejects a malformed menu.
				case "/cgi-bin/menu/create":
				case "/cgi-bin/menu/addconditional": {
					boolean conditional = path.endsWith("addconditional");
					Map<String, Object> menu = new LinkedHashMap<>();
					menu.put("button", in.get("button"));
					Map<String, Object> r = ok();
					if (conditional) {
						String id = String.valueOf(IDS.incrementAndGet());
						menu.put("matchrule", in.get("matchrule"));
						menu.put("menuid", id);
						cond.add(menu);
						r = new LinkedHashMap<>();
						r.put("menuid", id);
					} else menus.put("menu", menu);
					reply(ex, 200, Json.write(r));
					return;
				}
				case "/cgi-bin/menu/delete":
					menus.remove("menu");
					cond.clear();
					reply(ex, 200, Json.write(ok()));
					return;
				case "/cgi-bin/menu/delconditional": {
					Object id = in.get("menuid");
					boolean removed = id != null && cond.removeIf(m -> String.valueOf(id).equals(m.get("menuid")));
					reply(ex, 200, removed ? Json.write(ok()) : err(65301, "no such conditional menu: menuid " + id));
					return;
				}
				case "/cgi-bin/menu/get": {
					if (menus.get("menu") == null && cond.isEmpty()) { reply(ex, 200, err(46003, "menu no exist")); return; }
					Map<String, Object> r = new LinkedHashMap<>();
					r.put("menu", menus.getOrDefault("menu", Map.of("button", List.of())));
					synchronized (cond) { if (!cond.isEmpty()) r.put("conditionalmenu", new ArrayList<>(cond)); }
					reply(ex, 200, Json.write(r));
					return;
				}
				case "/cgi-bin/menu/trymatch": {
					Object user = in.get("user_id");
					if (!(user instanceof String) || ((String) user).isEmpty()) { reply(ex, 200, err(40003, "invalid openid")); return; }
					// Conditional menus match on the follower's tags, sex, region, platform and language; this stand-in
					// knows none of those for anybody, so every follower gets the default menu.
					// The answer carries the buttons both at the top (as WeChat documents it) and under "menu" (what
					// weixin-java-mp 4.5.0's WxMenu.fromJson reads).
					Object menu = menus.get("menu");
					reply(ex, 200, menu == null ? err(46002, "no menu for this user") : Json.write(Map.of("button", ((Map<?, ?>) menu).get("button"), "menu", menu)));
					return;
				}
				case "/cgi-bin/get_current_selfmenu_info": {
					Map<?, ?> menu = (Map<?, ?>) menus.get("menu");
					List<Object> buttons = new ArrayList<>();
					if (menu != null) for (Object b : (List<?>) menu.get("button")) {
						Map<String, Object> copy = new LinkedHashMap<>();
						((Map<?, ?>) b).forEach((k, v) -> copy.put(String.valueOf(k), "sub_button".equals(k) ? Map.of("list", v) : v));
						buttons.add(copy);
					}
					Map<String, Object> r = new LinkedHashMap<>();
					r.put("is_menu_open", menu == null ? 0 : 1);
					r.put("selfmenu_info", Map.of("button", buttons));
					reply(ex, 200, Json.write(r));
					return;
				}
				case "/cgi-bin/message/template/send":
				case "/cgi-bin/message/custom/send": {
					boolean template = path.contains("template");
					Object touser = in.get("touser");
					// Any openid of the right form passes, whether or not it follows the account.
					// The message is only kept for GET /sent. WeChat delivers it and rejects
					// openids it does not know.
					if (!(touser instanceof String) || !((String) touser).matches("[A-Za-z0-9_-]{6,64}")) { reply(ex, 200, err(40003, "invalid openid")); return; }
					// Any non-empty template_id passes. WeChat also requires the template to
					// belong to the account.
					if (template && !(in.get("template_id") instanceof String && !((String) in.get("template_id")).isEmpty())) { reply(ex, 200, err(40037, "invalid template_id")); return; }
					if (template && in.get("data") != null && !(in.get("data") instanceof Map)) { reply(ex, 200, err(47001, "data format error")); return; }
					if (!template && !(in.get("msgtype") instanceof String && in.get(in.get("msgtype")) instanceof Map)) { reply(ex, 200, err(40008, "invalid message type")); return; }
					long id = IDS.incrementAndGet();
					Map<String, Object> kept = new LinkedHashMap<>();
					kept.put("time", System.currentTimeMillis());
					kept.put("kind", template ? "template" : "custom");
					kept.put("appid", appid);
					kept.put("touser", touser);
					kept.put("msgid", id);
					kept.put("body", in);
					SENT.add(kept);
					Map<String, Object> r = ok();
					if (template) r.put("msgid", id);
					reply(ex, 200, Json.write(r));
					return;
				}
				default:
					reply(ex, 200, err(48001, "api unauthorized: " + path + " is not served by this stand-in"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, err(-1, "system error: " + e));
		}
	}

	static void token(HttpExchange ex, Map<String, String> q) throws IOException {
		String appid = q.get("appid");
		if (!"client_credential".equals(q.get("grant_type"))) { reply(ex, 200, err(40002, "invalid grant_type")); return; }
		if (appid == null || !ACCOUNTS.containsKey(appid)) { reply(ex, 200, err(40013, "invalid appid")); return; }
		if (!ACCOUNTS.get(appid).equals(q.get("secret"))) { reply(ex, 200, err(40125, "invalid appsecret")); return; }
		// Each call adds a new token, and earlier tokens keep working until their own expiry. In
		// WeChat, a fresh token replaces the previous one, which stays valid only for a short
		// overlap.
		String token = random(96);
		TOKENS.put(token, new Object[] {appid, System.currentTimeMillis() + TTL * 1000});
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("access_token", token);
		r.put("expires_in", TTL);
		reply(ex, 200, Json.write(r));
	}

	/** The user's consent page of WeChat: sends the browser back with a code; the code is the same for this browser. */
	static void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
		String redirect = q.get("redirect_uri");
		if (!ACCOUNTS.containsKey(q.get("appid")) || redirect == null || !redirect.matches("https?://.+")) { reply(ex, 400, err(10003, "redirect_uri or appid invalid")); return; }
		String cookie = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Cookie"), ""), user = null;
		for (String c : cookie.split(";\\s*")) if (c.startsWith("wx_user=")) user = c.substring(8);
		if (user == null || !user.matches("[A-Za-z0-9_-]{8,64}")) {
			user = random(16);
			ex.getResponseHeaders().add("Set-Cookie", "wx_user=" + user + "; Path=/; Max-Age=31536000");
		}
		// The code is this browser's cookie value, so it repeats and can be exchanged any number
		// of times. WeChat's codes are single-use and short-lived.
		String to = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + user + "&state=" + URLEncoder.encode(q.getOrDefault("state", ""), StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Location", to);
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	static void oauth(HttpExchange ex, Map<String, String> q) throws Exception {
		String appid = q.get("appid"), code = q.get("code");
		if (!"authorization_code".equals(q.get("grant_type"))) { reply(ex, 200, err(40002, "invalid grant_type")); return; }
		if (appid == null || !ACCOUNTS.containsKey(appid)) { reply(ex, 200, err(40013, "invalid appid")); return; }
		if (!ACCOUNTS.get(appid).equals(q.get("secret"))) { reply(ex, 200, err(40125, "invalid appsecret")); return; }
		// Any non-empty code is accepted, even one that authorize never issued.
		if (code == null || code.isEmpty()) { reply(ex, 200, err(40029, "invalid code")); return; }
		byte[] h = MessageDigest.getInstance("SHA-256").digest((appid + "\n" + code).getBytes(StandardCharsets.UTF_8));
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("access_token", random(96));
		r.put("expires_in", TTL);
		r.put("refresh_token", random(96));
		r.put("openid", "o" + Base64.getUrlEncoder().withoutPadding().encodeToString(h).substring(0, 27));
		// The scope is always snsapi_base, whatever scope the authorize request named, and
		// authorize never shows a consent page.
		r.put("scope", "snsapi_base");
		reply(ex, 200, Json.write(r));
	}

	static void sent(HttpExchange ex, Map<String, String> q) throws IOException {
		List<Map<String, Object>> out = new ArrayList<>();
		synchronized (SENT) {
			for (Map<String, Object> m : SENT)
				if ((q.get("touser") == null || q.get("touser").equals(m.get("touser"))) && (q.get("kind") == null || q.get("kind").equals(m.get("kind")))) out.add(m);
		}
		reply(ex, 200, Json.write(out));
	}

	static String random(int chars) {
		byte[] b = new byte[chars * 3 / 4];
		RANDOM.nextBytes(b);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	static Map<String, Object> ok() {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("errcode", 0);
		r.put("errmsg", "ok");
		return r;
	}

	static String err(int code, String msg) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("errcode", code);
		r.put("errmsg", msg);
		return Json.write(r);
	}
}
