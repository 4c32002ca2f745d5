package com.talletia.handservice.develop.ui.online;

import static com.talletia.handservice.develop.ui.online.FAQDetailActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.HandServiceMainActivity;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OnlineServiceActivityTest {
	private OnlineServiceActivity online;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		HandServiceMainActivity main = Robolectric.buildActivity(HandServiceMainActivity.class).setup().get();
		LocalActivityManager manager = ReflectionHelpers.getField(main, "manager");
		online = (OnlineServiceActivity) manager.getActivity("online");
		View pane = online.findViewById(R.id.online_service_scroll_layout);
		waitUntil(() -> pane.getVisibility() == View.VISIBLE);
	}

	private String text(int id) {
		return ((TextView) online.findViewById(id)).getText().toString();
	}

	@Test
	public void theChatPaneOffersTheFirstFaqsAndOpensThem() {
		assertEquals("How do I update the system software?", text(R.id.online_faq_2_content));
		assertEquals("Why does my battery drain fast?", text(R.id.online_faq_3_content));
		assertEquals("5", text(R.id.online_faq_5));
		online.findViewById(R.id.online_faq_3_content).performClick();
		Intent detail = shadowOf(online).getNextStartedActivity();
		assertEquals(FAQDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("faqid", 0));
	}

	@Test
	public void theRobotAnswersWithMatchingQuestions() throws Exception {
		online.onText("My battery drains, which charger?");
		waitUntil(() -> online.findViewById(R.id.server_multiple_text_linearlayout) != null);
		ViewGroup answers = online.findViewById(R.id.server_multiple_text_linearlayout);
		assertEquals(3, answers.getChildCount());
		TextView first = answers.getChildAt(0).findViewById(R.id.item_content);
		assertEquals("How long does it take to charge the battery?", first.getText().toString());
		first.performClick();
		assertEquals(3, shadowOf(online).getNextStartedActivity().getIntExtra("faqid", 0));
	}

	@Test
	public void theBannerLoadsFromTheServiceInfo() throws Exception {
		waitUntil(() -> text(R.id.banner_title).equals("New phones arrive this month"));
		assertNotNull(online.findViewById(R.id.banner_vp));
	}
}
