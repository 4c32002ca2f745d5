package com.talletia.stubserver;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the statistics server (https://cloud.feedback-service.example/dcs/):
 * "configuration" answers the app's switches from stubs/data/feedback/configuration.properties
 * (the defaults, overridden per device by its android id); "collect" takes one payload (JSON with
 * its appid and type) and keeps it in memory, in the order received.
 */
public final class FeedbackRoutes {
	public static final String HOST = "cloud.feedback-service.example";
	private static final String[] SWITCHES = {"metrics_enabled", "event_enabled", "exception_enabled",
			"activity_enabled"};
	private static final List<String> payloads = new ArrayList<>();

	private FeedbackRoutes() {
	}

	public static void register(StubServer server) {
		server.register(HOST, "/dcs/configuration", FeedbackRoutes::configuration);
		server.register(HOST, "/dcs/collect", FeedbackRoutes::collect);
	}

	/** The payloads received so far, oldest first. */
	public static synchronized List<String> payloads() {
		return new ArrayList<>(payloads);
	}

	private static StubServer.Response configuration(StubServer.Request request) throws Exception {
		Properties config = new Properties();
		try (InputStream in = new FileInputStream(StubServer.data("feedback/configuration.properties"))) {
			config.load(in);
		}
		String did = request.param("did");
		StringBuilder json = new StringBuilder("{");
		for (String name : SWITCHES) {
			String value = config.getProperty(did + "." + name, config.getProperty("default." + name, "true"));
			json.append(json.length() > 1 ? "," : "").append('"').append(name).append("\":")
					.append(Boolean.parseBoolean(value.trim()));
		}
		return StubServer.Response.json(json.append('}').toString());
	}

	private static StubServer.Response collect(StubServer.Request request) {
		String body = request.text().trim();
		if (!"POST".equals(request.method) || !body.startsWith("{") || !body.contains("\"appid\"")
				|| !body.contains("\"type\"")) {
			return StubServer.Response.status(400, "a payload with appid and type expected");
		}
		synchronized (FeedbackRoutes.class) {
			payloads.add(body);
		}
		return StubServer.Response.json("{\"rt\":0}");
	}
}
