/*
 * Tests the online chat screen. It is reached as the "online" child of a freshly built main
 * activity. After each open, the tests wait for the chat pane or the failure layout to appear.
 * They check the FAQ shortcuts, robot answers, the language sent to the FAQ service, banners,
 * failure icons, paging of stored history and the fallback to stored FAQs. Some tests swap a
 * StubServer handler in for one endpoint and, in a finally block, register the online routes on
 * that server again.
 */
package com.talletia.handservice.develop.ui.online;

import static com.talletia.handservice.develop.ui.online.FAQDetailActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.AdBanner;
import com.talletia.handservice.develop.ui.main.HandServiceMainActivity;
import com.talletia.handservice.develop.ui.main.UIUtils;
import com.talletia.handservice.develop.ui.online.dao.FAQDao;
import com.talletia.handservice.develop.ui.online.db.HistoryInfo;
import com.talletia.handservice.develop.ui.online.db.ProviderCommon;
import com.talletia.handservice.host.Device;
import com.talletia.stubserver.OnlineRoutes;
import com.talletia.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OnlineServiceActivityTest {
	private OnlineServiceActivity online;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	/**
	 * Each call builds a new main activity and returns its "online" child, taken from the private
	 * "manager" LocalActivityManager. The caller gets a separate screen every time.
	 */
	private OnlineServiceActivity open() {
		HandServiceMainActivity main = Robolectric.buildActivity(HandServiceMainActivity.class).setup().get();
		LocalActivityManager manager = ReflectionHelpers.getField(main, "manager");
		return (OnlineServiceActivity) manager.getActivity("online");
	}

	/**
	 * The chat pane becomes VISIBLE only once loading has finished, so every content assertion has
	 * to come after this wait.
	 */
	private void openAndWait() throws Exception {
		online = open();
		View pane = online.findViewById(R.id.online_service_scroll_layout);
		waitUntil(() -> pane.getVisibility() == View.VISIBLE);
	}

	private String text(int id) {
		return ((TextView) online.findViewById(id)).getText().toString();
	}

	@Test
	public void theChatPaneOffersTheFirstFaqsAndOpensThem() throws Exception {
		openAndWait();
		// The numbered slots hold different targets: slot 3 opens FAQ id 2, slot 1 opens the
		// system update screen, and slot 5 shows "5" and opens the FAQ browser.
		assertEquals("How do I update the system software?", text(R.id.online_faq_2_content));
		assertEquals("Why does my battery drain fast?", text(R.id.online_faq_3_content));
		assertEquals("5", text(R.id.online_faq_5));
		online.findViewById(R.id.online_faq_3_content).performClick();
		Intent detail = shadowOf(online).getNextStartedActivity();
		assertEquals(FAQDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("faqid", 0));
		online.findViewById(R.id.online_faq_1_content).performClick();
		assertEquals(SystemUpdateActivity.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());
		online.findViewById(R.id.online_faq_5_content).performClick();
		assertEquals(MoreActivity.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theRobotAnswersWithMatchingQuestions() throws Exception {
		openAndWait();
		// onText sends the question as the user would. The answer layout is created only when the
		// reply arrives, so the test waits for the view to exist.
		online.onText("My battery drains, which charger?");
		waitUntil(() -> online.findViewById(R.id.server_multiple_text_linearlayout) != null);
		ViewGroup answers = online.findViewById(R.id.server_multiple_text_linearlayout);
		// The robot offers three matching questions, and tapping the first opens FAQ id 3.
		assertEquals(3, answers.getChildCount());
		TextView first = answers.getChildAt(0).findViewById(R.id.item_content);
		assertEquals("How long does it take to charge the battery?", first.getText().toString());
		first.performClick();
		assertEquals(3, shadowOf(online).getNextStartedActivity().getIntExtra("faqid", 0));
	}

	/** A phone in a language the service has no strings for asks in the English saved at the first start. */
	@Test
	public void aPhoneInAnotherLanguageAsksInTheSavedLanguage() throws Exception {
		// The German qualifier gives the phone a language the service has no strings for.
		RuntimeEnvironment.setQualifiers("de-rDE");
		StubServer server = StubServer.start();
		List<String> languages = new CopyOnWriteArrayList<>();
		// The handler records the "lang" parameter of each request and answers with ErrorCode 500.
		// Only the language of the request matters here.
		server.register("faqservice.example", "/FaqMobile/FAQService.action", request -> {
			languages.add(request.param("lang"));
			return StubServer.Response.text("").header("ErrorCode", "500");
		});
		try {
			online = open();
			waitUntil(() -> !languages.isEmpty());
		} finally {
			OnlineRoutes.register(server);
		}
		// The first request carries "en-us", the saved language, and not the phone's language.
		assertEquals("en-us", languages.get(0));
	}

	@Test
	public void theBannerLoadsFromTheServiceInfoAndOpensItsNews() throws Exception {
		openAndWait();
		// The banner title comes from the service info, and the pager's pages are added later, so
		// there are two separate waits.
		waitUntil(() -> text(R.id.banner_title).equals("New phones arrive this month"));
		ViewGroup pager = online.findViewById(R.id.banner_vp);
		waitUntil(() -> pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		Intent news = shadowOf(online).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, news.getAction());
		// A tap opens the news item with ACTION_VIEW on an address under the service's news path.
		assertTrue(news.getDataString().startsWith("http://service.example/news/"));
	}

	/** The built-in banners, shown while the server's cannot be had, have no link: a tap opens nothing. */
	@Test
	public void aBuiltInBannerOpensNothing() throws Exception {
		// Deleting the saved banner file means no earlier server banners can be loaded.
		new File(AdBanner.banner_dir, "bannerFile").delete();
		StubServer server = StubServer.start();
		server.register("service.example", "/server/getServiceInfo.html", request -> StubServer.Response.status(503, "down"));
		try {
			openAndWait();
			// The test waits until the service info request has actually been posted and refused
			// with 503, so the built-in banners are the ones shown.
			waitUntil(() -> server.requests().contains("POST service.example /server/getServiceInfo.html"));
		} finally {
			OnlineRoutes.register(server);
		}
		((ViewGroup) online.findViewById(R.id.banner_vp)).getChildAt(0).performClick();
		// No intent at all was started by the tap.
		assertNull(shadowOf(online).getNextStartedActivity());
	}

	/** A question that fails shows the failure icon, not the loading picture over it. */
	@Test
	public void aFailedQuestionShowsTheFailureIcon() throws Exception {
		openAndWait();
		StubServer server = StubServer.start();
		server.register("faqservice.example", "/FaqMobile/FAQService.action",
				request -> StubServer.Response.text("").header("ErrorCode", "500"));
		// The session id is read before sending. It is the key under which the question's progress
		// image is stored in progressImageHashMap.
		int id = online.sessionId;
		try {
			online.onText("Is my phone covered?");
			View scroll = online.findViewById(R.id.online_scroll_layout);
			// The whole chat tree is searched for the send-failure text, because the failed row's
			// views have no fixed ids to look up.
			waitUntil(() -> shows(scroll, online.getString(R.string.send_failure)));
		} finally {
			OnlineRoutes.register(server);
		}
		ImageView icon = online.progressImageHashMap.get(id);
		assertEquals(View.VISIBLE, icon.getVisibility());
		// A null foreground means the loading picture has been removed. The failure image is set
		// as the background and is compared by ConstantState, because each getDrawable call
		// returns a new object for the same resource.
		assertNull(icon.getDrawable());
		assertEquals(online.getDrawable(R.drawable.failure).getConstantState(), icon.getBackground().getConstantState());
	}

	/**
	 * Depth-first search of the view tree for a TextView whose text equals the given string
	 * exactly. It returns on the first match; any other leaf view counts as no match.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void pullingDownLoadsTheNextOlderQuestions() throws Exception {
		openAndWait();
		// Five history rows, with identity 21 and times 1000 to 5000 ms, are stored after the
		// screen has opened, so the page read at start did not include them.
		for (int i = 1; i <= 5; i++) {
			HistoryInfo info = new HistoryInfo();
			info.setIndentity(21);
			info.setConversations(new JSONObject()
					.put("ask", new JSONObject().put("ask_title", "question " + i).put("ask_time", 1000L * i))
					.put("answer", new JSONObject().put("answer_faqlist", new JSONArray()).put("answer_time", 1000L * i)).toString());
			info.setTime(1000L * i);
			ProviderCommon.insertOnlineHistoryInfo(online, info);
		}
		View scroll = online.findViewById(R.id.online_scroll_layout);
		// The drag must begin at the top of the scroll view to count as a pull-down.
		scroll.scrollTo(0, 0);
		long t = System.currentTimeMillis();
		// Down at y 10, a move to y 400, then up: a drag of 390 pixels downwards.
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 400, 0));
		// the first page (two) was read at start; the pull reads the second: questions 3 and 2
		waitUntil(() -> shows(scroll, "question 3"));
		// Newest first, two to a page, the rows split 5,4 | 3,2 | 1. The pull reads the second
		// page, so question 4, which is on the first page, does not show.
		assertEquals(true, shows(scroll, "question 2"));
		assertEquals(false, shows(scroll, "question 4"));
	}

	@Test
	public void withinThreeDaysOfAFetchTheStoredFaqsServeAndNoneMeansNotSupportedUnlessTheMakersPhone() throws Exception {
		OnlineServiceActivity first = open();
		waitUntil(() -> first.findViewById(R.id.online_service_scroll_layout).getVisibility() == View.VISIBLE);
		// The first open fetches the FAQs. Clearing the table leaves nothing stored while the last
		// fetch is still recent.
		new FAQDao(first).clearDB();

		online = open();
		View failure = online.findViewById(R.id.network_failure_layout);
		waitUntil(() -> failure.getVisibility() == View.VISIBLE);
		// With no stored FAQs, the failure layout shows the not-supported message and not the
		// chat.
		assertEquals(online.getString(R.string.server_not_support),
				((TextView) failure.findViewById(R.id.online_request_failure_text)).getText().toString());

		// The build brand is set to UIUtils' private BRAND constant, read by reflection. On that
		// brand the chat pane opens even with an empty table, and the FAQ slot is left blank.
		ShadowBuild.setBrand(ReflectionHelpers.getStaticField(UIUtils.class, "BRAND"));
		online = open();
		View pane = online.findViewById(R.id.online_service_scroll_layout);
		waitUntil(() -> pane.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, online.findViewById(R.id.network_failure_layout).getVisibility());
		assertEquals("", text(R.id.online_faq_2_content));
	}
}
