/*
 * Serves the API over HTTP from one parsed data object and a set of session ids shared by all
 * requests. Each request's query and form-body parameters are merged, the body winning on equal
 * names, and the path's last segment picks the handler. Replies carry their own status in the JSON
 * body under HTTP 200. Only /files/ requests without a session, unknown endpoints and unknown
 * files get a bare 401 or 404. Most lists come back as JSON objects keyed by id, or by title for
 * courses and videos, so a repeated key keeps only the last item.
 */
package com.tortator.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the resource center's web API (.../api/v1.1/...), which cannot be reached from here.
 * It runs on 127.0.0.1 on the JDK's HTTP server and answers from api-data.json: login checks the
 * users and sets a session cookie, logout ends the session it names (or none) and answers 200, and
 * every other endpoint answers 401 without that session.
 * Document files under /files/ are served with bytes made from their document's record.
 */
public class ApiServer {

	private final JsonObject mData;
	private final Set<String> mSessions = new HashSet<String>();
	private final HttpServer mServer;

	public ApiServer(JsonObject data, int port) throws IOException {
		mData = data;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/**
	 * Reads api-data.json from the classpath.
	 */
	public static JsonObject loadData() {
		return JsonParser.parseReader(new InputStreamReader(ApiServer.class.getResourceAsStream("/api-data.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/**
	 * The base URL to give the app as the api.host setting.
	 */
	public String getHost() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ApiServer server = new ApiServer(loadData(), args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("API stand-in on " + server.getHost());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String endpoint = path.substring(path.lastIndexOf('/') + 1);
		JsonObject reply = new JsonObject();
		if (path.startsWith("/api/") && endpoint.equals("login")) {
			reply = login(exchange, params);
		} else if (path.startsWith("/api/") && endpoint.equals("logout")) {
			mSessions.remove(session(exchange));
			reply.addProperty("status", "200");
		} else if (!mSessions.contains(session(exchange))) {
			if (path.startsWith("/files/")) {
				exchange.sendResponseHeaders(401, -1);
				exchange.close();
				return;
			}
			reply.addProperty("status", "401");
			reply.addProperty("error", "Your session has expired. Please log in again.");
		} else if (path.startsWith("/files/")) {
			sendFile(exchange, path);
			return;
		} else {
			reply.addProperty("status", "200");
			switch (endpoint) {
			case "document-types":
				reply.add("document-types", keyed(mData.getAsJsonArray("document-types"), "id"));
				break;
			case "products":
				reply.add("products", keyed(mData.getAsJsonArray("products"), "id"));
				break;
			case "documents":
				reply.add("documents", keyed(documents(params), "id"));
				break;
			case "courses":
				if (params.containsKey("category-id")) {
					reply.add("courses", keyed(where(mData.getAsJsonArray("courses"), "category-id", params.get("category-id")), "title"));
				} else {
					reply.add("course-categories", keyed(mData.getAsJsonArray("course-categories"), "id"));
				}
				break;
			case "videos":
				JsonArray videos = mData.getAsJsonArray("videos");
				if (params.containsKey("playlist")) {
					reply.add("videos", keyed(where(videos, "playlist", params.get("playlist")), "title"));
				} else {
					JsonArray playlists = new JsonArray();
					for (JsonElement video : videos) {
						if (!playlists.contains(video.getAsJsonObject().get("playlist"))) {
							playlists.add(video.getAsJsonObject().get("playlist"));
						}
					}
					reply.add("playlists", playlists);
				}
				break;
			default:
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		}
		send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject login(HttpExchange exchange, Map<String, String> params) {
		JsonObject reply = new JsonObject();
		for (JsonElement user : mData.getAsJsonArray("users")) {
			JsonObject u = user.getAsJsonObject();
			if (u.get("username").getAsString().equals(params.get("username"))
					&& u.get("password").getAsString().equals(params.get("password"))) {
				String session = UUID.randomUUID().toString();
				mSessions.add(session);
				exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
				reply.addProperty("status", "200");
				return reply;
			}
		}
		reply.addProperty("status", "401");
		reply.addProperty("error", "Invalid username or password.");
		return reply;
	}

	/**
	 * Active documents by type-id, product-id or description (contains, ignoring case); the newest
	 * N by recent=1&limit=N; any one document, current or not, by document-id.
	 */
	private JsonArray documents(Map<String, String> params) {
		JsonArray all = mData.getAsJsonArray("documents");
		if (params.containsKey("document-id")) {
			return where(all, "id", params.get("document-id"));
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement element : where(all, "status", "Active")) {
			JsonObject document = element.getAsJsonObject();
			String description = params.get("description");
			if (matches(document, params, "type-id") && matches(document, params, "product-id")
					&& (description == null || document.get("description").getAsString().toLowerCase().contains(description.toLowerCase()))) {
				found.add(document);
			}
		}
		if (params.containsKey("recent")) {
			found.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
			found = found.subList(0, Math.min(found.size(), Integer.parseInt(params.getOrDefault("limit", "15"))));
		}
		JsonArray result = new JsonArray();
		found.forEach(result::add);
		return result;
	}

	private static boolean matches(JsonObject item, Map<String, String> params, String field) {
		return !params.containsKey(field) || item.get(field).getAsString().equals(params.get(field));
	}

	private static JsonArray where(JsonArray items, String field, String value) {
		JsonArray result = new JsonArray();
		for (JsonElement item : items) {
			if (item.getAsJsonObject().get(field).getAsString().equals(value)) {
				result.add(item);
			}
		}
		return result;
	}

	private static JsonObject keyed(JsonArray items, String key) {
		JsonObject result = new JsonObject();
		for (JsonElement item : items) {
			result.add(item.getAsJsonObject().get(key).getAsString(), item);
		}
		return result;
	}

	private void sendFile(HttpExchange exchange, String path) throws IOException {
		for (JsonElement element : mData.getAsJsonArray("documents")) {
			JsonObject document = element.getAsJsonObject();
			String noteUrl = document.has("note") ? document.getAsJsonObject("note").get("url").getAsString() : "";
			if (document.get("url").getAsString().endsWith(path) || noteUrl.endsWith(path)) {
				String content = document.get("description").getAsString() + " " + document.get("version").getAsString()
						+ (noteUrl.endsWith(path) ? " release notes" : "") + "\n";
				send(exchange, 200, "application/octet-stream", content.getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		exchange.sendResponseHeaders(404, -1);
		exchange.close();
	}

	private static String session(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";\\s*")) {
				if (cookie.startsWith("session=")) {
					return cookie.substring("session=".length());
				}
			}
		}
		return null;
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				String[] parts = pair.split("=", 2);
				params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
						parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
