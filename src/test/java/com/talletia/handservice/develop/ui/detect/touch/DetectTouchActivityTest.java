package com.talletia.handservice.develop.ui.detect.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The touch test alone: the 76 edge cells pass it; the middle columns and repeated cells do not count. */
@RunWith(RobolectricTestRunner.class)
public class DetectTouchActivityTest {
	private DetectTouchActivity touch;
	private TouchGridView grid;

	@Before
	public void setUp() {
		Device.setUp();
		touch = Robolectric.buildActivity(DetectTouchActivity.class).setup().get();
		grid = (TouchGridView) touch.findViewById(R.id.mygridview);
	}

	private void tap(int position) {
		grid.performItemClick(null, position, position);
	}

	private Intent waitForResult() throws InterruptedException {
		Intent intent = null;
		for (int i = 0; i < 60 && intent == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return intent;
	}

	@Test
	public void touchingEveryEdgeCellPasses() throws Exception {
		for (int p = 0; p < 120; p++) {
			int column = p % 4;
			if (column == 0 || column == 3 || p < 16 || p >= 104) {
				tap(p);
			}
		}
		assertEquals(76, DetectTouchActivity.detect_touch_adapater.getSelectNum());
		Intent intent = waitForResult();
		assertEquals(DetectTouchResultActivity.class.getName(), intent.getComponent().getClassName());
		Activity result = Robolectric.buildActivity(DetectTouchResultActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, result.findViewById(R.id.congratulation).getVisibility());
	}

	@Test
	public void middleCellsAndRepeatsDoNotCountAndNoResponseFails() throws Exception {
		for (int p = 16; p < 104; p++) {
			if (p % 4 == 1 || p % 4 == 2) {
				tap(p);
			}
		}
		tap(0);
		tap(0);
		tap(1);
		assertEquals(2, DetectTouchActivity.detect_touch_adapater.getSelectNum());
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(touch).getNextStartedActivity());

		touch.findViewById(R.id.button_no_response).performClick();
		Intent intent = shadowOf(touch).getNextStartedActivity();
		assertFalse(intent.getBooleanExtra(DetectTouchActivity.DETECT_TOUCH_RESULT, true));
		Activity result = Robolectric.buildActivity(DetectTouchResultActivity.class, intent).setup().get();
		assertEquals(result.getString(R.string.touch_test_fail),
				((TextView) result.findViewById(R.id.detect_result_tip)).getText().toString());
	}
}
