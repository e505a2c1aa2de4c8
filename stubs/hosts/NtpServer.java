// Stand-in for the NTP server (ntpServer.address = 127.0.0.1, UDP port 123, the port commons-net's NTPUDPClient uses).
// Answers NTP v1-v4 client requests (mode 3) with this machine's own clock (System.currentTimeMillis), never any other
// time: stratum 1, reference "LOCL", originate = the client's transmit time, receive and transmit = this clock.
// Needs root for port 123. Run: java stubs/hosts/NtpServer.java
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class NtpServer {
	static final int PORT = 123;
	static final long SECONDS_1900_TO_1970 = 2208988800L;

	public static void main(String[] args) throws Exception {
		try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", PORT))) {
			System.out.println("NTP server on udp://127.0.0.1:" + PORT);
			byte[] in = new byte[512];
			while (true) {
				DatagramPacket request = new DatagramPacket(in, in.length);
				socket.receive(request);
				long received = System.currentTimeMillis();
				int version = in[0] >> 3 & 7, mode = in[0] & 7;
				if (request.getLength() < 48 || mode != 3 || version < 1 || version > 4) continue;
				ByteBuffer out = ByteBuffer.allocate(48);
				out.put((byte) (version << 3 | 4)); // leap indicator 0, the client's version, mode 4 (server)
				out.put((byte) 1);                   // stratum 1: a primary reference
				out.put(in[2]);                      // poll interval as asked
				out.put((byte) -10);                 // precision about 1 ms (2^-10 s)
				out.putInt(0);                       // root delay
				out.putInt(0);                       // root dispersion
				out.put("LOCL".getBytes(StandardCharsets.US_ASCII));
				out.putLong(ntp(received));          // reference timestamp: the clock was last read now
				out.put(in, 40, 8);                  // originate timestamp = the client's transmit timestamp
				out.putLong(ntp(received));          // receive timestamp
				out.putLong(ntp(System.currentTimeMillis())); // transmit timestamp
				socket.send(new DatagramPacket(out.array(), 48, request.getSocketAddress()));
			}
		}
	}

	/** NTP 64-bit timestamp (seconds since 1900 . fraction of 2^32) of a Unix time in milliseconds. */
	static long ntp(long millis) {
		long seconds = Math.floorDiv(millis, 1000L) + SECONDS_1900_TO_1970;
		long fraction = Math.floorMod(millis, 1000L) * 0x100000000L / 1000L;
		return seconds << 32 | fraction;
	}
}
