package com.talletia.stubserver;

import com.talletia.stubserver.StubServer.Request;
import com.talletia.stubserver.StubServer.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the repair (RMA) server at rma.vendor.example (replaces the maker's after-sale
 * backend). POST /RMA/palm/sendDot.html with form city: the service sites of that city from
 * stubs/data/aftersale/sites.json (a JSON array, [] for a city without sites). POST
 * /RMA/palm/getgetPlaimToAssess.html with form rating, content, number: stores a repair
 * evaluation in memory and answers {"result":1}, or {"result":0} for a rating outside 1..5.
 */
public final class AfterSaleRoutes {
	private static final String HOST = "rma.vendor.example";

	private final JSONArray sites;
	private final List<String[]> evaluations = new ArrayList<>();

	private AfterSaleRoutes() throws Exception {
		sites = new JSONArray(new String(Files.readAllBytes(StubServer.data("aftersale/sites.json").toPath()),
				StandardCharsets.UTF_8));
	}

	public static void register(StubServer server) throws Exception {
		AfterSaleRoutes routes = new AfterSaleRoutes();
		server.register(HOST, "/RMA/palm/sendDot.html", routes::siteList);
		server.register(HOST, "/RMA/palm/getgetPlaimToAssess.html", routes::evaluate);
	}

	private Response siteList(Request request) throws Exception {
		String city = request.param("city");
		JSONArray result = new JSONArray();
		for (int i = 0; i < sites.length(); i++) {
			JSONObject site = sites.getJSONObject(i);
			if (site.getString("dotCity").equalsIgnoreCase(city == null ? "" : city.trim())) {
				result.put(site);
			}
		}
		return Response.json(result.toString());
	}

	private synchronized Response evaluate(Request request) throws IOException {
		int rating;
		try {
			rating = Integer.parseInt(request.param("rating"));
		} catch (NumberFormatException e) {
			rating = 0;
		}
		if (rating < 1 || rating > 5) {
			return Response.json("{\"result\":0}");
		}
		String content = request.param("content");
		evaluations.add(new String[] {request.param("number"), String.valueOf(rating), content == null ? "" : content});
		return Response.json("{\"result\":1}");
	}
}
