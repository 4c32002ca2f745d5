/*
 * Checks the paged list of FAQ search answers. Seven answers are handed in through the
 * "faqNextPage" extra as a JSON string. The test checks that the first page shows five, that one
 * tap on the next-page button shows all seven and hides the button, and that tapping a row opens
 * the detail screen for that FAQ.
 */
package com.talletia.handservice.develop.ui.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talletia.handservice.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FAQSearchNextPageActivityTest {

	@Test
	public void showsFiveMoreAnswersATimeAndOpensTheTappedOne() throws Exception {
		JSONArray answers = new JSONArray();
		// Seven answers, numbered 1 to 7, so that one page of five leaves a remainder of two.
		for (int i = 1; i <= 7; i++) {
			answers.put(new JSONObject().put("faq_id", i).put("faq_title", "Question " + i));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FAQSearchNextPageActivity.class)
				.putExtra("faqNextPage", answers.toString());
		FAQSearchNextPageActivity activity = Robolectric.buildActivity(FAQSearchNextPageActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.all_search_result_listview);
		View next = activity.findViewById(R.id.all_search_next_page_button);
		// Only the first five of the seven answers are listed at start.
		assertEquals(5, list.getAdapter().getCount());
		next.performClick();
		// The click adds the remaining two rows, which makes seven, and with nothing left the
		// button is set to GONE.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals(View.GONE, next.getVisibility());

		// Position 6 is the seventh row, so the started intent must carry faq_id 7 and the title
		// "Question 7".
		list.performItemClick(null, 6, 6);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(FAQDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(7, detail.getIntExtra("faqid", 0));
		assertEquals("Question 7", detail.getStringExtra("faqTitle"));
	}
}
