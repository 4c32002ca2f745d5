package com.talletia.stubserver;

import com.talletia.stubserver.StubServer.Request;
import com.talletia.stubserver.StubServer.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the app upgrade server at appupgrade.example (replaces the maker's update
 * service). POST /AppUpgradeServer/api/singleUpdate with a JSON array of apps (pkgName,
 * versioncode, ...): for the first app, the newest version of that package in
 * stubs/data/main/versions.json when it is newer than the versioncode the request carries:
 * {"result":{"resultCode":"1"},"data":[{versionCode, version, releaseNotes, downloadURL}]};
 * else {"result":{"resultCode":"0"},"data":[]}. A body that is not such an array gets 400.
 */
public final class MainRoutes {
	private static final String HOST = "appupgrade.example";

	private MainRoutes() {
	}

	public static void register(StubServer server) {
		server.register(HOST, "/AppUpgradeServer/api/singleUpdate", MainRoutes::singleUpdate);
	}

	private static Response singleUpdate(Request request) throws Exception {
		JSONObject app;
		try {
			app = new JSONArray(request.text()).getJSONObject(0);
		} catch (Exception e) {
			return Response.status(400, "expected a JSON array of apps");
		}
		String pkgName = app.optString("pkgName");
		int installed = app.optInt("versioncode", 0);
		JSONArray versions = new JSONArray(new String(Files.readAllBytes(StubServer.data("main/versions.json").toPath()),
				StandardCharsets.UTF_8));
		JSONObject newest = null;
		for (int i = 0; i < versions.length(); i++) {
			JSONObject v = versions.getJSONObject(i);
			if (v.getString("pkgName").equals(pkgName) && v.getInt("versionCode") > installed
					&& (newest == null || v.getInt("versionCode") > newest.getInt("versionCode"))) {
				newest = v;
			}
		}
		JSONArray data = new JSONArray();
		if (newest != null) {
			JSONObject offer = new JSONObject();
			for (String key : new String[] {"versionCode", "version", "releaseNotes", "downloadURL"}) {
				offer.put(key, newest.get(key));
			}
			data.put(offer);
		}
		JSONObject result = new JSONObject().put("resultCode", newest != null ? "1" : "0");
		return Response.json(new JSONObject().put("result", result).put("data", data).toString());
	}
}
