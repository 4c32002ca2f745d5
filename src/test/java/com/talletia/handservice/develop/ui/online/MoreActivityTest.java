/*
 * Drives the FAQ browsing screen, which hosts "hot" and "category" child pages in a
 * LocalActivityManager. The tests read the children from the private "localManager" field and wait
 * for them to fill from the stubbed service. A category tap starts TypeDetailListAct. Searching
 * fills a result list that is shown five rows at a time. The FAQ locale must be saved before the
 * activity is built, which is why setUp runs in that order.
 */
package com.talletia.handservice.develop.ui.online;

import static com.talletia.handservice.develop.ui.online.FAQDetailActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.online.bean.CategoryBean;
import com.talletia.handservice.develop.ui.online.bean.FAQBean;
import com.talletia.handservice.develop.ui.online.common.StringUtils;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	private MoreActivity more;

	@Before
	public void setUp() {
		Device.setUp();
		// The online page, which opens this screen, has saved the FAQ language at its first start.
		StringUtils.saveLocale(RuntimeEnvironment.getApplication(), StringUtils.EN_US);
		// setup() runs the activity through create, start and resume, so the child pages are
		// already attached when a test reads them.
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	private Activity child(String id) {
		// The manager is a private field, read by reflection; child ids such as "hot" and
		// "category" select the hosted page.
		LocalActivityManager manager = ReflectionHelpers.getField(more, "localManager");
		return manager.getActivity(id);
	}

	@Test
	public void hotAndCategoryPagesFillFromTheServiceAndACategoryListsItsFaqs() throws Exception {
		ListView hot = child("hot").findViewById(R.id.title_listview);
		ListView classes = child("category").findViewById(R.id.type_listview);
		// Both lists fill asynchronously, so the test polls until there are 11 hot FAQs and 4
		// categories before asserting on their contents.
		waitUntil(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 11
				&& classes.getAdapter().getCount() == 4);
		assertEquals("How do I update the system software?", ((FAQBean) hot.getAdapter().getItem(0)).getFaq_title());

		// Item 1 is the second category. Its classid and total are read from the bean, so the
		// checks below follow the served data.
		CategoryBean battery = (CategoryBean) classes.getAdapter().getItem(1);
		classes.performItemClick(null, 1, 1);
		Intent started = shadowOf(child("category")).getNextStartedActivity();
		assertEquals(TypeDetailListAct.class.getName(), started.getComponent().getClassName());
		assertEquals(battery.getClassid(), started.getIntExtra("classid", 0));
		TypeDetailListAct detail = Robolectric.buildActivity(TypeDetailListAct.class, started).setup().get();
		ListView faqs = detail.findViewById(R.id.type_detail_listview);
		// The detail list has one row for each FAQ the category reports in its total.
		assertEquals(battery.getTotal(), faqs.getAdapter().getCount());
	}

	/**
	 * Opens the search box, types the key and clicks online_searchcancelview, which is what starts
	 * the search here. It then waits until the loading layout is GONE, that is, until the results
	 * have been set.
	 */
	private void search(String key) throws Exception {
		more.findViewById(R.id.search_button).performClick();
		((EditText) more.findViewById(R.id.online_editview)).setText(key);
		more.findViewById(R.id.online_searchcancelview).performClick();
		View loading = more.findViewById(R.id.loading_data_progress_layout);
		waitUntil(() -> loading.getVisibility() == View.GONE);
	}

	@Test
	public void searchShowsFiveResultsAtATimeOrANoResultRow() throws Exception {
		// Three words match nine FAQs: five are shown at first and the next-page view is visible.
		search("battery update network");
		assertEquals(View.VISIBLE, more.findViewById(R.id.search_result_scrollview).getVisibility());
		ListView results = more.findViewById(R.id.search_result_listview);
		assertEquals(5, results.getAdapter().getCount());
		TextView next = more.findViewById(R.id.search_result_nextpage);
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		// One click adds the other four, 5 + 4 = 9, and hides the next-page view.
		assertEquals(9, results.getAdapter().getCount());
		assertEquals(View.GONE, next.getVisibility());

		// A query that matches nothing refills the same list with a single placeholder row, whose
		// title is the no-result string.
		search("cinema tickets");
		assertEquals(1, results.getAdapter().getCount());
		assertEquals(more.getString(R.string.faq_search_result_null),
				((FAQBean) results.getAdapter().getItem(0)).getFaq_title());
	}
}
