package com.talletia.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in server for every host the app names (stubs/hosts maps them to 127.0.0.1): http on
 * 127.0.0.1:80 and https on 127.0.0.1:443 with the self-signed key in stubs/server.p12. Requests
 * are routed by host and path prefix to the routes each area registers (class
 * com.talletia.stubserver.&lt;Area&gt;Routes with a static register(StubServer)). Started in-process by
 * the tests and the start.
 */
public final class StubServer {
	public static final String[] AREAS = {"MainRoutes", "OnlineRoutes", "ChatRoutes", "AfterSaleRoutes",
			"IdentifyRoutes", "UserRoutes", "FeedbackRoutes"};
	public static final String KEY_PASSWORD = "stubpass";
	/** The loopback address served; stubs/hosts (or the file -Djdk.net.hosts.file names) points there. */
	public static final String ADDRESS = System.getProperty("stub.ip", "127.0.0.1");

	public interface Route {
		Response handle(Request request) throws Exception;
	}

	private static StubServer instance;
	private final Map<String, Map<String, Route>> routes = new LinkedHashMap<>();
	private final List<String> log = new ArrayList<>();

	/** Starts the server once per process and returns it. */
	public static synchronized StubServer start() {
		if (instance == null) {
			StubServer server = new StubServer();
			try {
				server.listen();
			} catch (Exception e) {
				throw new IllegalStateException("stand-in server failed to start", e);
			}
			for (String area : AREAS) {
				try {
					Class.forName("com.talletia.stubserver." + area).getMethod("register", StubServer.class)
							.invoke(null, server);
				} catch (ClassNotFoundException e) {
					// that area has no routes yet
				} catch (Exception e) {
					throw new IllegalStateException("routes of " + area, e);
				}
			}
			instance = server;
		}
		return instance;
	}

	/** A file under stubs/data. */
	public static File data(String name) {
		return new File(new File(System.getProperty("user.dir"), "stubs/data"), name);
	}

	public synchronized void register(String host, String pathPrefix, Route route) {
		routes.computeIfAbsent(host, h -> new LinkedHashMap<>()).put(pathPrefix, route);
	}

	/** "METHOD host path" of each request served, oldest first. */
	public synchronized List<String> requests() {
		return new ArrayList<>(log);
	}

	private void listen() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 50);
		http.createContext("/", this::dispatch);
		http.setExecutor(Executors.newCachedThreadPool(daemon()));
		http.start();

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(System.getProperty("user.dir"), "stubs/server.p12"))) {
			ks.load(in, KEY_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEY_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", this::dispatch);
		https.setExecutor(Executors.newCachedThreadPool(daemon()));
		https.start();
	}

	private static java.util.concurrent.ThreadFactory daemon() {
		return r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		};
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		Response response;
		try {
			Request request = new Request(exchange);
			Route route = find(request.host, request.path);
			synchronized (this) {
				log.add(request.method + " " + request.host + " " + request.path);
			}
			response = route == null ? Response.status(404, "no route") : route.handle(request);
		} catch (Exception e) {
			response = Response.status(500, String.valueOf(e));
		}
		for (Map.Entry<String, String> h : response.headers.entrySet()) {
			exchange.getResponseHeaders().add(h.getKey(), h.getValue());
		}
		exchange.getResponseHeaders().set("Content-Type", response.contentType);
		exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(response.body);
		}
	}

	private synchronized Route find(String host, String path) {
		Map<String, Route> byPath = routes.get(host);
		if (byPath == null) {
			return null;
		}
		Route best = null;
		int bestLength = -1;
		for (Map.Entry<String, Route> e : byPath.entrySet()) {
			if (path.startsWith(e.getKey()) && e.getKey().length() > bestLength) {
				best = e.getValue();
				bestLength = e.getKey().length();
			}
		}
		return best;
	}

	/** One request: method, host, path, query and form parameters, headers, body and whether it came over TLS. */
	public static final class Request {
		public final boolean secure;
		public final String method;
		public final String host;
		public final String path;
		public final Map<String, String> query;
		public final Map<String, String> form;
		public final byte[] body;
		public final com.sun.net.httpserver.Headers headers;

		Request(HttpExchange exchange) throws IOException {
			secure = exchange instanceof com.sun.net.httpserver.HttpsExchange;
			method = exchange.getRequestMethod();
			headers = exchange.getRequestHeaders();
			String h = headers.getFirst("Host");
			host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
			path = exchange.getRequestURI().getRawPath();
			query = parse(exchange.getRequestURI().getRawQuery());
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				in.transferTo(buf);
			}
			body = buf.toByteArray();
			String type = headers.getFirst("Content-Type");
			form = type != null && type.startsWith("multipart/") ? new LinkedHashMap<>() : parse(text());
		}

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		/** A query or form parameter, or null. */
		public String param(String name) {
			String v = query.get(name);
			return v != null ? v : form.get(name);
		}

		public String header(String name) {
			return headers.getFirst(name);
		}

		public static Map<String, String> parse(String s) {
			Map<String, String> map = new LinkedHashMap<>();
			if (s == null || s.isEmpty()) {
				return map;
			}
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
				} catch (IllegalArgumentException | IOException e) {
					map.put(k, v);
				}
			}
			return map;
		}
	}

	/** One answer: status, content type, headers and body. */
	public static final class Response {
		public final int status;
		public final String contentType;
		public final byte[] body;
		public final Map<String, String> headers = new LinkedHashMap<>();

		public Response(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Response json(String json) {
			return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}

		public static Response text(String text) {
			return new Response(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public static Response status(int status, String text) {
			return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public Response header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}
}
