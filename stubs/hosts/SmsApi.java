// Stand-in for the Aliyun SMS API (dysmsapi 2017-05-25) at sys.mms.endpoint = 127.0.0.1:18443, over HTTPS.
// SendUtil's com.aliyun.dysmsapi20170525.Client (tea-openapi 0.2.8) POSTs https://127.0.0.1:18443/?PhoneNumbers=..
// &SignName=..&TemplateCode=..&TemplateParam=.. with headers x-acs-action: SendSms, x-acs-version: 2017-05-25,
// x-acs-date, x-acs-signature-nonce, x-acs-content-sha256 and "Authorization: ACS3-HMAC-SHA256 Credential=<key id>,
// SignedHeaders=..,Signature=..". This server checks the action, the required parameters, the phone numbers, that
// TemplateParam is a JSON object and the signature (keys from SMS_KEYS="id:secret,...", by default the pair in
// application.yml), keeps every message sent and answers {"Message","RequestId","Code","BizId"} as the client parses
// it. GET https://127.0.0.1:18443/messages[?phone=] lists the kept messages (templateParam as an object, so a test can
// read an SMS code). Key material: $KJG_WORK/tls/sms.p12 (default /tmp/kjg, password changeit, made by
// stubs/services.sh with keytool; certificate also in sms.pem for curl --cacert). The app needs no trust setting: the
// client's RuntimeOptions default ignoreSSL=true (tea-util 0.2.18). Run: java -cp /tmp/kjg/hostlib stubs/hosts/SmsApi.java
// Uses stubs/hosts/lib (extends HostLib: query, reply, Json); stubs/services.sh puts it on the class path.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the SMS API from one handler on HTTPS, with TLS keys from the PKCS12 store and access-key
 * secrets from SMS_KEYS, both loaded in main before the server starts. A send request is checked
 * in a fixed order (path, action headers, required parameters, signature headers, key id, body
 * hash and signature), and the first failure answers an error code. The signature is recomputed by
 * sign over the URL query only, although body fields are merged in for the other checks. A bad
 * phone number or TemplateParam still gets HTTP 200, with an error Code, no BizId and nothing
 * kept; otherwise each number gets one kept message, all sharing one BizId.
 */
public class SmsApi extends HostLib {
	static final int PORT = 18443;
	static final char[] STORE_PASS = "changeit".toCharArray();
	static final Map<String, String> KEYS = new HashMap<>();
	static final List<Map<String, Object>> MESSAGES = Collections.synchronizedList(new ArrayList<>());
	static final AtomicLong BIZ = new AtomicLong(System.currentTimeMillis() * 1000);

	public static void main(String[] args) throws Exception {
		for (String pair : Objects.requireNonNullElse(System.getenv("SMS_KEYS"), "kjg-sms-key:kjg-sms-secret").split(",")) {
			int c = pair.indexOf(':');
			if (c > 0) KEYS.put(pair.substring(0, c).trim(), pair.substring(c + 1).trim());
		}
		String work = Objects.requireNonNullElse(System.getenv("KJG_WORK"), "/tmp/kjg");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(work + "/tls/sms.p12")) { ks.load(in, STORE_PASS); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASS);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", SmsApi::handle);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		System.out.println("SMS API on https://127.0.0.1:" + PORT + "/ (keys " + KEYS.keySet() + ")");
	}

	static void handle(HttpExchange ex) throws IOException {
		String requestId = UUID.randomUUID().toString().toUpperCase();
		try {
			Map<String, String> p = query(ex.getRequestURI().getRawQuery());
			// The real SMS API has neither this /messages listing nor the MESSAGES list: it
			// delivers the texts, whereas this stub sends nothing and keeps them in memory only
			// until the process stops.
			if ("/messages".equals(ex.getRequestURI().getPath())) {
				List<Map<String, Object>> out = new ArrayList<>();
				synchronized (MESSAGES) { for (Map<String, Object> m : MESSAGES) if (p.get("phone") == null || p.get("phone").equals(m.get("phone"))) out.add(m); }
				reply(ex, 200, Json.write(out));
				return;
			}
			if (!"/".equals(ex.getRequestURI().getPath())) { error(ex, 404, "InvalidAction.NotFound", "Specified api is not found, please check your url and method.", requestId); return; }
			byte[] body = ex.getRequestBody().readAllBytes();
			p.putAll(query(new String(body, StandardCharsets.UTF_8)));
			if (!"SendSms".equals(ex.getRequestHeaders().getFirst("x-acs-action")) || !"2017-05-25".equals(ex.getRequestHeaders().getFirst("x-acs-version"))) {
				error(ex, 404, "InvalidAction.NotFound", "Specified api is not found, please check your url and method.", requestId); return;
			}
			for (String k : new String[] {"PhoneNumbers", "SignName", "TemplateCode"})
				if (p.get(k) == null || p.get(k).isEmpty()) { error(ex, 400, "Missing" + k, k + " is mandatory for this action.", requestId); return; }
			Matcher auth = Pattern.compile("ACS3-HMAC-SHA256 Credential=([^,]+),SignedHeaders=([^,]+),Signature=([0-9a-f]+)")
					.matcher(Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Authorization"), ""));
			if (!auth.matches() || ex.getRequestHeaders().getFirst("x-acs-signature-nonce") == null || ex.getRequestHeaders().getFirst("x-acs-date") == null) {
				error(ex, 400, "IncompleteSignature", "The request signature does not conform to Aliyun standards.", requestId); return;
			}
			String secret = KEYS.get(auth.group(1));
			if (secret == null) { error(ex, 404, "InvalidAccessKeyId.NotFound", "Specified access key is not found.", requestId); return; }
			if (!hex(sha256(body)).equals(ex.getRequestHeaders().getFirst("x-acs-content-sha256"))
					|| !sign(ex, query(ex.getRequestURI().getRawQuery()), auth.group(2), body, secret).equals(auth.group(3))) {
				error(ex, 400, "SignatureDoesNotMatch", "Specified signature is not matched with our calculation.", requestId); return;
			}
			String code = "OK", message = "OK";
			Object params = null;
			try { params = p.get("TemplateParam") == null ? new LinkedHashMap<>() : Json.parse(p.get("TemplateParam")); } catch (RuntimeException e) { }
			List<String> phones = Arrays.asList(p.get("PhoneNumbers").split(","));
			if (phones.stream().anyMatch(n -> !n.trim().matches("(\\+?86)?1[3-9]\\d{9}|00\\d{6,16}"))) { code = "isv.MOBILE_NUMBER_ILLEGAL"; message = "非法手机号"; }
			else if (!(params instanceof Map)) { code = "isv.INVALID_JSON_PARAM"; message = "JSON参数不合法"; }
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("Message", message);
			r.put("RequestId", requestId);
			r.put("Code", code);
			if ("OK".equals(code)) {
				String bizId = BIZ.incrementAndGet() + "^0";
				for (String phone : phones) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("time", System.currentTimeMillis());
					m.put("phone", phone.trim());
					m.put("signName", p.get("SignName"));
					m.put("templateCode", p.get("TemplateCode"));
					m.put("templateParam", params);
					m.put("bizId", bizId);
					m.put("requestId", requestId);
					MESSAGES.add(m);
				}
				r.put("BizId", bizId);
			}
			System.out.println(p.get("PhoneNumbers") + " " + p.get("TemplateCode") + " " + p.get("TemplateParam") + " -> " + code);
			reply(ex, 200, Json.write(r));
		} catch (Exception e) {
			error(ex, 500, "InternalError", String.valueOf(e), requestId);
		}
	}

	/** ACS3-HMAC-SHA256: hex(HMAC-SHA256(secret, "ACS3-HMAC-SHA256\n" + hex(sha256(canonical request)))). */
	static String sign(HttpExchange ex, Map<String, String> query, String signedHeaders, byte[] body, String secret) throws Exception {
		StringJoiner q = new StringJoiner("&");
		new TreeMap<>(query).forEach((k, v) -> q.add(enc(k) + "=" + enc(v)));
		StringBuilder h = new StringBuilder();
		for (String name : signedHeaders.split(";")) h.append(name).append(':').append(Objects.requireNonNullElse(ex.getRequestHeaders().getFirst(name), "").trim()).append('\n');
		String canonical = ex.getRequestMethod() + "\n" + ex.getRequestURI().getRawPath() + "\n" + q + "\n" + h + "\n" + signedHeaders + "\n" + hex(sha256(body));
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return hex(mac.doFinal(("ACS3-HMAC-SHA256\n" + hex(sha256(canonical.getBytes(StandardCharsets.UTF_8)))).getBytes(StandardCharsets.UTF_8)));
	}

	static byte[] sha256(byte[] b) throws Exception { return MessageDigest.getInstance("SHA-256").digest(b); }

	static String hex(byte[] b) { return HexFormat.of().formatHex(b); }

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	static void error(HttpExchange ex, int status, String code, String message, String requestId) throws IOException {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("RequestId", requestId);
		r.put("Code", code);
		r.put("Message", message);
		reply(ex, status, Json.write(r));
	}
}
