package backend;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's backend (UrlFinals.URL_HEADER): an HTTP server on this machine that answers
 * every call of the client, with its state in memory (Store). Sessions go by the cookie NSID.
 * Replies carry the envelope {code, message, time, data}; code 0 is success.
 */
public class Backend {

	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

	private final Store store = new Store();
	private final Map<String, Store.Call> routes = new HashMap<>();
	private final HttpServer server;

	/** Starts the stand-in on the port given as the first argument. */
	public static void main(String[] args) throws IOException {
		System.out.println("Backend stand-in on http://127.0.0.1:" + start(Integer.parseInt(args[0])).port());
	}

	/** Starts a stand-in with empty state on port of the loopback address, or on a free port for 0. */
	public static Backend start(int port) throws IOException {
		return new Backend(port);
	}

	private Backend(int port) throws IOException {
		route("GET /login/membership", store::preLogin);
		route("GET /register/membership", store::preLogin);
		route("POST /login/membership", store::login);
		route("POST /register/membership", store::register);
		route("POST /login/check", store::check);
		route("POST /logout/app", store::logout);
		route("POST /membership/self/update", store::updateProfile);
		route("POST /membership/self/avatar", store::avatar);
		route("GET /login/employee/guang", store::selfProfile);
		route("POST /membership/other/info", store::otherProfile);
		route("POST /membership/black/add", store::block);
		route("POST /membership/black/delete", store::unblock);
		route("POST /membership/black/list", store::blockList);
		route("POST /media/image-save/save", store::saveImage);
		route("POST /article/article-save/create", store::createNote);
		route("POST /article/article-save/update", store::updateNote);
		route("POST /article/article-save/delete", store::deleteNote);
		route("GET /article/article-save/list", store::selfNotes);
		route("GET /client/article-save/list", store::notes);
		route("POST /article/article-save-like/like", store::like);
		route("POST /article/article-save-like/cancel", store::unlike);
		route("GET /article/article-save-like/list", store::likedNotes);
		route("POST /article/article-save-comment/comment", store::comment);
		route("POST /article/article-save-comment/delete", store::deleteComment);
		route("GET /client/article-save-comment/list", store::comments);
		route("GET /membership/self/message", store::messages);
		route("POST /statis/mobile/install", store.report("install"));
		route("POST /statis/mobile/register", store.report("activation"));
		route("POST /statis/debug/save", store.report("bug"));
		route("POST /statis/read/articleSave", store::read);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	private void route(String key, Store.Call call) {
		routes.put(key, call);
	}

	/** Requests are read on their own threads; the Store is used by one at a time. */
	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Store.Call call = routes.get(ex.getRequestMethod() + " " + path);
			if (call == null) {
				Store.Raw raw;
				synchronized (store) {
					raw = ex.getRequestMethod().equals("GET") ? store.file(path) : null;
				}
				if (raw == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, raw.type, raw.body);
				return;
			}
			Store.Req req = new Store.Req();
			parse(ex.getRequestURI().getRawQuery(), req.p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				files(body, type.substring(type.indexOf("boundary=") + 9), req.files);
			else
				parse(new String(body, StandardCharsets.UTF_8), req.p);
			Map<String, Object> reply = new LinkedHashMap<>();
			byte[] json;
			synchronized (store) {
				req.session = store.session(cookie(ex.getRequestHeaders().getFirst("Cookie")));
				try {
					Object data = call.run(req);
					reply.put("code", 0);
					reply.put("message", "ok");
					if (data != null)
						reply.put("data", data);
				} catch (Store.Fail fail) {
					reply.put("code", fail.code);
					reply.put("message", fail.getMessage());
				}
				reply.put("time", Store.now());
				json = store.toJson(reply).getBytes(StandardCharsets.UTF_8);
			}
			if (req.session != null)
				ex.getResponseHeaders().add("Set-Cookie", "NSID=" + req.session.id + "; Path=/");
			send(ex, 200, Store.JSON, json);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static void parse(String encoded, Map<String, String> into) {
		if (encoded == null)
			return;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** The file parts of a multipart body, by their field names. */
	private static void files(byte[] body, String boundary, Map<String, byte[]> into) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = PART_NAME.matcher(part);
			if (head >= 0 && name.find() && name.start() < head && part.endsWith("\r\n"))
				into.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	private static String cookie(String header) {
		if (header != null) {
			for (String pair : header.split(";")) {
				if (pair.trim().startsWith("NSID="))
					return pair.trim().substring(5);
			}
		}
		return null;
	}
}
