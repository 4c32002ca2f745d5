package com.talletia.stubserver;

import com.talletia.stubserver.StubServer.Request;
import com.talletia.stubserver.StubServer.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the FAQ service (http://faqservice.example/FaqMobile/FAQService.action) and the
 * service-info banner endpoint (POST http://service.example/server/getServiceInfo.html with its
 * images). Works on stubs/data/online: faqs.json (isdeleted 1 = published, 0 = removed),
 * classes.json (isused 1/0) and banners.json with the images in banner/. Lists page and filter by
 * the update time the app sends back (the "currenttime" header, in ms), keyword search ranks by
 * matching words, and hits are counted in memory.
 */
public final class OnlineRoutes {
	private static final String HOST = "faqservice.example";
	private static final String[] STOP_WORDS = {"how", "the", "and", "can", "what", "why", "does", "you",
			"your", "with", "for", "should", "this", "that", "are", "not"};

	private final JSONArray faqs;
	private final JSONArray classes;
	private final JSONArray banners;

	private OnlineRoutes() throws Exception {
		faqs = new JSONArray(read("online/faqs.json"));
		classes = new JSONArray(read("online/classes.json"));
		banners = new JSONArray(read("online/banners.json"));
	}

	public static void register(StubServer server) throws Exception {
		OnlineRoutes routes = new OnlineRoutes();
		server.register(HOST, "/FaqMobile/FAQService.action", routes::faqService);
		server.register("service.example", "/server/getServiceInfo.html", routes::serviceInfo);
		server.register("service.example", "/online/banner/", request -> {
			File image = StubServer.data("online/banner/" + new File(request.path).getName());
			return image.isFile() ? new Response(200, "image/png", Files.readAllBytes(image.toPath()))
					: Response.status(404, "no image");
		});
	}

	private static String read(String name) throws Exception {
		return new String(Files.readAllBytes(StubServer.data(name).toPath()), StandardCharsets.UTF_8);
	}

	private Response faqService(Request request) throws Exception {
		String action = String.valueOf(request.param("action"));
		Response response;
		switch (action) {
		case "GetFAQID":
			response = faqIds();
			break;
		case "GetFAQList":
			response = faqList(request);
			break;
		case "GetClass":
			response = classList(request);
			break;
		case "GetFAQ":
			response = oneFaq(request);
			break;
		case "IntelligentSearch":
			response = search(request.param("key"));
			break;
		case "Feedback":
			response = hit(request.param("value"));
			break;
		default:
			return Response.status(404, "unknown action " + action);
		}
		return response.header("currenttime", String.valueOf(System.currentTimeMillis()));
	}

	private Response faqIds() throws Exception {
		JSONArray ids = new JSONArray();
		for (JSONObject faq : published()) {
			ids.put(faq.getInt("faq_id"));
		}
		return Response.json(ids.toString());
	}

	/** Published FAQs (or, with updatetime, every FAQ changed since then, removed ones too), top first. */
	private Response faqList(Request request) throws Exception {
		long since = time(request.param("updatetime"));
		List<JSONObject> list = new ArrayList<>();
		synchronized (faqs) {
			for (int i = 0; i < faqs.length(); i++) {
				JSONObject faq = faqs.getJSONObject(i);
				boolean changed = since < 0 ? faq.getInt("isdeleted") == 1 : date(faq.getString("strfaq_updatedate")) > since;
				if (changed) {
					list.add(new JSONObject(faq.toString()));
				}
			}
		}
		list.sort((a, b) -> a.optInt("faq_istop") != b.optInt("faq_istop") ? b.optInt("faq_istop") - a.optInt("faq_istop")
				: a.optInt("orderid") - b.optInt("orderid"));
		int pageIndex = Math.max(1, Integer.parseInt(request.param("pageIndex")));
		int pageSize = Math.max(1, Integer.parseInt(request.param("pageSize")));
		boolean titleOnly = "title".equals(request.param("typecontent"));
		JSONArray page = new JSONArray();
		for (int i = (pageIndex - 1) * pageSize; i < Math.min(list.size(), pageIndex * pageSize); i++) {
			JSONObject faq = list.get(i);
			if (titleOnly) {
				faq.put("faq_answer", "");
			}
			page.put(faq);
		}
		return Response.json(new JSONObject().put("totalcount", list.size()).put("FAQBeanList", page).toString());
	}

	private Response classList(Request request) throws Exception {
		long since = time(request.param("updatetime"));
		JSONArray list = new JSONArray();
		for (int i = 0; i < classes.length(); i++) {
			JSONObject c = classes.getJSONObject(i);
			if (since < 0 ? c.getInt("isused") == 1 : date(c.getString("strupdate_time")) > since) {
				list.put(c);
			}
		}
		return Response.json(list.toString());
	}

	private Response oneFaq(Request request) throws Exception {
		JSONObject faq = find(Integer.parseInt(request.param("id")));
		if (faq == null || faq.getInt("isdeleted") == 0) {
			return Response.status(404, "no FAQ");
		}
		synchronized (faqs) {
			return Response.json(faq.toString());
		}
	}

	/** FAQs whose search keys or title words hold a word of the key, best match first. */
	private Response search(String key) throws Exception {
		Set<String> words = words(key == null ? "" : key);
		List<JSONObject> found = new ArrayList<>();
		List<Integer> scores = new ArrayList<>();
		for (JSONObject faq : published()) {
			Set<String> faqWords = words(faq.getString("faq_title"));
			faqWords.addAll(Arrays.asList(faq.getString("faq_searchkey").toLowerCase(Locale.ROOT).split(",")));
			int score = 0;
			for (String w : words) {
				if (faqWords.contains(w)) {
					score++;
				}
			}
			if (score > 0) {
				int at = 0;
				while (at < scores.size() && scores.get(at) >= score) {
					at++;
				}
				found.add(at, faq);
				scores.add(at, score);
			}
		}
		JSONArray result = new JSONArray();
		for (JSONObject faq : found) {
			result.put(new JSONObject().put("id", faq.getInt("faq_id")).put("title", faq.getString("faq_title")));
		}
		return Response.json(result.toString());
	}

	private Response hit(String value) throws Exception {
		JSONObject faq = find(Integer.parseInt(new JSONObject(value).getString("faqHitArray")));
		if (faq == null) {
			return Response.status(404, "no FAQ");
		}
		synchronized (faqs) {
			faq.put("faq_hits", faq.getInt("faq_hits") + 1);
		}
		return Response.json("{\"result\":\"true\"}");
	}

	/** The banners: news page, title and image address of each. */
	private Response serviceInfo(Request request) throws Exception {
		if (!"POST".equals(request.method)) {
			return Response.status(405, "POST only");
		}
		JSONArray info = new JSONArray();
		for (int i = 0; i < banners.length(); i++) {
			JSONObject b = banners.getJSONObject(i);
			info.put(new JSONObject().put("newsPath", b.getString("newsPath")).put("newsTitle", b.getString("newsTitle"))
					.put("imgPath", "http://service.example/online/banner/" + b.getString("img")));
		}
		return Response.json(new JSONObject().put("result", "true").put("serviceInfo", info).toString());
	}

	private List<JSONObject> published() throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < faqs.length(); i++) {
			if (faqs.getJSONObject(i).getInt("isdeleted") == 1) {
				list.add(faqs.getJSONObject(i));
			}
		}
		return list;
	}

	private JSONObject find(int id) throws Exception {
		for (int i = 0; i < faqs.length(); i++) {
			if (faqs.getJSONObject(i).getInt("faq_id") == id) {
				return faqs.getJSONObject(i);
			}
		}
		return null;
	}

	private static Set<String> words(String text) {
		Set<String> words = new HashSet<>();
		for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
			if (w.length() > 2 && !Arrays.asList(STOP_WORDS).contains(w)) {
				words.add(w);
			}
		}
		return words;
	}

	private static long time(String ms) {
		try {
			return ms == null ? -1 : Long.parseLong(ms);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static long date(String text) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(text).getTime();
	}
}
