// Stand-in for the WeChat template-message relay (wx.mp.configs[0].templateSendUrl = http://127.0.0.1:18086/template/send).
// SendUtil.sendWxTemplateMsg (ticket booked / refunded / confirmed) POSTs a multipart form with openid, url, templateId,
// first, second, three, four, five and does not read the answer. This server checks that openid and templateId are
// there, keeps every message and answers {"errcode":0,"errmsg":"ok","msgid":n} (or errcode 40003/40037 and HTTP 400).
// GET /template/sent[?openid=] lists the kept messages. Run: java -cp /tmp/kjg/hostlib stubs/hosts/WxTemplateRelay.java
// Uses stubs/hosts/lib (extends HostLib: query, reply, Json); stubs/services.sh puts it on the class path.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.*;

public class WxTemplateRelay extends HostLib {
	static final int PORT = 18086;
	static final String[] FIELDS = {"openid", "url", "templateId", "first", "second", "three", "four", "five"};
	static final List<Map<String, Object>> SENT = Collections.synchronizedList(new ArrayList<>());
	static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/template/send", WxTemplateRelay::send);
		server.createContext("/template/sent", WxTemplateRelay::sent);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		System.out.println("WeChat template relay on http://127.0.0.1:" + PORT + "/template/send");
	}

	static void send(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) { reply(ex, 405, result(-1, "POST only", null)); return; }
		String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> form = type.startsWith("multipart/form-data") ? multipart(body, type) : query(new String(body, StandardCharsets.UTF_8));
		if (form.getOrDefault("openid", "").isEmpty()) { reply(ex, 400, result(40003, "invalid openid", null)); return; }
		if (form.getOrDefault("templateId", "").isEmpty()) { reply(ex, 400, result(40037, "invalid template_id", null)); return; }
		long id = IDS.incrementAndGet();
		Map<String, Object> kept = new LinkedHashMap<>();
		kept.put("time", System.currentTimeMillis());
		kept.put("msgid", id);
		for (String f : FIELDS) kept.put(f, form.get(f));
		SENT.add(kept);
		System.out.println("kept " + Json.write(kept));
		reply(ex, 200, result(0, "ok", id));
	}

	static void sent(HttpExchange ex) throws IOException {
		String openid = query(ex.getRequestURI().getRawQuery()).get("openid");
		List<Object> out = new ArrayList<>();
		synchronized (SENT) { for (Map<String, Object> m : SENT) if (openid == null || openid.equals(m.get("openid"))) out.add(m); }
		reply(ex, 200, Json.write(out));
	}

	/** Fields of a multipart/form-data body (files are not expected and are kept as text). */
	static Map<String, String> multipart(byte[] body, String type) {
		Map<String, String> m = new LinkedHashMap<>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!b.find()) return m;
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			Matcher name = Pattern.compile("(?i)content-disposition:[^\r\n]*\\bname=\"([^\"]*)\"").matcher(part.substring(0, head));
			if (!name.find()) continue;
			String value = part.substring(head + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			m.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return m;
	}

	static String result(int code, String msg, Long msgid) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("errcode", code);
		r.put("errmsg", msg);
		if (msgid != null) r.put("msgid", msgid);
		return Json.write(r);
	}
}
