package com.talletia.handservice.develop.ui.detect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.identify.IdentifyInfoActivity;
import com.talletia.handservice.develop.ui.vas.VASMainActivity;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Tab3 by intent: the screen service button, and the detect button by phone (detect, identify or hidden). */
@RunWith(RobolectricTestRunner.class)
public class Tab3ActivityTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	private static String opened(Activity tab, int button) {
		tab.findViewById(button).performClick();
		return shadowOf(tab).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void detectButtonFollowsThePhone() {
		ShadowBuild.setBrand("ZTE");
		ShadowBuild.setModel("ZTE C880");
		Activity tab = Robolectric.buildActivity(Tab3Activity.class).setup().get();
		assertEquals(VASMainActivity.class.getName(), opened(tab, R.id.vas_main_button));
		assertEquals(DetectMainActivity.class.getName(), opened(tab, R.id.hd_main_button));

		ShadowBuild.setModel("X100");
		tab = Robolectric.buildActivity(Tab3Activity.class).setup().get();
		assertEquals(tab.getString(R.string.identify), ((Button) tab.findViewById(R.id.hd_main_button)).getText().toString());
		assertEquals(IdentifyInfoActivity.class.getName(), opened(tab, R.id.hd_main_button));

		ShadowBuild.setBrand("generic");
		ShadowBuild.setManufacturer("generic");
		tab = Robolectric.buildActivity(Tab3Activity.class).setup().get();
		assertEquals(View.GONE, tab.findViewById(R.id.hd_main_button).getVisibility());
	}
}
