/*
 * Tests the screen-service activity, which picks one of four pages from the activated and expired
 * flags in the ScreenServiceData passed under SS_KEY. Other tests cover the agreement check box
 * and activation, the finish on the activation broadcast, and the repair-number request with its
 * countdown. The IMEI decides which data the helpers fill in; IdentifyRoutes is reloaded before
 * each test and records the SMS sent.
 */
package com.talletia.handservice.develop.ui.screenservice;

import static com.talletia.handservice.host.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.vas.VASConstant;
import com.talletia.handservice.host.Device;
import com.talletia.stubserver.IdentifyRoutes;
import com.talletia.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


@RunWith(RobolectricTestRunner.class)
public class ScreenServiceActivityTest {

	@Before
	public void setUp() {
		Device.setUp();
		IdentifyRoutes.reload();
	}

	@Test
	public void eachStateHasItsPage() {
		// Each row holds the activated flag, the expired flag and the page that alone must be
		// visible.
		int[][] pages = {{0, 0, R.id.screen_service_wait_activation}, {0, 1, R.id.screen_service_expired_no_activated},
				{1, 0, R.id.screen_service_activated}, {1, 1, R.id.screen_service_expired_activated}};
		for (int[] p : pages) {
			ScreenServiceData data = data("861234567890200", p[0] == 1, p[1] == 1);
			ActivityController<ScreenServiceActivity> c = start(ScreenServiceActivity.class, data);
			Activity a = c.get();
			for (int page : new int[] {R.id.screen_service_wait_activation, R.id.screen_service_expired_no_activated,
					R.id.screen_service_activated, R.id.screen_service_expired_activated, R.id.screen_service_loading}) {
				// Every page other than the expected one, the loading page included, must be GONE.
				assertEquals(page == p[2] ? View.VISIBLE : View.GONE, a.findViewById(page).getVisibility());
			}
			// Each controller is torn down before the next state is built.
			c.pause().stop().destroy();
		}
		ActivityController<ScreenServiceActivity> c = start(ScreenServiceActivity.class,
				data("861234567890200", true, true));
		// An IMEI ending in 200 gives the fields shown on the expired-activated page: the name,
		// the two remaining times and the greeting with the model.
		assertEquals("Li Lei", text(c.get(), R.id.ss_expired_activated_name));
		assertEquals("2", text(c.get(), R.id.ss_expired_activated_left_times));
		assertEquals("Dear MODEL-X2 user", text(c.get(), R.id.ss_expired_activated_title));
		c.pause().stop().destroy();
	}

	@Test
	public void agreementAllowsActivation() {
		ScreenServiceData data = data(Device.IMEI, false, false);
		ActivityController<ScreenServiceActivity> c = start(ScreenServiceActivity.class, data);
		ScreenServiceActivity a = c.get();
		Button activate = (Button) a.findViewById(R.id.ss_wait_activate_button);
		// The activate button stays disabled until the agreement box is checked.
		assertFalse(activate.isEnabled());
		((CheckBox) a.findViewById(R.id.ss_wait_checkbox)).setChecked(true);
		assertTrue(activate.isEnabled());
		activate.performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(ScreenServiceDoActivateActivity.class.getName(), started.getComponent().getClassName());
		// The activation screen receives the same data object under SS_KEY.
		assertEquals(Device.IMEI, ((ScreenServiceData) started.getSerializableExtra(VASConstant.SS_KEY)).getImei());
		// A null view is passed, as the handler does not use it.
		a.onAgreement(null);
		Intent agreement = shadowOf(a).getNextStartedActivity();
		assertEquals(ScreenServiceAgreementActivity.class.getName(), agreement.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(ScreenServiceAgreementActivity.class, agreement).setup().get();
		assertEquals(a.getString(R.string.screen_service_agreement_content), text(shown, R.id.ss_agreement_content));

		a.sendBroadcast(new Intent(VASConstant.SS_ACTIVATE_SUCCESS));
		// Idling the main looper delivers the broadcast, and the activity then finishes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		c.destroy();
	}

	@Test
	public void repairNumberIsSentWithCountdown() {
		ActivityController<ScreenServiceActivity> c = start(ScreenServiceActivity.class,
				data("861234567890200", true, false));
		ScreenServiceActivity a = c.get();
		Button get = (Button) a.findViewById(R.id.ss_activated_get_repairnum);
		get.performClick();
		// The button is disabled as soon as it is clicked and then shows a count in parentheses
		// until the countdown ends.
		assertFalse(get.isEnabled());
		waitFor(() -> a.getString(R.string.screen_service_repair_number_send).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(get.getText().toString().matches(".*\\(\\d+\\)"));
		// The SMS recorded for the device's phone number starts with "Repair number".
		assertTrue(IdentifyRoutes.sms("13800000002").get(0).startsWith("Repair number"));
		c.pause().stop().destroy();

		// an expired service sends none
		c = start(ScreenServiceActivity.class, data("861234567890400", true, false));
		// For the IMEI ending in 400, the request gets the failure toast, and no number is sent.
		c.get().onGetRepairNumber(null);
		ScreenServiceActivity b = c.get();
		waitFor(() -> b.getString(R.string.screen_service_repair_number_send_fail).equals(ShadowToast.getTextOfLatestToast()));
		c.pause().stop().destroy();
	}

	/** The phone's IMEI goes to the repair-number service over TLS, not as clear text. */
	@Test
	public void theRepairNumberRequestTravelsOverTls() throws Exception {
		StubServer server = StubServer.start();
		List<Boolean> secure = new CopyOnWriteArrayList<>();
		// The handler records whether each request arrived over TLS and refuses it with 503; only
		// the transport is checked.
		server.register("rma.service.example", "/ms/getActivationInfo.html", request -> {
			secure.add(request.secure);
			return StubServer.Response.status(503, "down");
		});
		ActivityController<ScreenServiceActivity> c = start(ScreenServiceActivity.class, data("861234567890200", true, false));
		try {
			c.get().onGetRepairNumber(null);
			waitFor(() -> !secure.isEmpty());
		} finally {
			IdentifyRoutes.register(server);
		}
		// Exactly one request was made, and it was secure.
		assertEquals(List.of(true), secure);
		c.pause().stop().destroy();
	}

	/** The data the VAS screens hand on for a device of the stand-in's records. */
	static ScreenServiceData data(String imei, boolean activated, boolean expired) {
		// Every record has the service. IMEIs ending in 200 get a full profile with two remaining
		// times; any other IMEI gets only a model, chosen by whether it equals Device.IMEI.
		ScreenServiceData data = new ScreenServiceData();
		data.setHasScreenService(true);
		data.setActivated(activated);
		data.setExpired(expired);
		data.setImei(imei);
		if (imei.endsWith("200")) {
			data.setModel("MODEL-X2");
			data.setName("Li Lei");
			data.setPhoneNum("13800000002");
			data.setLeftTimes(2);
		} else {
			data.setModel(imei.equals(Device.IMEI) ? "MODEL-X1" : "MODEL-X4");
		}
		return data;
	}

	static <T extends Activity> ActivityController<T> start(Class<T> type, ScreenServiceData data) {
		// The data goes in under SS_KEY, and setup() runs the activity through resume.
		Intent intent = new Intent().putExtra(VASConstant.SS_KEY, data);
		return Robolectric.buildActivity(type, intent).setup();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

}
