// Stands in for an HCP (Hitachi Content Platform) object store namespace, for tests and the example:
// the REST interface under /rest on 127.0.0.1, keeping objects as files in a folder.
package hcpstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/**
 * GET gives an object's bytes or a directory listing; PUT stores an object (409 if it exists);
 * POST ?retention= sets an object's retention; DELETE removes an object (403 while its retention is
 * not "0") or an empty directory. Every request must carry "Authorization: HCP base64(user):md5hex(password)".
 */
public class HCPServerStub {
	private final HttpServer server;
	private final Path root;
	private final String authorization;
	/**
	 * Retention is kept only in memory and only for objects whose retention was set through this
	 * stub, so it is lost when the stub stops, and files put into the folder by other means count
	 * as retention "0"; HCP stores retention with the object itself.
	 */
	private final Map<Path, String> retention = new ConcurrentHashMap<>();

	/** Starts serving the folder on 127.0.0.1:port (0 picks a free port) for the given user. */
	public HCPServerStub(int port, File folder, String userName, String password) throws IOException {
		root = folder.toPath().toAbsolutePath().normalize();
		Files.createDirectories(root);
		try {
			authorization = "HCP " + Base64.getEncoder().encodeToString(userName.getBytes(StandardCharsets.UTF_8)) + ":"
					+ HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "hcp-stub");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			if (!authorization.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				send(ex, 403, "Authentication failed");
				return;
			}
			String path = ex.getRequestURI().getPath();
			Path target = root.resolve(path.replaceFirst("^/rest/*", "")).normalize();
			if (!(path.equals("/rest") || path.startsWith("/rest/")) || !target.startsWith(root)) {
				send(ex, 404, "Not found");
				return;
			}
			String ret = query(ex).get("retention");
			switch (ex.getRequestMethod()) {
			case "GET":
				if (Files.isDirectory(target))
					reply(ex, 200, "application/xml", listing(path, target));
				else if (Files.isRegularFile(target))
					reply(ex, 200, "application/octet-stream", Files.readAllBytes(target));
				else
					send(ex, 404, "Object not found");
				break;
			case "PUT":
				if (Files.exists(target)) {
					send(ex, 409, "Object already exists");
					return;
				}
				Files.createDirectories(target.getParent());
				try {
					Files.copy(ex.getRequestBody(), target);
				} catch (IOException e) {
					Files.deleteIfExists(target);
					throw e;
				}
				if (ret != null)
					retention.put(target, ret);
				send(ex, 201, null);
				break;
			case "POST":
				if (!Files.isRegularFile(target))
					send(ex, 404, "Object not found");
				else if (ret == null)
					send(ex, 400, "No metadata to change");
				else {
					retention.put(target, ret);
					send(ex, 200, null);
				}
				break;
			// Deletion here is blocked by any retention text other than "0", even a date already
			// in the past; HCP reads the retention value and allows deletion once the retention
			// period has ended.
			case "DELETE":
				if (!Files.exists(target))
					send(ex, 404, "Object not found");
				else if (!"0".equals(retention.getOrDefault(target, "0")))
					send(ex, 403, "Object is under retention " + retention.get(target));
				else if (target.equals(root))
					send(ex, 403, "The namespace root cannot be deleted");
				else {
					try {
						Files.delete(target);
						retention.remove(target);
						send(ex, 200, null);
					} catch (DirectoryNotEmptyException e) {
						send(ex, 409, "Directory is not empty");
					}
				}
				break;
			default:
				send(ex, 405, "Method not supported");
			}
		} catch (IOException | RuntimeException e) {
			send(ex, 500, String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** HCP's XML listing of a directory: one entry per subdirectory and object. */
	private byte[] listing(String path, Path dir) throws IOException {
		String dirPath = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<directory path=\"")
				.append(xmlEscape(dirPath)).append("\" utf8Path=\"").append(xmlEscape(dirPath)).append("\">\n");
		try (Stream<Path> entries = Files.list(dir).sorted()) {
			for (Path p : (Iterable<Path>) entries::iterator) {
				String name = p.getFileName().toString();
				boolean isDir = Files.isDirectory(p);
				xml.append("  <entry urlName=\"").append(xmlEscape(URLEncoder.encode(name, StandardCharsets.UTF_8)))
						.append("\" utf8Name=\"").append(xmlEscape(name)).append("\" type=\"").append(isDir ? "directory" : "object");
				if (!isDir)
					xml.append("\" size=\"").append(Files.size(p)).append("\" retention=\"").append(xmlEscape(retention.getOrDefault(p, "0")));
				xml.append("\"/>\n");
			}
		}
		return xml.append("</directory>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String xmlEscape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> params = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			for (String pair : q.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return params;
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Answers without a body; an error text goes in HCP's X-HCP-ErrorMessage header. */
	private static void send(HttpExchange ex, int status, String error) throws IOException {
		ex.getRequestBody().transferTo(OutputStream.nullOutputStream());
		if (error != null)
			ex.getResponseHeaders().set("X-HCP-ErrorMessage", error);
		ex.sendResponseHeaders(status, -1);
	}
}
