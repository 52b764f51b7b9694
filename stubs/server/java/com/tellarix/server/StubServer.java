package com.tellarix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's server (HttpUtils.mainUrl): a small HTTP server on 127.0.0.1 holding its
 * data in memory (see Store, seeded from stubserver/seed.txt). API calls are form (or multipart)
 * POSTs to "module/api/action/" and get the reply envelope {"status":0|-1,"msg":..,"data":..};
 * everything else is a GET of a stored file, with Range/206.
 *
 * <pre>
 * StubServer server = StubServer.start();          // free port
 * System.setProperty("xueba.server", server.root());
 * ... server.questions, server.notifications ...   // what it holds
 * server.stop();
 * </pre>
 */
public class StubServer extends Store {

	/** What a route's data is when it fails: the type the caller expects. */
	enum Kind {
		OBJECT, LIST, STRING
	}

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	static final class Route {
		final Kind kind;
		final Handler handler;

		Route(Kind kind, Handler handler) {
			this.kind = kind;
			this.handler = handler;
		}
	}

	/** A failure shown to the user: status -1 with this message. */
	public static class ApiError extends Exception {
		private static final long serialVersionUID = 1L;

		public ApiError(String msg) {
			super(msg);
		}
	}

	/** A success with its own message. */
	static final class Reply {
		final Object data;
		final String msg;

		Reply(Object data, String msg) {
			this.data = data;
			this.msg = msg;
		}
	}

	/** One API request: query and form fields together, the uploaded file, and the caller. */
	public final class Req {
		public final Map<String, String> params = new HashMap<String, String>();
		public byte[] file;
		public String fileName = "";
		/** The caller: the user whose uid and salt came as ver_id/ver_salt, else null. */
		public User actor;

		public String str(String name) {
			String v = params.get(name);
			return v == null || v.equals("null") ? "" : v;
		}

		public long num(String name) {
			try {
				return (long) Double.parseDouble(str(name).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public int i(String name) {
			return (int) num(name);
		}

		public double dbl(String name, double dflt) {
			try {
				return Double.parseDouble(str(name).trim());
			} catch (NumberFormatException e) {
				return dflt;
			}
		}

		public boolean has(String name) {
			return params.containsKey(name);
		}

		/** The caller, who must be logged in. */
		public User me() throws ApiError {
			if (actor == null)
				throw new ApiError(params.containsKey("ver_id") && num("ver_id") > 0 ? "登录已失效,请重新登录" : "请先登录");
			return actor;
		}

		/** The caller, or for uploads (which carry no salt) the user named by the query's uid. */
		public User uploader() throws ApiError {
			if (actor != null)
				return actor;
			User u = user(num("uid"));
			if (u == null)
				throw new ApiError("请先登录");
			return u;
		}

		/** A required text field. */
		public String need(String name, String msg) throws ApiError {
			String v = str(name).trim();
			if (v.length() == 0)
				throw new ApiError(msg);
			return v;
		}
	}

	final Map<String, Route> routes = new HashMap<String, Route>();
	/** Every API call in the order it came, as "path status", e.g. "account/api/login/ 0". */
	public final List<String> calls = new CopyOnWriteArrayList<String>();
	private HttpServer http;
	private ExecutorService pool;

	// ---------------------------------------------------------------- lifecycle

	public static StubServer start() {
		return start(0);
	}

	/** Starts on 127.0.0.1:port (0 = any free port) with the seed data loaded. */
	public static StubServer start(int port) {
		StubServer s = new StubServer();
		try {
			Seed.load(s, "stubserver/seed.txt");
			s.listen(port);
		} catch (IOException e) {
			throw new IllegalStateException("stub server failed to start: " + e, e);
		}
		return s;
	}

	protected StubServer() {
		AccountApi.register(this);
		QuestionApi.register(this);
		GroupApi.register(this);
		ServiceApi.register(this);
	}

	void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::exchange);
		http.start();
	}

	/** The value for the system property xueba.server, e.g. "http://127.0.0.1:40123/". */
	public String root() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		if (http != null)
			http.stop(0);
		if (pool != null)
			pool.shutdownNow();
	}

	/** Runs it standalone: java com.tellarix.server.StubServer [port]. */
	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server at " + s.root());
	}

	/**
	 * What the site's staff do with a teacher application: approve it (the user becomes
	 * verified "teacher", or "university" for a student tutor, and is listed) or refuse it.
	 */
	public synchronized void review(long uid, boolean approve, String result) {
		Teacher t = teachers.get(uid);
		User u = user(uid);
		if (t == null || u == null)
			throw new IllegalArgumentException("no application of user " + uid);
		t.is_verify = approve ? 1 : -1;
		t.result = result == null ? "" : result;
		if (approve)
			u.verified = t.id_sort == 1 ? "university" : "teacher";
	}

	void route(String path, Kind kind, Handler h) {
		routes.put(path, new Route(kind, h));
	}

	// ---------------------------------------------------------------- HTTP

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			while (path.startsWith("/"))
				path = path.substring(1);
			Route route = routes.get(path.endsWith("/") ? path : path + "/");
			if (route != null)
				api(ex, route);
			else if (ex.getRequestMethod().equals("GET") || ex.getRequestMethod().equals("HEAD"))
				serveFile(ex, path);
			else
				notFound(ex);
		} catch (Throwable t) {
			t.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, Route route) throws IOException {
		Req r = new Req();
		parseForm(ex.getRequestURI().getRawQuery(), r.params);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/"))
			parseMultipart(body, type, r);
		else
			parseForm(new String(body, StandardCharsets.ISO_8859_1), r.params);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		synchronized (this) {
			User u = user(r.num("ver_id"));
			if (u != null && u.salt.length() > 0 && u.salt.equals(r.str("ver_salt")))
				r.actor = u;
			try {
				Object data = route.handler.handle(r);
				String msg = "成功";
				if (data instanceof Reply) {
					msg = ((Reply) data).msg;
					data = ((Reply) data).data;
				}
				reply.put("status", 0);
				reply.put("msg", msg);
				reply.put("data", data == null ? empty(route.kind) : data);
			} catch (Exception e) {
				if (!(e instanceof ApiError))
					e.printStackTrace();
				reply.put("status", -1);
				reply.put("msg", e instanceof ApiError ? e.getMessage() : "服务器错误");
				reply.put("data", empty(route.kind));
			}
		}
		calls.add(ex.getRequestURI().getPath().substring(1) + " " + reply.get("status"));
		send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
	}

	static Object empty(Kind kind) {
		switch (kind) {
		case LIST:
			return new java.util.ArrayList<Object>();
		case STRING:
			return "";
		default:
			return new LinkedHashMap<String, Object>();
		}
	}

	/** GET of a stored file. A Range "bytes=a-" or "bytes=a-b" gets 206 (or 416 past the end). */
	private void serveFile(HttpExchange ex, String rawPath) throws IOException {
		String path = URLDecoder.decode(rawPath, "UTF-8");
		StoredFile f = files.get(path);
		if (f == null) {
			notFound(ex);
			return;
		}
		int len = f.data.length;
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
		if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
			send(ex, 200, f.type, f.data);
			return;
		}
		long from, to;
		if (m.group(1).isEmpty()) { // suffix: the last n bytes
			from = Math.max(0, len - Long.parseLong(m.group(2)));
			to = len - 1;
		} else {
			from = Long.parseLong(m.group(1));
			to = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(m.group(2)));
		}
		if (from >= len || from > to) { // an HTML error page, as a web server sends: the app then drops its partial file
			ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
			send(ex, 416, "text/html; charset=utf-8", page("416 Requested Range Not Satisfiable"));
			return;
		}
		byte[] part = new byte[(int) (to - from + 1)];
		System.arraycopy(f.data, (int) from, part, 0, part.length);
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		send(ex, 206, f.type, part);
	}

	/** Errors come as HTML pages, as from a web server; the app's downloads take an HTML reply as an error. */
	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/html; charset=utf-8", page("404 Not Found"));
	}

	private static byte[] page(String title) {
		return ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		if (head) {
			ex.getResponseHeaders().set("Content-Length", "" + body.length);
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	/** a=b&c=d with %XX as UTF-8 and + as space (what URLEncoder writes). */
	static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) throws UnsupportedEncodingException {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) { // a stray '%'
			return s;
		}
	}

	/**
	 * multipart/form-data as Http.postFile sends it: a preamble CRLF, then parts. The part named
	 * qqfile becomes the upload; other parts become fields.
	 */
	static void parseMultipart(byte[] body, String type, Req r) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!bm.find())
			return;
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break; // closing delimiter
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int next = indexOf(body, ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
			int end = next < 0 ? body.length : next;
			byte[] content = new byte[Math.max(0, end - headEnd - 4)];
			System.arraycopy(body, headEnd + 4, content, 0, content.length);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (file.find()) {
				r.file = content;
				String fn = file.group(1).replace('\\', '/');
				r.fileName = fn.substring(fn.lastIndexOf('/') + 1);
			} else if (name.find()) {
				r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
			pos = next < 0 ? -1 : next + 2;
		}
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
