/*
 * Stand-in for the shop's web API, which can't be reached here: a small HTTP server on this
 * machine that answers GET {path}?shop_id=…&module=… the way the app reads it. module=coupon and
 * module=vacancy serve the posts of a data file (read again on every request, so an edit shows on
 * the next download), each value URL-encoded; module=register prints and keeps the shop_id,
 * device_token and device_type it is sent; any other module gets an empty data list. It runs
 * beside the app and is not part of it.
 *
 *   java stubs/shopapi/ShopApiServer.java [port] [path] [data file]
 *
 * The defaults (port 80, /api, stubs/shopapi/posts.txt) match the app's jm_api_domain (127.0.0.1)
 * and jm_api_path strings: the app's Uri.Builder encodes a ':' in the domain, so the API can only
 * be on the default HTTP port, which takes root to bind.
 */
package shopapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ShopApiServer {

	/** The fields of a post, in the order the app reads them. */
	static final String[] FIELDS = { "post_id", "post_title", "post_content", "post_image",
			"post_date", "start", "end" };

	private final HttpServer server;
	private final Path dataFile;
	private final List<Map<String, String>> registrations =
			Collections.synchronizedList(new ArrayList<>());

	private ShopApiServer(int port, String path, Path dataFile) throws IOException {
		this.dataFile = dataFile;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(path, this::handle);
		server.start();
	}

	public static ShopApiServer start(int port, String path, Path dataFile) throws IOException {
		return new ShopApiServer(port, path, dataFile);
	}

	public void stop() {
		server.stop(0);
	}

	/** The query of each module=register call received, oldest first. */
	public List<Map<String, String>> registrations() {
		return new ArrayList<>(registrations);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String module = query.getOrDefault("module", "");
		List<Map<String, String>> posts = new ArrayList<>();
		if (module.equals("register")) {
			registrations.add(query);
			System.out.println("register: shop_id=" + query.get("shop_id") + " device_token="
					+ query.get("device_token") + " device_type=" + query.get("device_type"));
		} else if (module.equals("coupon") || module.equals("vacancy")) {
			posts = readPosts(dataFile, module);
			System.out.println(module + ": " + posts.size() + " posts for shop_id=" + query.get("shop_id"));
		}
		byte[] body = toJson(posts).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new LinkedHashMap<>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return query;
	}

	/**
	 * Reads the posts of one module. The file holds blocks that start with a line "[coupon]" or
	 * "[vacancy]", followed by "field: value" lines; a line that starts with a space or a tab
	 * continues the value above it on a new line, and lines that start with '#' are comments.
	 */
	static List<Map<String, String>> readPosts(Path file, String module) throws IOException {
		List<Map<String, String>> posts = new ArrayList<>();
		Map<String, String> post = null;
		String field = null;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.isBlank()) {
				continue;
			}
			if (line.startsWith("[") && line.trim().endsWith("]")) {
				post = null;
				field = null;
				if (line.trim().equals("[" + module + "]")) {
					post = new LinkedHashMap<>();
					posts.add(post);
				}
			} else if (line.startsWith(" ") || line.startsWith("\t")) {
				if (post != null && field != null) {
					post.put(field, post.get(field) + "\n" + line.strip());
				}
			} else if (post != null && line.indexOf(':') > 0) {
				field = line.substring(0, line.indexOf(':')).trim();
				post.put(field, line.substring(line.indexOf(':') + 1).strip());
			}
		}
		return posts;
	}

	/** {"response":{"data":[…]}}; URL-encoded values need no JSON escaping. */
	static String toJson(List<Map<String, String>> posts) {
		StringBuilder json = new StringBuilder("{\"response\":{\"data\":[");
		for (int i = 0; i < posts.size(); i++) {
			json.append(i == 0 ? "{" : ",{");
			for (int f = 0; f < FIELDS.length; f++) {
				String value = URLEncoder.encode(posts.get(i).getOrDefault(FIELDS[f], ""), StandardCharsets.UTF_8);
				json.append(f == 0 ? "" : ",").append('"').append(FIELDS[f]).append("\":\"").append(value).append('"');
			}
			json.append('}');
		}
		return json.append("]}}").toString();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		String path = args.length > 1 ? args[1] : "/api";
		Path file = Paths.get(args.length > 2 ? args[2] : "stubs/shopapi/posts.txt");
		start(port, path, file);
		System.out.println("Shop API replacement on port " + port + ", path " + path + ", posts from " + file);
	}
}
