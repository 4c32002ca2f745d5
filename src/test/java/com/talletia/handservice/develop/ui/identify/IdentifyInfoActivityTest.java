package com.talletia.handservice.develop.ui.identify;

import static com.talletia.handservice.host.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.host.Device;
import com.talletia.stubserver.IdentifyRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IdentifyInfoActivityTest {
	private Application app;

	/**
	 * Runs before every test, so an IMEI or wifi state changed by one test is set up again for the
	 * next.
	 */
	@Before
	public void setUp() {
		Device.setUp();
		IdentifyRoutes.reload();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void genuinePhoneShowsModelAndWarrantyEnd() {
		IdentifyInfoActivity a = Robolectric.buildActivity(IdentifyInfoActivity.class).setup().get();
		// R.id.product is looked up each pass and is null until the result layout is in place, so
		// waitFor polls until the answer has been shown.
		waitFor(() -> a.findViewById(R.id.product) != null);
		assertEquals("IMEI: " + Device.IMEI, text(a, R.id.imei));
		assertEquals("Model: MODEL-X1", text(a, R.id.model));
		// produced 2024-03-15: the warranty runs 15 months
		assertEquals("Warranty until: 2025-06-15", text(a, R.id.product));
		// On a genuine phone the title view is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.title).getVisibility());
	}

	@Test
	public void unknownPhoneShowsHotlineAndServiceSites() {
		// The IMEI is set on the TelephonyManager shadow before the activity is built, so the
		// activity reads this id and not the default Device.IMEI.
		setImei("869999999999999");
		IdentifyInfoActivity a = Robolectric.buildActivity(IdentifyInfoActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.identify_result) != null);
		assertTrue(text(a, R.id.identify_result).contains("869999999999999"));
		// The guide text is a Spanned, and its first UnderlineSpan must cover exactly the hotline
		// number in its dashed form.
		Spanned guide = (Spanned) ((TextView) a.findViewById(R.id.identify_guide_info)).getText();
		UnderlineSpan[] spans = guide.getSpans(0, guide.length(), UnderlineSpan.class);
		assertEquals("400-555-0100",
				guide.subSequence(guide.getSpanStart(spans[0]), guide.getSpanEnd(spans[0])).toString());

		a.findViewById(R.id.image_hotline).performClick();
		// The hotline tap starts a dial intent whose tel: URI carries the number without dashes.
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4005550100", dial.getDataString());
		a.findViewById(R.id.hints_location_layout).performClick();
		// Only the last broadcast is checked, because other broadcasts may have been sent earlier
		// in the test.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(IdentifyInfoActivity.IDENTIFY_RECEIVER_ACTION, sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void fourteenDigitIdIsRetriedWithItsCheckDigit() {
		// the server knows it as A1000012345678B only
		setImei("A1000012345678");
		IdentifyInfoActivity a = Robolectric.buildActivity(IdentifyInfoActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.product) != null);
		// The model can only come from the retried id, because the server does not know the bare
		// 14-character one.
		assertEquals("Model: MODEL-C1", text(a, R.id.model));
		// produced 2023-09-30: the end falls in the next year
		assertEquals("Warranty until: 2024-12-30", text(a, R.id.product));
	}

	@Test
	public void noNetworkShowsFailurePageAndTapRetries() {
		// Wifi is off before the activity starts, so the first lookup fails; the failure page
		// becomes visible and the loading view is hidden.
		Device.wifi(app, false);
		IdentifyInfoActivity a = Robolectric.buildActivity(IdentifyInfoActivity.class).setup().get();
		View failure = a.findViewById(R.id.network_failure_layout);
		waitFor(() -> failure.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.identify_loading).getVisibility());
		// Wifi has to be back on before the tap, so the retried lookup reaches the server and
		// shows the normal result.
		Device.wifi(app, true);
		failure.performClick();
		waitFor(() -> a.findViewById(R.id.product) != null);
		assertEquals("Model: MODEL-X1", text(a, R.id.model));
	}

	/**
	 * Sets the device id on the TelephonyManager shadow of the application's service.
	 */
	private void setImei(String imei) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
	}

	/**
	 * Reads the text of the TextView with that id.
	 */
	private static String text(IdentifyInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

}
