// Stand-in for the Withings web API the app calls (com.valtazo.withings.Withings): OAuth 1.0a HMAC-SHA1 tokens and the
// activity, body and sleep calls, answered from readings held per user (a JSON file and POST /stub/readings). See README.
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.function.Predicate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class WithingsServer {

	static String consumerKey, consumerSecret;
	/** Request token -> {secret, oauth_callback, userid once the user has authorized it}. */
	static final Map<String, String[]> requestTokens = new HashMap<>();
	/** Access token -> {secret, userid}. */
	static final Map<String, String[]> accessTokens = new HashMap<>();
	/** Userid -> list name (activities, measuregrps, sleep, sleepsummary) -> readings in date order. */
	static final Map<String, Map<String, List<JsonObject>>> users = new HashMap<>();
	/** Date field each list is ordered and filtered by. */
	static final Map<String, String> DATE = Map.of("activities", "date", "measuregrps", "date", "sleep", "startdate", "sleepsummary", "startdate");
	/** The user who signs in on the authorize page: the one whose readings came last. */
	static String currentUser = "1";

	public static void main(String[] args) throws Exception {
		consumerKey = args[1];
		consumerSecret = args[2];
		if (args.length > 3)
			addReadings(Files.readString(Path.of(args[3])));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", WithingsServer::handle);
		server.start();
	}

	/** One readings object {"userid", "activities", "measuregrps", "sleep", "sleepsummary"} or an array of them. */
	static void addReadings(String json) {
		JsonElement root = JsonParser.parseString(json);
		for (JsonElement e : root.isJsonArray() ? root.getAsJsonArray() : List.of(root)) {
			JsonObject o = e.getAsJsonObject();
			currentUser = o.has("userid") ? o.get("userid").getAsString() : currentUser;
			Map<String, List<JsonObject>> user = users.computeIfAbsent(currentUser, k -> new HashMap<>());
			DATE.forEach((list, field) -> {
				List<JsonObject> held = user.computeIfAbsent(list, k -> new ArrayList<>());
				for (JsonElement r : o.has(list) ? o.getAsJsonArray(list) : new JsonArray()) {
					// A day's activity totals replace the ones given before for that day.
					if (list.equals("activities"))
						held.removeIf(a -> a.get("date").equals(r.getAsJsonObject().get("date")));
					held.add(r.getAsJsonObject());
				}
				held.sort(Comparator.comparing((JsonObject r) -> r.get(field).getAsString().length()).thenComparing(r -> r.get(field).getAsString()));
			});
		}
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/stub/readings")) {
				addReadings(new String(ex.getRequestBody().readAllBytes(), UTF_8));
				reply(ex, 200, "{\"status\":0}");
				return;
			}
			Map<String, String> q = new HashMap<>();
			String query = ex.getRequestURI().getRawQuery();
			for (String p : query == null ? new String[0] : query.split("&"))
				q.put(URLDecoder.decode(p.replaceAll("=.*", ""), UTF_8), URLDecoder.decode(p.replaceAll("^[^=]*=?", ""), UTF_8));
			String token = q.getOrDefault("oauth_token", "");
			String[] request = requestTokens.get(token), access = accessTokens.get(token);
			// The token secret that signs each call; null when the call names no token of the right kind.
			String tokenSecret = switch (path) {
				case "/account/request_token" -> "";
				case "/account/authorize" -> request == null ? null : request[0];
				case "/account/access_token" -> request == null || request[2] == null ? null : request[0];
				default -> access == null ? null : access[0];
			};
			if (tokenSecret == null || !consumerKey.equals(q.get("oauth_consumer_key")) || !signature(ex, q, tokenSecret).equals(q.get("oauth_signature"))) {
				reply(ex, 200, status(342, "The signature (using Oauth) is invalid"));
				return;
			}
			switch (path) {
				case "/account/request_token":
					String secret = UUID.randomUUID().toString();
					token = UUID.randomUUID().toString();
					requestTokens.put(token, new String[] {secret, q.get("oauth_callback"), null});
					reply(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret);
					return;
				case "/account/authorize":
					request[2] = currentUser;
					ex.getResponseHeaders().set("Location", request[1] + (request[1].contains("?") ? "&" : "?") + "userid=" + enc(currentUser) + "&oauth_token=" + enc(token));
					reply(ex, 302, "");
					return;
				case "/account/access_token":
					requestTokens.remove(token);
					secret = UUID.randomUUID().toString();
					token = UUID.randomUUID().toString();
					accessTokens.put(token, new String[] {secret, request[2]});
					reply(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&userid=" + request[2] + "&deviceid=0");
					return;
			}
			if (!access[1].equals(q.get("userid"))) {
				reply(ex, 200, status(250, "The provided userid and/or Oauth credentials do not match"));
				return;
			}
			Map<String, List<JsonObject>> user = users.getOrDefault(access[1], Map.of());
			long start = Long.parseLong(q.getOrDefault("startdate", "0")), end = Long.parseLong(q.getOrDefault("enddate", "" + Long.MAX_VALUE));
			JsonObject body = new JsonObject();
			switch (path + "?" + q.get("action")) {
				case "/v2/measure?getactivity":
					// yyyy-MM-dd dates compare as text.
					body.add("activities", select(user, "activities", a -> a.get("date").getAsString().compareTo(q.get("startdateymd")) >= 0
							&& a.get("date").getAsString().compareTo(q.get("enddateymd")) <= 0));
					break;
				case "/measure?getmeas":
					body.addProperty("updatetime", System.currentTimeMillis() / 1000);
					body.add("measuregrps", select(user, "measuregrps", g -> g.get("date").getAsLong() >= start && g.get("date").getAsLong() <= end));
					break;
				case "/v2/sleep?get":
				case "/v2/sleep?getsummary":
					// A night is returned when it overlaps the window asked.
					body.add("series", select(user, q.get("action").equals("get") ? "sleep" : "sleepsummary",
							s -> s.get("enddate").getAsLong() >= start && s.get("startdate").getAsLong() <= end));
					break;
				default:
					reply(ex, 200, status(2554, "Unknown action"));
					return;
			}
			body.addProperty("more", false);
			JsonObject answer = new JsonObject();
			answer.addProperty("status", 0);
			answer.add("body", body);
			reply(ex, 200, answer.toString());
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 200, status(2555, "An unknown error occurred"));
		}
	}

	static JsonArray select(Map<String, List<JsonObject>> user, String list, Predicate<JsonObject> wanted) {
		JsonArray out = new JsonArray();
		user.getOrDefault(list, List.of()).stream().filter(wanted).forEach(out::add);
		return out;
	}

	/** OAuth 1.0a HMAC-SHA1 over the method, the URL the client asked for and its sorted, encoded parameters. */
	static String signature(HttpExchange ex, Map<String, String> q, String tokenSecret) throws Exception {
		List<String[]> params = new ArrayList<>();
		q.forEach((n, v) -> {
			if (!n.equals("oauth_signature"))
				params.add(new String[] {enc(n), enc(v)});
		});
		params.sort(Comparator.comparing((String[] p) -> p[0]).thenComparing(p -> p[1]));
		StringJoiner joined = new StringJoiner("&");
		params.forEach(p -> joined.add(p[0] + "=" + p[1]));
		String url = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath();
		String base = ex.getRequestMethod() + "&" + enc(url) + "&" + enc(joined.toString());
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((enc(consumerSecret) + "&" + enc(tokenSecret)).getBytes(UTF_8), "HmacSHA1"));
		return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(UTF_8)));
	}

	/** RFC 3986 percent-encoding, as OAuth 1.0a asks. */
	static String enc(String s) {
		return URLEncoder.encode(s, UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	static String status(int status, String error) {
		return "{\"status\":" + status + ",\"error\":\"" + error + "\"}";
	}

	static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
