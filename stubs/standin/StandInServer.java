/**
 * Stand-in for the SDK's own server (cfg.ads.mirivan.cc / .net) and for the HTTP APIs of
 * the ad networks it calls (AdChina, Adfonic, the axdxwxo and AnMob APIs). Listens on
 * 127.0.0.1:80; the JVM reaches it under the real host names through
 * -Djdk.net.hosts.file=stubs/hosts. Answers come only from files under the data directory
 * (system property "standin.data", default "stubs/data"); every request is recorded.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

public final class StandInServer {

	/** One request as it reached the server. */
	public static final class Received {
		public final String method;
		/** From the Host header, without port, lower case. */
		public final String host;
		/** Decoded path. */
		public final String path;
		/** Raw query string, "" if none. */
		public final String query;
		/** Raw body as UTF-8, "" if none. */
		public final String body;

		Received(String method, String host, String path, String query, String body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		@Override
		public String toString() {
			return method + " " + host + path + (query.isEmpty() ? "" : "?" + query)
					+ (body.isEmpty() ? "" : " body=" + body);
		}
	}

	public static final int PORT = 80;

	private static final String SDK_HOST_CC = "cfg.ads.mirivan.cc";
	private static final String SDK_HOST_NET = "cfg.ads.mirivan.net";
	private static final String ADCHINA_HOST = "amob.acs86.com";
	private static final String ADFONIC_HOST = "api.adfonic.example";
	private static final String AXDXWXO_HOST = "api.axdxwxo.example";
	private static final String ANMOB_HOST = "api.anmob.example";

	private static final String JSON = "application/json";
	private static final String TEXT = "text/plain; charset=utf-8";
	private static final String HTML = "text/html; charset=utf-8";
	private static final String XML = "text/xml";
	private static final String APK = "application/vnd.android.package-archive";

	private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9_.-]+");

	private static final List<Received> sReceived = new ArrayList<Received>();

	private static HttpServer sServer;

	private static File sDataDir;

	private StandInServer() {
	}

	/** Starts the server once per JVM; later calls do nothing. */
	public static synchronized void start() {
		if (sServer != null) {
			return;
		}
		sDataDir = new File(System.getProperty("standin.data", "stubs/data")).getAbsoluteFile();
		final HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server cannot listen on 127.0.0.1:" + PORT, e);
		}
		ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "standin-http");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		// The dispatcher thread inherits daemon status from the thread that starts the server,
		// so starting it from a daemon thread keeps it from holding the JVM open.
		Thread starter = new Thread(new Runnable() {
			@Override
			public void run() {
				server.start();
			}
		}, "standin-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		sServer = server;
		System.out.println("[standin] listening on 127.0.0.1:" + PORT + ", data " + sDataDir);
	}

	/** Starts the server and blocks, for running it alone. */
	public static void main(String[] args) throws InterruptedException {
		start();
		Object forever = new Object();
		synchronized (forever) {
			while (true) {
				forever.wait();
			}
		}
	}

	/** A copy of everything received so far, oldest first. */
	public static List<Received> received() {
		synchronized (sReceived) {
			return new ArrayList<Received>(sReceived);
		}
	}

	/** The requests received so far whose path equals the given one. */
	public static List<Received> received(String path) {
		List<Received> result = new ArrayList<Received>();
		for (Received r : received()) {
			if (r.path.equals(path)) {
				result.add(r);
			}
		}
		return result;
	}

	/** Forgets everything received so far. */
	public static void reset() {
		synchronized (sReceived) {
			sReceived.clear();
		}
	}

	private static void serve(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
			URI uri = exchange.getRequestURI();
			String path = uri.getPath() == null ? "" : uri.getPath();
			String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
			String host = hostOf(exchange.getRequestHeaders().getFirst("Host"));
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);

			Received received = new Received(method, host, path, query, body);
			synchronized (sReceived) {
				sReceived.add(received);
			}
			System.out.println("[standin] " + method + " " + host + path + (query.isEmpty() ? "" : "?" + query)
					+ (body.isEmpty() ? "" : " (" + body.length() + " chars body)"));

			route(exchange, method, host, path, parseQuery(query));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, TEXT, "stand-in error".getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static void route(HttpExchange exchange, String method, String host, String path,
			Map<String, String> params) throws IOException {
		if (SDK_HOST_CC.equals(host) || SDK_HOST_NET.equals(host)) {
			routeSdk(exchange, method, path, params);
		} else if (ADCHINA_HOST.equals(host) && path.equals("/a.htm") && isGet(method)) {
			String sp = params.get("sp");
			String key = sp == null ? null : sp.split(",", -1)[0];
			sendFile(exchange, XML, dataFile("net/21", key, ".xml"), null);
		} else if (ADFONIC_HOST.equals(host) && path.startsWith("/ad/") && isGet(method)) {
			String key = path.substring("/ad/".length());
			sendFile(exchange, HTML, dataFile("net/70", key, ".html"), null);
		} else if (AXDXWXO_HOST.equals(host) && path.equals("/ad") && isGet(method)) {
			sendFile(exchange, JSON, dataFile("net/33", params.get("pid"), ".json"), null);
		} else if (AXDXWXO_HOST.equals(host) && path.startsWith("/beacon/")) {
			sendText(exchange, 200, TEXT, "ok");
		} else if (ANMOB_HOST.equals(host) && path.equals("/ad") && isGet(method)) {
			sendFile(exchange, JSON, dataFile("net/39", params.get("appkey"), ".json"), null);
		} else {
			notFound(exchange);
		}
	}

	private static void routeSdk(HttpExchange exchange, String method, String path,
			Map<String, String> params) throws IOException {
		if (path.equals("/config") && isGet(method)) {
			String appId = params.get("appid");
			String adType = params.get("adtype");
			File file = isSafe(appId) && isSafe(adType) ? dataFile("config", appId + "_" + adType, ".json") : null;
			sendFile(exchange, JSON, file, "{\"error\":\"unknown appid\"}");
		} else if ((path.equals("/request") || path.equals("/click") || path.equals("/offline"))
				&& method.equals("POST")) {
			sendText(exchange, 200, TEXT, "ok");
		} else if (path.equals("/custom") && isGet(method)) {
			sendFile(exchange, JSON, dataFile("custom", params.get("key"), ".json"), "{\"error\":\"no ad\"}");
		} else if (path.startsWith("/apk/") && isGet(method)) {
			sendFile(exchange, APK, dataFile("apk", path.substring("/apk/".length()), ""), null);
		} else if (path.startsWith("/creative/") && isGet(method)) {
			String name = path.substring("/creative/".length());
			sendFile(exchange, contentTypeOf(name), dataFile("creative", name, ""), null);
		} else if (path.startsWith("/beacon/")) {
			sendText(exchange, 200, TEXT, "ok");
		} else {
			notFound(exchange);
		}
	}

	private static boolean isGet(String method) {
		return method.equals("GET") || method.equals("HEAD");
	}

	private static boolean isSafe(String name) {
		return name != null && SAFE_NAME.matcher(name).matches() && !name.contains("..");
	}

	/** The data file dir/name+suffix, or null when the name is unsafe or the file is missing. */
	private static File dataFile(String dir, String name, String suffix) {
		if (!isSafe(name)) {
			return null;
		}
		File file = new File(new File(sDataDir, dir), name + suffix);
		return file.isFile() ? file : null;
	}

	private static String contentTypeOf(String name) {
		String lower = name.toLowerCase(Locale.ROOT);
		if (lower.endsWith(".html") || lower.endsWith(".htm")) {
			return HTML;
		} else if (lower.endsWith(".png")) {
			return "image/png";
		} else if (lower.endsWith(".mp4")) {
			return "video/mp4";
		} else if (lower.endsWith(".json")) {
			return JSON;
		}
		return "application/octet-stream";
	}

	private static void sendFile(HttpExchange exchange, String contentType, File file, String missingJson)
			throws IOException {
		if (file == null) {
			if (missingJson != null) {
				sendText(exchange, 404, JSON, missingJson);
			} else {
				notFound(exchange);
			}
			return;
		}
		send(exchange, 200, contentType, Files.readAllBytes(file.toPath()));
	}

	private static void notFound(HttpExchange exchange) throws IOException {
		sendText(exchange, 404, TEXT, "not found");
	}

	private static void sendText(HttpExchange exchange, int code, String contentType, String text)
			throws IOException {
		send(exchange, code, contentType, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String contentType, byte[] data)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		boolean head = exchange.getRequestMethod().equalsIgnoreCase("HEAD");
		if (head) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.flush();
	}

	private static String hostOf(String header) {
		if (header == null) {
			return "";
		}
		String host = header.trim().toLowerCase(Locale.ROOT);
		if (host.startsWith("[")) {
			int end = host.indexOf(']');
			return end > 0 ? host.substring(0, end + 1) : host;
		}
		int colon = host.indexOf(':');
		return colon >= 0 ? host.substring(0, colon) : host;
	}

	/** Decoded query parameters; the first value wins when a name repeats. */
	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (rawQuery == null || rawQuery.isEmpty()) {
			return params;
		}
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq >= 0 ? pair.substring(0, eq) : pair);
			String value = eq >= 0 ? decode(pair.substring(eq + 1)) : "";
			if (!params.containsKey(name)) {
				params.put(name, value);
			}
		}
		return params;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
