package com.talletia.handservice.develop.ui.feedback.statistics.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.talletia.handservice.develop.ui.feedback.statistics.sdk.offline.ActivityLifecycleManager;
import com.talletia.handservice.develop.util.statistics;
import com.talletia.handservice.host.Device;
import com.talletia.stubserver.FeedbackRoutes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {
	private Application app;
	private SharedPreferences prefs;
	private int seen;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
		// the SDK initializes once per process: start each test as a fresh process would
		GlobalInfo.initialized = false;
		Field context = ActivityLifecycleManager.class.getDeclaredField("appContext");
		context.setAccessible(true);
		context.set(null, null);
		// an earlier test's uploads are over
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.isAlive() && "StatisticsSender".equals(t.getName())));
		seen = FeedbackRoutes.payloads().size();
	}

	/** The main screen's init, app events and a page resume reach the statistics server, each once. */
	@Test
	public void launchEventAndPageAreUploaded() throws Exception {
		statistics.init(app);
		for (int i = 0; i < 14; i++) {
			statistics.sendStatisticsInfo("online");
			Thread.sleep(10);
		}
		ZTEStatistics.onResume("com.talletia.handservice.SomeActivity");
		waitFor(() -> !received("launch").isEmpty() && events().contains("com.talletia.handservice.SomeActivity/onResume")
				&& Collections.frequency(events(), "online/null") >= 14);
		waitFor(() -> prefs.getAll().keySet().stream().noneMatch(k -> k.startsWith("payload."))
				&& Thread.getAllStackTraces().keySet().stream()
						.noneMatch(t -> t.isAlive() && "StatisticsSender".equals(t.getName())));
		assertEquals(14, Collections.frequency(events(), "online/null"));
		assertEquals(1, Collections.frequency(events(), "com.talletia.handservice.SomeActivity/onResume"));

		List<JSONObject> launches = received("launch");
		assertEquals("one launch within the interval", 1, launches.size());
		JSONObject launch = launches.get(0);
		assertEquals("handservice", launch.getString("appid"));
		assertEquals("1", launch.getString("count"));
		assertEquals("preload", launch.getString("market"));
		assertEquals(Device.IMEI, launch.getString("did"));
		assertEquals("23", launch.getString("sdk_version"));
	}

	/** Events made offline are kept and counted, then go up together once online again. */
	@Test
	public void payloadsKeptUntilSent() throws Exception {
		statistics.init(app);
		waitFor(() -> prefs.contains("appConfiguration.event_enabled") && received("launch").size() == 1);
		seen = FeedbackRoutes.payloads().size();

		Device.wifi(app, false);
		statistics.sendStatisticsInfo("detect");
		statistics.sendStatisticsInfo("login");
		Thread.sleep(300);
		assertEquals(0, received("event").size());

		Device.wifi(app, true);
		statistics.sendStatisticsInfo("about");
		waitFor(() -> events().contains("about/null"));
		List<JSONObject> sent = received("event");
		assertEquals(1, sent.size());
		assertEquals("3", sent.get(0).getString("count"));
		assertEquals(3, sent.get(0).getJSONArray("Events").length());
		assertEquals("[detect/null, login/null, about/null]", events().toString());
	}

	/** The server's switches for this device turn app events and page events off. */
	@Test
	public void configurationSwitchesEventsOff() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "statistics-off-device");
		statistics.init(app);
		waitFor(() -> prefs.getAll().keySet().stream().filter(k -> k.startsWith("appConfiguration.")).count() == 4);
		assertFalse(prefs.getBoolean("appConfiguration.event_enabled", true));
		assertTrue(prefs.getBoolean("appConfiguration.exception_enabled", false));

		statistics.sendStatisticsInfo("detect");
		ZTEStatistics.onResume("com.talletia.handservice.SomeActivity");
		for (String key : prefs.getAll().keySet()) {
			assertTrue("no event kept: " + key, !key.contains("event") || key.startsWith("appConfiguration."));
		}
		Thread.sleep(300);
		assertEquals(0, received("event").size());
	}

	/** The payloads of that type the server received since the test began. */
	private List<JSONObject> received(String type) {
		List<JSONObject> out = new ArrayList<>();
		List<String> all = FeedbackRoutes.payloads();
		for (String p : all.subList(seen, all.size())) {
			try {
				JSONObject json = new JSONObject(p);
				if (type.equals(json.getString("type"))) {
					out.add(json);
				}
			} catch (Exception e) {
				throw new AssertionError(p, e);
			}
		}
		return out;
	}

	/** "event/prop" of each event in the event payloads received since the test began, in order. */
	private List<String> events() {
		List<String> out = new ArrayList<>();
		for (JSONObject sent : received("event")) {
			JSONArray events = sent.optJSONArray("Events");
			for (int i = 0; events != null && i < events.length(); i++) {
				JSONObject e = events.optJSONObject(i);
				out.add(e.optString("event") + "/" + e.optString("prop", "null"));
			}
		}
		return out;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}
}
