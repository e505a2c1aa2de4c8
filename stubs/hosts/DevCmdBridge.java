// Stand-in for the device command bridge (mqtt.httpServer + mqtt.devCmdPath = http://127.0.0.1:18087/api/dev/cmd).
// POST /api/dev/cmd with {"devId":"<pad>","cmdinfo":{...}} (DeviceController remoteHanle/remoteConfig) publishes the
// cmdinfo object, as JSON, to the topic leface/cmd/<devId> on the MQTT broker at 127.0.0.1:1883 (MQTT 3.1.1, QoS 1,
// written by hand over a socket) and answers {"status":0,"errMsg":""} once the broker acknowledged it, else a
// non-zero status with the reason. The code names no command topic; leface/cmd/<devId> follows the one topic it does
// name (leface/syncuser/dev_id) and falls under the app's own subscription leface/#.
// GET /api/dev/cmd[?devId=] lists the commands relayed since start. Run: java -cp /tmp/kjg/hostlib stubs/hosts/DevCmdBridge.java
// Uses stubs/hosts/lib (extends HostLib: query, reply, Json); stubs/services.sh puts it on the class path.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

public class DevCmdBridge extends HostLib {
	static final String BROKER_HOST = "127.0.0.1";
	static final int BROKER_PORT = 1883, PORT = 18087;
	static final List<Map<String, Object>> SENT = Collections.synchronizedList(new ArrayList<>());
	static final AtomicInteger SEQ = new AtomicInteger();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/api/dev/cmd", DevCmdBridge::handle);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		System.out.println("device command bridge on http://127.0.0.1:" + PORT + "/api/dev/cmd -> mqtt://" + BROKER_HOST + ":" + BROKER_PORT);
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			if ("GET".equals(ex.getRequestMethod())) {
				String devId = query(ex.getRequestURI().getRawQuery()).get("devId");
				List<Map<String, Object>> out = new ArrayList<>();
				synchronized (SENT) { for (Map<String, Object> m : SENT) if (devId == null || devId.equals(m.get("devId"))) out.add(m); }
				reply(ex, 200, Json.write(out));
				return;
			}
			if (!"POST".equals(ex.getRequestMethod())) { reply(ex, 405, result(405, "method not allowed")); return; }
			Object body;
			try { body = Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)); }
			catch (RuntimeException e) { reply(ex, 400, result(1, "body is not JSON: " + e.getMessage())); return; }
			Map<?, ?> req = body instanceof Map ? (Map<?, ?>) body : Map.of();
			Object devId = req.get("devId"), cmdinfo = req.get("cmdinfo");
			if (!(devId instanceof String) || ((String) devId).isEmpty() || ((String) devId).matches(".*[+#/\\u0000].*")) {
				reply(ex, 400, result(1, "devId missing or not a valid topic level")); return;
			}
			if (!(cmdinfo instanceof Map) || !(((Map<?, ?>) cmdinfo).get("cmd") instanceof String)) {
				reply(ex, 400, result(1, "cmdinfo object with cmd missing")); return;
			}
			String topic = "leface/cmd/" + devId, payload = Json.write(cmdinfo);
			int status = 0;
			String err = "";
			try { publish(topic, payload.getBytes(StandardCharsets.UTF_8)); }
			catch (IOException e) { status = 2; err = "publish to broker failed: " + e.getMessage(); }
			Map<String, Object> kept = new LinkedHashMap<>();
			kept.put("time", System.currentTimeMillis());
			kept.put("devId", devId);
			kept.put("topic", topic);
			kept.put("cmdinfo", cmdinfo);
			kept.put("status", status);
			SENT.add(kept);
			System.out.println(topic + " " + payload + " -> " + status + " " + err);
			reply(ex, 200, result(status, err));
		} catch (Exception e) {
			reply(ex, 500, result(3, String.valueOf(e)));
		}
	}

	/** Connects, publishes at QoS 1, waits for PUBACK and disconnects; any failure is an IOException. */
	static void publish(String topic, byte[] payload) throws IOException {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(BROKER_HOST, BROKER_PORT), 3000);
			s.setSoTimeout(5000);
			OutputStream out = s.getOutputStream();
			DataInputStream in = new DataInputStream(s.getInputStream());
			ByteArrayOutputStream v = new ByteArrayOutputStream();
			utf(v, "MQTT");
			v.write(4);                  // protocol level 3.1.1
			v.write(0x02);               // clean session, no will, no credentials
			v.write(0); v.write(30);     // keep alive 30 s
			utf(v, "kjg-devcmd-bridge-" + ProcessHandle.current().pid() + "-" + SEQ.incrementAndGet());
			packet(out, 0x10, v.toByteArray());
			int[] ack = readPacket(in);
			if (ack[0] != 0x20 || ack[2] != 0) throw new IOException("broker refused the connection (CONNACK code " + ack[2] + ")");
			int id = SEQ.incrementAndGet() & 0x7fff | 1;
			v.reset();
			utf(v, topic);
			v.write(id >> 8); v.write(id & 0xff);
			v.write(payload);
			packet(out, 0x32, v.toByteArray()); // PUBLISH, QoS 1
			ack = readPacket(in);
			if (ack[0] != 0x40 || (ack[1] << 8 | ack[2]) != id) throw new IOException("no PUBACK for the command");
			packet(out, 0xE0, new byte[0]); // DISCONNECT
		}
	}

	static void utf(ByteArrayOutputStream b, String s) {
		byte[] d = s.getBytes(StandardCharsets.UTF_8);
		b.write(d.length >> 8); b.write(d.length & 0xff); b.writeBytes(d);
	}

	static void packet(OutputStream out, int type, byte[] body) throws IOException {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		p.write(type);
		int n = body.length;
		do { int d = n % 128; n /= 128; p.write(n > 0 ? d | 0x80 : d); } while (n > 0);
		p.writeBytes(body);
		out.write(p.toByteArray());
		out.flush();
	}

	/** Reads one packet; returns its type byte followed by the first two body bytes (0 if absent). */
	static int[] readPacket(DataInputStream in) throws IOException {
		int type = in.readUnsignedByte(), len = 0, mul = 1, d;
		do { d = in.readUnsignedByte(); len += (d & 0x7f) * mul; mul *= 128; } while ((d & 0x80) != 0);
		byte[] body = new byte[len];
		in.readFully(body);
		return new int[] {type, len > 0 ? body[0] & 0xff : 0, len > 1 ? body[1] & 0xff : 0};
	}

	static String result(int status, String errMsg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", status);
		m.put("errMsg", errMsg);
		return Json.write(m);
	}
}
