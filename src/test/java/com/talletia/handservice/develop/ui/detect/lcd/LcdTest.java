package com.talletia.handservice.develop.ui.detect.lcd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The display test alone: five colours by tap, time or Back, then the verdict panel. */
@RunWith(RobolectricTestRunner.class)
public class LcdTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	private static int colour(Activity lcd) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((ColorDrawable) lcd.findViewById(R.id.hd_lcd_layout).getBackground()).getColor();
	}

	@Test
	public void coloursStepByTapTimeAndBackThenTheVerdictShows() {
		Activity start = Robolectric.buildActivity(LcdStartActivity.class).setup().get();
		start.findViewById(R.id.button_next).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		Activity lcd = Robolectric.buildActivity(LcdActivity.class, intent).setup().get();
		assertEquals(0xFFFF0000, colour(lcd));
		lcd.findViewById(R.id.hd_lcd_layout).performClick();
		assertEquals(0xFFFFFFFF, colour(lcd));
		lcd.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0xFFFF0000, colour(lcd));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(0xFFFFFFFF, colour(lcd));
		for (int expected : new int[] {0xFF00FF00, 0xFF0000FF, 0xFF000000}) {
			lcd.findViewById(R.id.hd_lcd_layout).performClick();
			assertEquals(expected, colour(lcd));
		}
		lcd.findViewById(R.id.hd_lcd_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent end = shadowOf(lcd).getNextStartedActivity();
		assertEquals(LcdEndActivity.class.getName(), end.getComponent().getClassName());

		Activity verdict = Robolectric.buildActivity(LcdEndActivity.class, end).setup().get();
		verdict.findViewById(R.id.lcd_button_layout_exception).performClick();
		assertEquals(View.GONE, verdict.findViewById(R.id.result_1_layout).getVisibility());
		assertEquals(View.VISIBLE, verdict.findViewById(R.id.result_2_layout).getVisibility());
		assertEquals(verdict.getString(R.string.hd_lcd_status_err),
				((TextView) verdict.findViewById(R.id.lcd_detect_status)).getText().toString());
	}
}
