/*
 * Runs VASUtils against IdentifyRoutes and captures the Message that it posts to a main-looper
 * Handler. Each case calls run, idles the looper so handleMessage stores a copy, and then checks
 * the message's what, the VASData state and type, and the ScreenServiceData flags. After the
 * table, the constructor without a phone number is used to read the info text and the owner
 * fields.
 */
package com.talletia.handservice.develop.ui.vas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talletia.handservice.develop.ui.screenservice.ScreenServiceData;
import com.talletia.handservice.host.Device;
import com.talletia.stubserver.IdentifyRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server's answer codes as the VAS screens get them: message, state and service flags. */
@RunWith(RobolectricTestRunner.class)
public class VASUtilsTest {
	private Message last;
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain makes a copy, because the message handed to handleMessage is recycled
			// after dispatch.
			last = Message.obtain(msg);
		}
	};

	@Before
	public void setUp() {
		Device.setUp();
		IdentifyRoutes.reload();
	}

	@Test
	public void eachServiceState() {
		// imei, phone, expected message, state, activated, expired
		Object[][] cases = {
				{Device.IMEI, "", VASConstant.HAS_VAS, 2, false, false},
				{"861234567890300", "", VASConstant.HAS_VAS, 3, false, true},
				{"861234567890200", "13800000002", VASConstant.HAS_VAS, 4, true, false},
				{"861234567890400", "", VASConstant.HAS_VAS, 5, true, true},
				{"861234567890500", "", VASConstant.HAS_NO_VAS, 0, false, false},
				{"861234567890200", "13900000000", VASConstant.HAS_NO_VAS, 6, false, false},
				{"861234567890600", "", VASConstant.HAS_VAS, 8, false, false},
				{"869999999999999", "", VASConstant.HAS_NO_VAS, 0, false, false}};
		for (Object[] c : cases) {
			// run is called on the test thread, so the only deferred step is the post to the
			// handler, which the idle on the next line clears.
			new VASUtils(RuntimeEnvironment.getApplication(), handler, (String) c[0], (String) c[1]).run();
			shadowOf(Looper.getMainLooper()).idle();
			// Prefix for assertion messages, so that a failing row names its IMEI and phone.
			String at = c[0] + "/" + c[1];
			assertEquals(at, c[2], last.what);
			VASData vas = (VASData) last.obj;
			ScreenServiceData data = (ScreenServiceData) vas.getData();
			assertEquals(at, c[3], vas.getState());
			// The type is 1 in every case.
			assertEquals(at, 1, vas.getType());
			assertEquals(at, c[4], data.isActivated());
			assertEquals(at, c[5], data.isExpired());
		}
		VASData error = (VASData) last.obj;
		// The three-argument constructor, with no phone number.
		new VASUtils(RuntimeEnvironment.getApplication(), handler, "861234567890600").run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("The service is being moved, try again later.",
				((ScreenServiceData) ((VASData) last.obj).getData()).getInfo());
		// The same IMEI without a phone number still returns the owner's details, the number among
		// them.
		new VASUtils(RuntimeEnvironment.getApplication(), handler, "861234567890200").run();
		shadowOf(Looper.getMainLooper()).idle();
		ScreenServiceData active = (ScreenServiceData) ((VASData) last.obj).getData();
		assertEquals("Li Lei", active.getName());
		assertEquals("13800000002", active.getPhoneNum());
		assertEquals(2, active.getLeftTimes());
		assertEquals("MODEL-X2", active.getModel());
	}
}
