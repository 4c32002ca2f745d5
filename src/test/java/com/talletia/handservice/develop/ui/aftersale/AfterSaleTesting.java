package com.talletia.handservice.develop.ui.aftersale;

import static com.talletia.handservice.host.Device.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Waits for the after-sale screens' threads and reads their site cards. */
final class AfterSaleTesting {
	private AfterSaleTesting() {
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
