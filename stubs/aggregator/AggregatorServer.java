// Stand-in for the app's aggregator REST back end (outside code that can't be had): a small HTTP/1.1 server on a plain
// ServerSocket that keeps users, events, accounts, goals, reminders and conditions in memory and answers the
// hypermedia protocol UserManager and ConditionManager speak. Run it with the gson jar on the class path:
//   java -cp gson-2.11.0.jar stubs/aggregator/AggregatorServer.java <port> [stubs/aggregator/conditions.json]
// The entry point (AG_ENTRY_POINT) is then http://127.0.0.1:<port>/ .

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class AggregatorServer {
	static final String ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	static final long TOKEN_LIFE_MILLIS = 60 * 60 * 1000;
	static final String FORM = "application/x-www-form-urlencoded", JSON = "application/json";
	static final String[] CONDITION_LISTS = {"goals", "reminders", "symptoms", "workouts", "educationals"};

	static class UserRecord {
		long id;
		String password;
		JsonObject user, accounts;
	}

	record Token(UserRecord user, long expires) {}

	static class HttpError extends Exception {
		final int status;

		HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	static String base;
	static long lastId;
	static final Map<String, UserRecord> usersByMail = new HashMap<>();
	static final Map<String, Token> tokens = new HashMap<>();
	static final JsonArray conditions = new JsonArray();
	/** Every stored list by its path, e.g. /users/3/goals or /conditions/1/symptoms. */
	static final Map<String, JsonArray> lists = new HashMap<>();

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		base = "http://127.0.0.1:" + port;
		if (args.length > 1)
			for (JsonElement c : JsonParser.parseString(Files.readString(Path.of(args[1]))).getAsJsonObject().getAsJsonArray("conditions"))
				addCondition(c.getAsJsonObject());
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("aggregator stand-in: entry point " + base + "/");
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	/** Reads one request, answers it and closes the connection. */
	static void serve(Socket socket) {
		try (socket) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String[] requestLine = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				int colon = h.indexOf(':');
				headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
			}
			String body = new String(in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))), StandardCharsets.UTF_8);
			Map<String, String> replyHeaders = new LinkedHashMap<>();
			int status = 200;
			String text;
			try {
				synchronized (AggregatorServer.class) {
					text = handle(requestLine[0], URI.create(requestLine[1]).getPath(), headers.get("authorized-by"), body, replyHeaders);
				}
			} catch (HttpError e) {
				status = e.status;
				text = e.getMessage();
			} catch (RuntimeException e) {
				status = 400;
				text = "bad request: " + e;
			}
			if (status != 200)
				replyHeaders.clear();
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n");
			head.append("Content-Type: ").append(status == 200 ? JSON : "text/plain").append("; charset=utf-8\r\n");
			head.append("Content-Length: ").append(bytes.length).append("\r\nConnection: close\r\n");
			// Written by hand so the names keep exactly this case (the app looks up "Authorized-By" and "Expires").
			replyHeaders.forEach((name, value) -> head.append(name).append(": ").append(value).append("\r\n"));
			OutputStream out = socket.getOutputStream();
			out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			out.write(bytes);
			out.flush();
		} catch (Exception e) {
			System.err.println("aggregator stand-in: " + e);
		}
	}

	static String readLine(InputStream in) throws Exception {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read())
			if (b != '\r')
				line.write(b);
		return line.toString(StandardCharsets.UTF_8);
	}

	static String handle(String method, String path, String token, String body, Map<String, String> replyHeaders) throws HttpError {
		String[] p = path.replaceAll("/+$", "").split("/");
		if (p.length == 1) {
			only(method, "GET");
			return links(link("LOGIN", "POST", "/login", FORM), link("REGISTER", "POST", "/register", FORM),
					link("CONDITIONS", "GET", "/conditions", JSON)).toString();
		}
		if (p.length == 2 && (p[1].equals("login") || p[1].equals("register"))) {
			only(method, "POST");
			return login(p[1].equals("register"), body, replyHeaders).toString();
		}
		if (p[1].equals("users") && p.length > 2) {
			UserRecord u = auth(token);
			if (u.id != Long.parseLong(p[2]))
				throw new HttpError(403, "this token is not for user " + p[2]);
			String self = "/users/" + u.id;
			if (p.length == 3) {
				if (method.equals("PUT")) {
					u.user = object(body);
					u.user.remove("hypermedia");
				} else
					only(method, "GET");
				return user(u).toString();
			}
			if (p.length == 4 && p[3].equals("accounts")) {
				if (method.equals("PUT")) {
					u.accounts = object(body);
					u.accounts.remove("hypermedia");
				} else
					only(method, "GET");
				JsonObject accounts = u.accounts.deepCopy();
				accounts.add("hypermedia", links(link("UPDATE", "PUT", self + "/accounts", JSON)));
				return accounts.toString();
			}
			if (p.length == 5 && p[3].equals("events") && p[4].equals("query")) {
				only(method, "POST");
				return query(self + "/events", object(body)).toString();
			}
			if (p[3].equals("events") || p[3].equals("goals") || p[3].equals("reminders"))
				return list(method, p, body, true);
		}
		if (p[1].equals("conditions")) {
			if (p.length == 2) {
				if (method.equals("POST")) {
					auth(token);
					return condition(addCondition(object(body))).toString();
				}
				only(method, "GET");
				JsonArray all = new JsonArray();
				for (JsonElement c : conditions)
					all.add(condition(c.getAsJsonObject()));
				JsonObject answer = new JsonObject();
				answer.add("conditions", all);
				answer.add("hypermedia", links(link("ADD", "POST", "/conditions", JSON)));
				return answer.toString();
			}
			JsonObject c = find(conditions, Long.parseLong(p[2]));
			if (p.length == 3) {
				only(method, "GET");
				return condition(c).toString();
			}
			for (String name : CONDITION_LISTS)
				if (p[3].equals(name)) {
					// The app sends a token only when it adds a goal to a condition or deletes an item.
					if (method.equals("DELETE") || method.equals("POST") && p.length == 4 && name.equals("goals"))
						auth(token);
					return list(method, p, body, false);
				}
		}
		throw new HttpError(404, "no resource at " + path);
	}

	/** Registers (refusing a taken e-mail) or logs in; either way hands out a new token. */
	static JsonObject login(boolean register, String form, Map<String, String> replyHeaders) throws HttpError {
		Map<String, String> fields = new HashMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String mail = fields.get("username"), password = fields.get("password");
		if (mail == null || mail.isEmpty() || password == null || password.isEmpty())
			throw new HttpError(400, "username and password are required");
		UserRecord u = usersByMail.get(mail);
		if (register) {
			if (u != null)
				throw new HttpError(409, "e-mail already registered");
			u = new UserRecord();
			u.id = ++lastId;
			u.password = password;
			u.user = new JsonObject();
			u.user.add("personalData", new JsonObject());
			u.user.getAsJsonObject("personalData").addProperty("userName", mail);
			u.accounts = JsonParser.parseString("{\"accounts\":{\"secret\":[]}}").getAsJsonObject();
			usersByMail.put(mail, u);
		} else if (u == null || !u.password.equals(password))
			throw new HttpError(401, "wrong e-mail or password");
		String token = UUID.randomUUID().toString();
		long expires = System.currentTimeMillis() + TOKEN_LIFE_MILLIS;
		tokens.put(token, new Token(u, expires));
		SimpleDateFormat iso = new SimpleDateFormat(ISO_8601, Locale.ROOT);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		replyHeaders.put("Authorized-By", token);
		replyHeaders.put("Expires", iso.format(new Date(expires)));
		return user(u);
	}

	static UserRecord auth(String token) throws HttpError {
		Token t = token == null ? null : tokens.get(token);
		if (t == null || t.expires() < System.currentTimeMillis())
			throw new HttpError(401, "a valid Authorized-By token is required");
		return t.user();
	}

	static JsonObject user(UserRecord u) {
		JsonObject user = u.user.deepCopy();
		String self = "/users/" + u.id;
		user.addProperty("id", u.id);
		user.add("hypermedia", links(link("SELF", "GET", self, JSON), link("UPDATE", "PUT", self, JSON),
				link("EVENTS", "GET", self + "/events", JSON), link("EVENTS_QUERY", "POST", self + "/events/query", JSON),
				link("ADD_EVENTS", "POST", self + "/events", JSON), link("ACCOUNTS", "GET", self + "/accounts", JSON),
				link("GOALS", "GET", self + "/goals", JSON), link("ADD_GOALS", "POST", self + "/goals", JSON),
				link("REMINDERS", "GET", self + "/reminders", JSON), link("ADD_REMINDERS", "POST", self + "/reminders", JSON)));
		return user;
	}

	static JsonObject addCondition(JsonObject c) throws HttpError {
		if (!c.has("value"))
			throw new HttpError(400, "a condition needs a value");
		c.remove("hypermedia");
		c.addProperty("id", ++lastId);
		conditions.add(c);
		return c;
	}

	static JsonObject condition(JsonObject c) {
		JsonObject condition = c.deepCopy();
		JsonArray links = new JsonArray();
		String self = "/conditions/" + c.get("id").getAsLong();
		for (String name : CONDITION_LISTS) {
			links.add(link("ADD_" + name.toUpperCase(Locale.ROOT), "POST", self + "/" + name, JSON));
			links.add(link(name.toUpperCase(Locale.ROOT), "GET", self + "/" + name, JSON));
		}
		JsonObject hypermedia = new JsonObject();
		hypermedia.add("links", links);
		condition.add("hypermedia", hypermedia);
		return condition;
	}

	/**
	 * A stored list at p[0..3]: GET lists it, POST adds to it (a {"name":[...]} wrapper when wrapped, else one item),
	 * and GET, PUT or DELETE at p[4] works on one item. Every item gets an id when it is added.
	 */
	static String list(String method, String[] p, String body, boolean wrapped) throws HttpError {
		String path = String.join("/", p[0], p[1], p[2], p[3]), name = p[3];
		JsonArray items = lists.computeIfAbsent(path, k -> new JsonArray());
		if (p.length == 4) {
			if (method.equals("GET"))
				return wrap(name, items, path).toString();
			only(method, "POST");
			JsonObject sent = object(body);
			JsonArray added = new JsonArray();
			if (wrapped)
				added = sent.getAsJsonArray(name);
			else
				added.add(sent);
			for (JsonElement e : added) {
				e.getAsJsonObject().remove("hypermedia");
				e.getAsJsonObject().addProperty("id", ++lastId);
				items.add(e);
			}
			return wrap(name, added, path).toString();
		}
		if (p.length != 5)
			throw new HttpError(404, "no resource at " + String.join("/", p));
		long id = Long.parseLong(p[4]);
		JsonObject item = find(items, id);
		if (method.equals("PUT")) {
			JsonObject sent = object(body);
			sent.remove("hypermedia");
			sent.addProperty("id", id);
			items.set(items.asList().indexOf(item), sent);
			item = sent;
		} else if (method.equals("DELETE"))
			items.remove(item);
		else
			only(method, "GET");
		return withLinks(item, path).toString();
	}

	/** The stored events whose type and label equal the example's non-null ones and that overlap its time span. */
	static JsonObject query(String path, JsonObject example) throws HttpError {
		Long from = time(example, "startTime"), to = time(example, "endTime");
		JsonArray hits = new JsonArray();
		for (JsonElement e : lists.computeIfAbsent(path, k -> new JsonArray())) {
			JsonObject event = e.getAsJsonObject();
			if (example.has("type") && !example.get("type").equals(event.get("type"))
					|| example.has("label") && !example.get("label").equals(event.get("label")))
				continue;
			if (from != null || to != null) {
				Long start = time(event, "startTime"), end = time(event, "endTime");
				if (start == null)
					continue;
				if (end == null)
					end = start;
				if (to != null && start > to || from != null && end < from)
					continue;
			}
			hits.add(event);
		}
		return wrap("events", hits, path);
	}

	static Long time(JsonObject o, String key) throws HttpError {
		if (!o.has(key))
			return null;
		try {
			return new SimpleDateFormat(ISO_8601, Locale.ROOT).parse(o.get(key).getAsString()).getTime();
		} catch (ParseException e) {
			throw new HttpError(400, key + " is not in the form " + ISO_8601);
		}
	}

	static JsonObject wrap(String name, JsonArray items, String path) {
		JsonArray withLinks = new JsonArray();
		for (JsonElement e : items)
			withLinks.add(withLinks(e.getAsJsonObject(), path));
		JsonObject answer = new JsonObject();
		answer.add(name, withLinks);
		answer.add("hypermedia", links(link("SELF", "GET", path, JSON)));
		return answer;
	}

	static JsonObject withLinks(JsonObject item, String path) {
		JsonObject copy = item.deepCopy();
		String self = path + "/" + item.get("id").getAsLong();
		copy.add("hypermedia", links(link("SELF", "GET", self, JSON), link("UPDATE", "PUT", self, JSON),
				link("DELETE", "DELETE", self, JSON)));
		return copy;
	}

	static JsonObject find(JsonArray items, long id) throws HttpError {
		for (JsonElement e : items)
			if (e.getAsJsonObject().get("id").getAsLong() == id)
				return e.getAsJsonObject();
		throw new HttpError(404, "no item with id " + id);
	}

	static JsonObject object(String body) {
		return JsonParser.parseString(body).getAsJsonObject();
	}

	static void only(String method, String allowed) throws HttpError {
		if (!method.equals(allowed))
			throw new HttpError(405, method + " is not allowed here");
	}

	static JsonObject link(String rel, String method, String path, String resourceType) {
		JsonObject link = new JsonObject();
		link.addProperty("href", base + path);
		link.addProperty("rel", rel);
		link.addProperty("method", method);
		link.addProperty("resourceType", resourceType);
		return link;
	}

	static JsonObject links(JsonObject... links) {
		JsonArray all = new JsonArray();
		for (JsonObject l : links)
			all.add(l);
		JsonObject hypermedia = new JsonObject();
		hypermedia.add("links", all);
		return hypermedia;
	}
}
