/*
 * Runs FAQUpdateTask against a table seeded with two FAQs and a saved last-update time. It
 * collects the message codes the task posts and checks that only FAQs changed since that time are
 * fetched, that changed ones are overwritten and that removed ones are deleted.
 */
package com.talletia.handservice.develop.ui.online.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.talletia.handservice.develop.ui.online.bean.FAQBean;
import com.talletia.handservice.develop.ui.online.common.ComContext;
import com.talletia.handservice.develop.ui.online.dao.FAQDao;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FAQUpdateTaskTest {
	private Activity activity;
	/**
	 * Codes are added on the main looper, and only after idle() has run.
	 */
	private final List<Integer> codes = new ArrayList<>();

	@Before
	public void setUp() {
		Device.setUp();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void update() throws Exception {
		// Joins the task thread for up to 20 s, then idles the main looper so every posted code is
		// recorded.
		Thread task = new FAQUpdateTask(activity, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				codes.add(msg.what);
			}
		});
		task.start();
		task.join(20000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a FAQ in class 4 with isdeleted set to 1, which is enough for the DAO to save it.
	 */
	private static FAQBean faq(int id, String title) {
		FAQBean bean = new FAQBean();
		bean.setFaq_id(id);
		bean.setFaq_title(title);
		bean.setClassid(4);
		bean.setIsdeleted(1);
		return bean;
	}

	@Test
	public void anUpdateSinceTheLastOneTakesOnlyTheChangesAndDropsRemovedFaqs() throws Exception {
		FAQDao faqs = new FAQDao(activity);
		faqs.saveInfo(faq(7, "An old title"));
		faqs.saveInfo(faq(12, "How do I turn on the old screen saver?"));
		// A fixed local timestamp is parsed to epoch milliseconds and saved as
		// LAST_TITLE_UPDATE_TIME, so that the task asks only for changes since then.
		long since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-03-10 12:00:00").getTime();
		ComContext.writeConfig(activity, "LAST_TITLE_UPDATE_TIME", String.valueOf(since));
		update();
		// The run posts exactly one message, code 3.
		assertEquals(List.of(3), codes);
		assertEquals("How do I take a screenshot?", faqs.getFapInfoContent("7").getFaq_title());
		// FAQ 7 takes its new title, and FAQ 12 is removed.
		assertNull(faqs.getFapInfoContent("12"));
		// FAQs 8 to 11 changed since then and come in; 1 to 6 did not and are not fetched
		assertEquals(5, faqs.getFaqTotalCount());
		assertNull(faqs.getFapInfoContent("6"));
	}
}
