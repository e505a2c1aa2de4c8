// Stand-in for two outside servers: the face engine (faceServer.faceEngine) and the face feature, quality and
// token server (face.server, and face.updServer for the employees listed in face.modeUpdEmps): a stand-in
// written from this project's callers FaceRecognizationServiceSuppport and FaceServiceSupport, not the real
// products. Both look at the image in the same way (class Look).
//
// Run: java -cp /tmp/kjg/hostlib stubs/hosts/FaceServer.java [application.yml]   (default src/main/resources/application.yml).
//
// The face engine listens on the host and port of faceServer.faceEngine, POST /face/{register|upload|delete},
// and reads faceServer.appId and faceServer.secret.
// Every call is a form post with X-AppId, X-Timestamp (ms) and X-Sign = md5hex("k=v&..." over the non-empty
// fields sorted by name, then "&X-AppId=<id>&X-Timestamp=<ts>&secret=<secret>"); a wrong app id or sign, or
// a timestamp more than 10 minutes off, gets HTTP 403.
//   register uID, url  -> fetches the image at url and registers its face: {"status":0,"data":{"user":
//                         {"faceID":n,"uID":..,"rect":{x,y,width,height}}}} (the same uID keeps its faceID)
//   upload faceID, url -> replaces that face's image, same reply
//   delete faceID      -> {"status":0}
// Failures answer in "status": 8001 no image at url, 8002 no face in it, 8003 face too small, blurred,
// turned, covered or badly lit, 8004 unknown faceID. Faces get increasing ids (never reused) and are kept in
// $KJG_WORK/face-engine.txt (default /tmp/kjg), so they outlive a restart.
//
// The feature, quality and token server listens on face.server and face.updServer (both ports), and reads
// face.authorizePath, face.extractionPath, face.qualityPath ({service} is any name) and faceServerI.user/password.
//   POST authorizePath {"name","password"}           -> {"code":0,"result":{"token","expiresIn":7200,"expireTime":ms}}
//                                                       (HTTP 401 on a wrong name or password)
//   POST extractionPath {"imageId","base64Data","quality"} -> {"code":0,"result":[{"imageId","faces":[{"faceRectangle":
//                                                       {x,y,width,height},"feature":[128 numbers],"quality":{..}}]}]}
//   POST qualityPath {"images":[{"imageId","base64Data"}]} -> {"code":0,"result":[{"imageId","passed","blur","pose",
//                                                       "occ","illum","faceRectangle"}]}
// The image (base64 JPEG/PNG/BMP/GIF, a "data:...;base64," prefix allowed) is decoded and looked at: the face
// is the top of what differs from the border, the feature is its grey levels on 8 x 16 cells, centred and
// scaled to length 1, and the scores run from 0 (good) to 1 (bad) for blur, turn (left/right difference),
// cover (dark cells) and light; "passed" when all are below 0.5. No face: faceRectangle {} and feature [],
// and no "passed" in a quality result; not an image: HTTP 400. Authorization "Bearer <token>" must hold a
// token this server issued and that has not expired; "Bearer ", "Bearer null" pass, as the callers send
// them when faceServerI.hasAuthorize is false (and in regCheckFace/hasface calls with "").
// Uses stubs/hosts/lib (extends HostLib: setting, query, reply, Json); stubs/services.sh puts it on the class path.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class FaceServer extends HostLib {
	// the face engine
	static String appId, secret, base;
	static final Map<Integer, String[]> faces = new TreeMap<>(); // faceID -> uID, url, rect "x,y,width,height"
	static final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
	static Path store;
	static int lastId;
	// the feature, quality and token server
	static String user, password, authorizePath, extractionPath, qualityPath;
	static final Map<String, Long> tokens = new ConcurrentHashMap<>(); // token -> expiry (ms)
	static final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception {
		String yml = Files.readString(Path.of(args.length > 0 ? args[0] : "src/main/resources/application.yml"));
		appId = setting(yml, "faceServer.appId");
		secret = setting(yml, "faceServer.secret");
		user = setting(yml, "faceServerI.user");
		password = setting(yml, "faceServerI.password");
		authorizePath = setting(yml, "face.authorizePath");
		extractionPath = setting(yml, "face.extractionPath").replace("{service}", "[^/]+");
		qualityPath = setting(yml, "face.qualityPath").replace("{service}", "[^/]+");
		URI engine = URI.create(setting(yml, "faceServer.faceEngine").replace("{op}", "op"));
		base = engine.getPath().substring(0, engine.getPath().lastIndexOf('/') + 1);
		store = Path.of(System.getenv().getOrDefault("KJG_WORK", "/tmp/kjg"), "face-engine.txt");
		if (Files.exists(store)) {
			for (String line : Files.readAllLines(store)) {
				String[] f = line.split("\t");
				if (f.length == 4) {
					faces.put(Integer.valueOf(f[0]), new String[] { f[1], f[2], f[3] });
				}
				lastId = Math.max(lastId, Integer.parseInt(f[f.length == 4 ? 0 : 1]));
			}
		}
		HttpServer engineServer = HttpServer.create(new InetSocketAddress(engine.getHost(), engine.getPort()), 0);
		engineServer.createContext(base, FaceServer::handleEngine);
		engineServer.setExecutor(Executors.newCachedThreadPool());
		engineServer.start();
		System.out.println("face engine on " + engine.getHost() + ":" + engine.getPort() + base + "{op}, " + faces.size() + " faces");
		List<String> bound = new ArrayList<>();
		for (String key : List.of("face.server", "face.updServer")) {
			URI uri = URI.create(setting(yml, key));
			if (!bound.contains(uri.getHost() + ":" + uri.getPort())) {
				HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
				server.createContext("/", FaceServer::handle);
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
				bound.add(uri.getHost() + ":" + uri.getPort());
			}
		}
		System.out.println("face server on " + bound);
	}

	static void handleEngine(HttpExchange ex) throws IOException {
		int code = 200;
		String reply;
		try {
			String op = ex.getRequestURI().getPath().substring(base.length());
			Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), UTF_8));
			if (!"POST".equals(ex.getRequestMethod()) || !List.of("register", "upload", "delete").contains(op)) {
				code = 404;
				reply = "{\"status\":404,\"msg\":\"POST " + base + "register, upload or delete\"}";
			} else if (!signed(ex, form)) {
				code = 403;
				reply = "{\"status\":403,\"msg\":\"wrong X-AppId, X-Timestamp or X-Sign\"}";
			} else if ("delete".equals(op)) {
				reply = delete(form.get("faceID"));
			} else if ("register".equals(op) && form.get("uID") == null) {
				code = 400;
				reply = "{\"status\":400,\"msg\":\"uID is missing\"}";
			} else {
				reply = enrol(form.get("uID"), "upload".equals(op) ? id(form.get("faceID")) : null, form.get("url"));
			}
		} catch (Exception e) {
			code = 500;
			reply = status(500, String.valueOf(e));
		}
		System.out.println(ex.getRequestURI() + " -> " + code + " " + reply);
		reply(ex, code, reply);
	}

	/** Checks the app id, the time stamp and the X-Sign the caller computed with the shared secret. */
	static boolean signed(HttpExchange ex, Map<String, String> form) throws Exception {
		String id = ex.getRequestHeaders().getFirst("X-AppId"), ts = ex.getRequestHeaders().getFirst("X-Timestamp");
		String sign = ex.getRequestHeaders().getFirst("X-Sign");
		if (!appId.equals(id) || sign == null || ts == null || !ts.matches("\\d{1,18}")
				|| Math.abs(System.currentTimeMillis() - Long.parseLong(ts)) > 600_000) {
			return false;
		}
		StringBuilder text = new StringBuilder();
		new TreeMap<>(form).forEach((k, v) -> {
			if (!v.trim().isEmpty() && !"sign".equalsIgnoreCase(k)) {
				text.append(k).append('=').append(v).append('&');
			}
		});
		text.append("X-AppId=").append(id).append("&X-Timestamp=").append(ts).append("&secret=").append(secret);
		byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(UTF_8));
		return HexFormat.of().formatHex(md5).equalsIgnoreCase(sign);
	}

	/** Registers (faceId null) or replaces a face from the image at url. */
	static String enrol(String uid, Integer faceId, String url) throws IOException {
		if (faceId != null) {
			synchronized (faces) {
				if (!faces.containsKey(faceId)) {
					return status(8004, "no face " + faceId);
				}
			}
		}
		BufferedImage img = fetch(url);
		if (img == null) {
			return status(8001, "no image at " + url);
		}
		Look look = new Look(img);
		if (look.width == 0) {
			return status(8002, "no face in the image");
		}
		if (!look.passed()) {
			return status(8003, String.format("face not good enough: blur %.2f pose %.2f occ %.2f illum %.2f", look.blur, look.pose, look.occ, look.illum));
		}
		String rect = look.x + "," + look.y + "," + look.width + "," + look.height;
		synchronized (faces) {
			if (faceId == null) {
				faceId = faces.entrySet().stream().filter(e -> e.getValue()[0].equals(uid)).map(Map.Entry::getKey).findFirst().orElseGet(() -> ++lastId);
			} else if (!faces.containsKey(faceId)) {
				return status(8004, "no face " + faceId);
			}
			String user = uid != null ? uid : faces.get(faceId)[0];
			faces.put(faceId, new String[] { user, url, rect });
			save();
			return "{\"status\":0,\"msg\":\"ok\",\"data\":{\"user\":{\"faceID\":" + faceId + ",\"uID\":\"" + user + "\",\"rect\":{\"x\":"
					+ look.x + ",\"y\":" + look.y + ",\"width\":" + look.width + ",\"height\":" + look.height + "}}}}";
		}
	}

	static String delete(String faceId) throws IOException {
		synchronized (faces) {
			if (faces.remove(id(faceId)) == null) {
				return status(8004, "no face " + faceId);
			}
			save();
			return status(0, "ok");
		}
	}

	static Integer id(String s) {
		return s != null && s.matches("\\d{1,9}") ? Integer.valueOf(s) : -1;
	}

	static String status(int status, String msg) {
		return "{\"status\":" + status + ",\"msg\":" + Json.write(msg) + "}";
	}

	/** The image at url, or null when it cannot be fetched or decoded. */
	static BufferedImage fetch(String url) {
		try {
			HttpResponse<byte[]> r = http.send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10)).build(),
					HttpResponse.BodyHandlers.ofByteArray());
			return r.statusCode() == 200 ? ImageIO.read(new ByteArrayInputStream(r.body())) : null;
		} catch (Exception e) {
			return null;
		}
	}

	static void save() throws IOException {
		List<String> lines = new ArrayList<>(List.of("lastId\t" + lastId));
		faces.forEach((id, f) -> lines.add(id + "\t" + String.join("\t", f)));
		Files.createDirectories(store.getParent());
		Files.write(store, lines);
	}

	static void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String reply;
		try {
			String path = ex.getRequestURI().getPath();
			String text = new String(ex.getRequestBody().readAllBytes(), UTF_8);
			Object body = text.isBlank() ? null : Json.parse(text);
			Map<?, ?> in = body instanceof Map ? (Map<?, ?>) body : Map.of();
			if (!"POST".equals(ex.getRequestMethod())) {
				code = 405;
				reply = error(405, "POST only");
			} else if (path.equals(authorizePath)) {
				if (user.equals(in.get("name")) && password.equals(in.get("password"))) {
					String token = HexFormat.of().formatHex(random.generateSeed(16));
					long expiry = System.currentTimeMillis() + 7_200_000;
					tokens.put(token, expiry);
					reply = "{\"code\":0,\"message\":\"ok\",\"result\":{\"token\":\"" + token + "\",\"expiresIn\":7200,\"expireTime\":" + expiry + "}}";
				} else {
					code = 401;
					reply = error(401, "wrong name or password");
				}
			} else if (!path.matches(extractionPath) && !path.matches(qualityPath)) {
				code = 404;
				reply = error(404, "no " + path);
			} else if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
				code = 401;
				reply = error(401, "unknown or expired token");
			} else {
				boolean extraction = path.matches(extractionPath);
				List<?> images = extraction ? List.of(in) : in.get("images") instanceof List ? (List<?>) in.get("images") : List.of();
				StringBuilder result = new StringBuilder();
				for (Object o : images) {
					Map<?, ?> image = o instanceof Map ? (Map<?, ?>) o : Map.of();
					String id = String.valueOf(image.get("imageId"));
					BufferedImage img = decode(image.get("base64Data"));
					if (img == null) {
						throw new IllegalArgumentException("image " + id + ": base64Data is not an image");
					}
					Look look = new Look(img);
					result.append(result.length() > 0 ? "," : "").append("{\"imageId\":").append(Json.write(id)).append(',');
					if (extraction) {
						result.append("\"faces\":[{\"faceRectangle\":").append(rect(look)).append(",\"feature\":").append(feature(img, look));
						result.append(Boolean.TRUE.equals(image.get("quality")) ? ",\"quality\":{" + scores(look) + "}" : "").append("}]}");
					} else {
						result.append(look.width > 0 ? scores(look) + "," : "\"message\":\"no face\",").append("\"faceRectangle\":").append(rect(look)).append('}');
					}
				}
				reply = "{\"code\":0,\"message\":\"ok\",\"result\":[" + result + "]}";
			}
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			code = 400;
			reply = error(400, e instanceof IllegalArgumentException ? e.getMessage() : "bad JSON");
		} catch (Exception e) {
			code = 500;
			reply = error(500, String.valueOf(e));
		}
		System.out.println(ex.getRequestURI() + " -> " + code + " " + (reply.length() > 300 ? reply.substring(0, 300) + "..." : reply));
		reply(ex, code, reply);
	}

	static boolean authorized(String header) {
		if (header == null || !(header.strip() + " ").startsWith("Bearer ")) {
			return false;
		}
		String token = header.strip().substring(6).trim();
		Long expiry = tokens.get(token);
		return token.isEmpty() || "null".equals(token) || expiry != null && expiry > System.currentTimeMillis();
	}

	/** The image in a base64 text (with or without a data: prefix), or null. */
	static BufferedImage decode(Object base64) {
		try {
			String text = String.valueOf(base64).replaceFirst("^data:[^,]*,", "");
			return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text)));
		} catch (Exception e) {
			return null;
		}
	}

	static String rect(Look look) {
		return look.width == 0 ? "{}" : "{\"x\":" + look.x + ",\"y\":" + look.y + ",\"width\":" + look.width + ",\"height\":" + look.height + "}";
	}

	static String scores(Look look) {
		return "\"passed\":" + look.passed() + ",\"blur\":" + look.blur + ",\"pose\":" + look.pose + ",\"occ\":" + look.occ + ",\"illum\":" + look.illum;
	}

	/** The face's grey levels on 8 x 16 cells, less their mean, scaled to length 1. */
	static String feature(BufferedImage img, Look look) {
		if (look.width == 0) {
			return "[]";
		}
		double[] g = Look.grey(img.getSubimage(look.x, look.y, look.width, look.height), 8, 16);
		double mean = 0, norm = 0;
		for (double v : g) {
			mean += v / g.length;
		}
		for (double v : g) {
			norm += (v - mean) * (v - mean);
		}
		StringBuilder s = new StringBuilder("[");
		for (double v : g) {
			s.append(s.length() > 1 ? "," : "").append(norm == 0 ? 0 : Math.round((v - mean) / Math.sqrt(norm) * 1e6) / 1e6);
		}
		return s.append(']').toString();
	}

	static String error(int code, String message) {
		return "{\"code\":" + code + ",\"message\":" + Json.write(message) + "}";
	}

	/**
	 * What the pixels show, on a grid of up to 64 x 64 grey cells: the subject is what differs from the
	 * border's median grey, the head is the top of the subject; scores run from 0 (good) to 1 (bad).
	 */
	static final class Look {
		int x, y, width, height;
		double blur = 1, pose = 1, occ = 1, illum = 1;

		Look(BufferedImage img) {
			int w = img.getWidth(), h = img.getHeight(), n = Math.min(64, Math.min(w, h));
			double[] g = grey(img, n, n);
			List<Double> ring = new ArrayList<>();
			int count = 0;
			int[] cols = new int[n], rows = new int[n];
			for (int j = 0; j < n; j++) {
				for (int i = 0; i < n; i++) {
					if (i < 2 || j < 2 || i >= n - 2 || j >= n - 2) {
						ring.add(g[j * n + i]);
					}
				}
			}
			ring.sort(null);
			double border = ring.get(ring.size() / 2);
			for (int j = 0; j < n; j++) {
				for (int i = 0; i < n; i++) {
					if (Math.abs(g[j * n + i] - border) > 24) {
						cols[i]++;
						rows[j]++;
						count++;
					}
				}
			}
			int x0 = first(cols), x1 = n - 1 - first(reverse(cols)), y0 = first(rows), y1 = n - 1 - first(reverse(rows));
			if (count < n * n / 50 || x0 < 0 || y0 < 0) {
				return;
			}
			double sw = x1 - x0 + 1, fw = sw * 0.6, fh = Math.min(y1 - y0 + 1, fw * 1.25 * w / h), fx = x0 + (sw - fw) / 2;
			x = (int) fx * w / n;
			y = y0 * h / n;
			width = Math.min((int) (fw * w / n), w - x);
			height = Math.min((int) (fh * h / n), h - y);
			if (width < 16 || height < 16) {
				width = 0;
				return;
			}
			// the head on up to 128 cells across: light, dark share, left/right difference, and sharpness
			// (sum of squared steps over sum of steps: the typical grey step at an edge, low when blurred)
			int cw = Math.min(width, 128), ch = cw * height / width;
			double[] f = grey(img.getSubimage(x, y, width, height), cw, ch);
			double sum = 0, dark = 0, asym = 0, steps = 0, squares = 0;
			for (int j = 0; j < ch; j++) {
				for (int i = 0; i < cw; i++) {
					double v = f[j * cw + i], dx = i + 1 < cw ? f[j * cw + i + 1] - v : 0, dy = j + 1 < ch ? f[(j + 1) * cw + i] - v : 0;
					sum += v;
					dark += v < 40 ? 1 : 0;
					asym += Math.abs(v - f[j * cw + cw - 1 - i]);
					steps += Math.abs(dx) + Math.abs(dy);
					squares += dx * dx + dy * dy;
				}
			}
			int c = cw * ch;
			blur = width < 40 ? 1 : clamp(1 - squares / Math.max(1, steps) / 16);
			pose = clamp(asym / c / 40);
			occ = clamp(dark / c);
			illum = clamp(Math.abs(sum / c - 128) / 128);
		}

		boolean passed() {
			return blur < 0.5 && pose < 0.5 && occ < 0.5 && illum < 0.5;
		}

		static double clamp(double v) {
			return Math.round(Math.max(0, Math.min(1, v)) * 1000) / 1000.0;
		}

		static int first(int[] counts) {
			for (int i = 0; i < counts.length; i++) {
				if (counts[i] >= 3) {
					return i;
				}
			}
			return -1;
		}

		static int[] reverse(int[] a) {
			int[] r = new int[a.length];
			for (int i = 0; i < a.length; i++) {
				r[i] = a[a.length - 1 - i];
			}
			return r;
		}

		/** Mean grey (0..255) of each of cw x ch cells covering the image. */
		static double[] grey(BufferedImage img, int cw, int ch) {
			int w = img.getWidth(), h = img.getHeight();
			int[] px = img.getRGB(0, 0, w, h, null, 0, w);
			double[] g = new double[cw * ch];
			int[] k = new int[cw * ch];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int p = px[y * w + x], cell = (y * ch / h) * cw + x * cw / w;
					g[cell] += 0.299 * (p >> 16 & 255) + 0.587 * (p >> 8 & 255) + 0.114 * (p & 255);
					k[cell]++;
				}
			}
			for (int i = 0; i < g.length; i++) {
				g[i] /= Math.max(1, k[i]);
			}
			return g;
		}
	}
}
