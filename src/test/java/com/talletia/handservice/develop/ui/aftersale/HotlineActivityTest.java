/*
 * Drives the hotline screen and checks what each clickable entry starts: first the hotline and the
 * booking link above the rows, then five of the rows beneath them. After every click, the next
 * helper takes the next started intent from the activity's shadow, checks its action and returns
 * its data string. Each click must therefore be read exactly once, or the later assertions compare
 * the wrong intent. The fifth row starts nothing and is checked by its toast instead.
 */
package com.talletia.handservice.develop.ui.aftersale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.talletia.handservice.R;
import com.talletia.handservice.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HotlineActivityTest {

	@Test
	public void eachRowOpensWhatItsTypeSays() {
		Device.setUp();
		HotlineActivity activity = Robolectric.buildActivity(HotlineActivity.class).setup().get();
		LinearLayout rows = activity.findViewById(R.id.as_other_items);
		assertEquals(6, rows.getChildCount());

		// the first hotline (its id is -1, which findViewById never matches), between the booking link and the rows
		LinearLayout page = (LinearLayout) rows.getParent();
		// The hotline view is found by counting two children back from the rows' container in
		// their shared parent. Moving either view in the layout breaks this lookup.
		page.getChildAt(page.indexOfChild(rows) - 2).performClick();
		assertEquals("tel:400-555-0100", next(activity, Intent.ACTION_DIAL));
		activity.findViewById(R.id.as_web_preorder_layout_h).performClick();
		assertEquals("http://rma.vendor.example/palmService.do?appId=PALM&actionType=makeAppointment",
				next(activity, Intent.ACTION_VIEW));

		rows.getChildAt(0).performClick();
		assertEquals("http://service.example", next(activity, Intent.ACTION_VIEW));
		rows.getChildAt(1).performClick();
		assertEquals("tel:400-555-0100", next(activity, Intent.ACTION_DIAL));
		rows.getChildAt(2).performClick();
		assertEquals("http://service.example/blog", next(activity, Intent.ACTION_VIEW));
		rows.getChildAt(3).performClick();
		assertEquals("mailto:service@service.example", next(activity, Intent.ACTION_VIEW));
		// the messenger app is not installed
		rows.getChildAt(4).performClick();
		// No intent is read here, because the failed launch only shows a toast.
		assertEquals(activity.getString(R.string.as_open_app_failed), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Fails the test if the click started nothing or used another action, so a wrong action is
	 * caught before the data is compared.
	 */
	private static String next(HotlineActivity activity, String action) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		return intent.getDataString();
	}
}
