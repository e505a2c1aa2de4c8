// Stand-in for the outside image server (faceFile.imgServer.url, used when faceFile.storageType is 2):
// a stand-in written from this project's callers (ImageUtil.uploadImg, and the face engine that fetches the
// images back), not the real product.
//
// Run: java -cp /tmp/kjg/hostlib stubs/hosts/ImageServer.java [application.yml]   (default src/main/resources/application.yml,
// from which it reads faceFile.imgServer.url for host and port).
//   POST /upload, the image bytes as body -> {"ret":true,"info":{"md5":"<md5 of the bytes>","size":n,
//                                            "width":w,"height":h,"format":"jpeg"}}; stored as
//                                            $KJG_WORK/img-server/<md5> (default /tmp/kjg)
//                                            not an image: {"ret":false,"info":{"error":".."}}
//   GET /<md5>?p=0                        -> the stored bytes as they came (p is accepted and not used),
//                                            HTTP 404 for an unknown name
// Uses stubs/hosts/lib (extends HostLib: setting); stubs/services.sh puts it on the class path.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ImageServer extends HostLib {
	static Path dir;

	public static void main(String[] args) throws Exception {
		String yml = Files.readString(Path.of(args.length > 0 ? args[0] : "src/main/resources/application.yml"));
		URI uri = URI.create(setting(yml, "faceFile.imgServer.url"));
		dir = Files.createDirectories(Path.of(System.getenv().getOrDefault("KJG_WORK", "/tmp/kjg"), "img-server"));
		HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", ImageServer::handle);
		server.start();
		System.out.println("image server on " + uri.getHost() + ":" + uri.getPort() + ", files in " + dir);
	}

	static void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(1);
		int code = 200;
		String type = "application/json;charset=UTF-8";
		byte[] out;
		try {
			if ("POST".equals(ex.getRequestMethod()) && "upload".equals(name)) {
				byte[] in = ex.getRequestBody().readAllBytes();
				String reply;
				try (ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(in))) {
					Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
					if (!readers.hasNext()) {
						reply = "{\"ret\":false,\"info\":{\"error\":\"not an image (" + in.length + " bytes)\"}}";
					} else {
						ImageReader reader = readers.next();
						reader.setInput(stream);
						String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(in));
						reply = "{\"ret\":true,\"info\":{\"md5\":\"" + md5 + "\",\"size\":" + in.length + ",\"width\":" + reader.getWidth(0)
								+ ",\"height\":" + reader.getHeight(0) + ",\"format\":\"" + reader.getFormatName().toLowerCase() + "\"}}";
						reader.dispose();
						Files.write(dir.resolve(md5), in);
					}
				} catch (IOException e) {
					reply = "{\"ret\":false,\"info\":{\"error\":\"unreadable image\"}}";
				}
				out = reply.getBytes(UTF_8);
			} else if ("GET".equals(ex.getRequestMethod()) && name.matches("[0-9a-f]{32}") && Files.exists(dir.resolve(name))) {
				out = Files.readAllBytes(dir.resolve(name));
				type = "image/" + format(out);
			} else {
				code = 404;
				out = ("{\"ret\":false,\"info\":{\"error\":\"no " + name.replaceAll("[^\\w.-]", "_") + "\"}}").getBytes(UTF_8);
			}
		} catch (Exception e) {
			code = 500;
			out = ("{\"ret\":false,\"info\":{\"error\":\"" + e.getClass().getSimpleName() + "\"}}").getBytes(UTF_8);
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code + " " + (type.startsWith("image") ? type : new String(out, UTF_8)));
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** The image format's name (jpeg, png, ...) of stored bytes. */
	static String format(byte[] bytes) throws IOException {
		try (ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
			return readers.hasNext() ? readers.next().getFormatName().toLowerCase() : "jpeg";
		}
	}
}
