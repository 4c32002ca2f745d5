package com.talletia.handservice.develop.ui.aftersale;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Waits for the after-sale screens' threads and reads their site cards. */
final class AfterSaleTesting {
	private AfterSaleTesting() {
	}

	/** Runs the main looper until the condition holds (at most 20 s). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The text of the view with the given id inside each child of the layout. */
	static List<String> texts(ViewGroup layout, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			View view = layout.getChildAt(i).findViewById(id);
			texts.add(view == null ? null : ((TextView) view).getText().toString());
		}
		return texts;
	}
}
