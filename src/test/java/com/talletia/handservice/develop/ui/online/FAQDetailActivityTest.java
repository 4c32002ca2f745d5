/*
 * Tests the FAQ detail screen, opened with faqid and faqTitle extras, which takes its answer from
 * the server or from rows saved through FAQDao. Each test seeds a row, opens the screen and polls
 * with waitUntil until a layout is visible, then checks the text. Online, a row with an empty
 * answer is filled from the server and the answer saved back. Offline, a saved answer is shown,
 * and an id with no row shows the network failure view, whose tap retries.
 */
package com.talletia.handservice.develop.ui.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.online.bean.FAQBean;
import com.talletia.handservice.develop.ui.online.dao.FAQDao;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class FAQDetailActivityTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	/** Waits until the loading view has gone, idling the main looper. */
	static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Each round sleeps 50 ms and then idles the main looper so results posted from background
		// work are applied; after at most 15 s the condition is asserted once more, so a timeout
		// fails with "timed out".
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * Only id, title and answer vary; classid 2 and isdeleted 1 are the same for every row these
	 * tests seed.
	 */
	static FAQBean faq(int id, String title, String answer) {
		FAQBean bean = new FAQBean();
		bean.setFaq_id(id);
		bean.setFaq_title(title);
		bean.setFaq_answer(answer);
		bean.setClassid(2);
		bean.setIsdeleted(1);
		return bean;
	}

	private FAQDetailActivity open(int faqid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FAQDetailActivity.class)
				.putExtra("faqid", faqid).putExtra("faqTitle", "Why does my battery drain fast?");
		return Robolectric.buildActivity(FAQDetailActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheServersAnswerWithLinksAndCachesIt() throws Exception {
		// The saved answer is empty, so the screen has to fetch it; the URLSpan check shows the
		// fetched answer is shown with its links.
		new FAQDao(RuntimeEnvironment.getApplication()).saveInfo(faq(2, "Battery", ""));
		FAQDetailActivity activity = open(2);
		View answer = activity.findViewById(R.id.faq_answer_layout);
		waitUntil(() -> answer.getVisibility() == View.VISIBLE);
		TextView info = activity.findViewById(R.id.content_info);
		assertTrue(info.getText().toString().startsWith("Lower the screen brightness"));
		URLSpan[] links = ((Spanned) info.getText()).getSpans(0, info.length(), URLSpan.class);
		assertEquals("http://service.example/battery", links[0].getURL());
		// The answer read back from FAQDao, by the id as a string, is the fetched one, so the
		// fetch also updates the cache.
		assertTrue(new FAQDao(activity).getFapInfoContent("2").getFaq_answer().startsWith("Lower the screen"));
	}

	@Test
	public void offlineShowsTheCachedAnswerOrTheRetryView() throws Exception {
		new FAQDao(RuntimeEnvironment.getApplication()).saveInfo(faq(3, "Charge", "About two hours."));
		Device.wifi(RuntimeEnvironment.getApplication(), false);
		FAQDetailActivity cached = open(3);
		waitUntil(() -> cached.findViewById(R.id.faq_answer_layout).getVisibility() == View.VISIBLE);
		assertEquals("About two hours.", ((TextView) cached.findViewById(R.id.content_info)).getText().toString());

		// Id 4 was never saved, so offline there is nothing to show and the failure view appears.
		FAQDetailActivity missing = open(4);
		View failure = missing.findViewById(R.id.network_failure_layout);
		waitUntil(() -> failure.getVisibility() == View.VISIBLE);
		// a tap retries: back online the answer loads
		Device.wifi(RuntimeEnvironment.getApplication(), true);
		failure.performClick();
		waitUntil(() -> missing.findViewById(R.id.faq_answer_layout).getVisibility() == View.VISIBLE);
		assertTrue(((TextView) missing.findViewById(R.id.content_info)).getText().toString().startsWith("Open Settings > Wi-Fi"));
	}
}
