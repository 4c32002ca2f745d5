package com.talletia.handservice.develop.ui.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.talletia.handservice.develop.ui.detect.audio.AudioActivity;
import com.talletia.handservice.develop.ui.detect.audio.HeadsetStateActivity;
import com.talletia.handservice.develop.ui.detect.audio.ReceiverActivity;
import com.talletia.handservice.develop.ui.detect.audio.RingstoneActivity;
import com.talletia.handservice.develop.ui.detect.camera.CameraTestBeginActivity;
import com.talletia.handservice.develop.ui.detect.lcd.LcdStartActivity;
import com.talletia.handservice.develop.ui.detect.other.OtherInfoActivity;
import com.talletia.handservice.develop.ui.detect.physicalkey.DetectPhysicalKeyActivity;
import com.talletia.handservice.develop.ui.detect.sensor.SensorDetectGuideActivity;
import com.talletia.handservice.develop.ui.detect.touch.DetectTouchActivity;
import com.talletia.handservice.develop.ui.detect.vibrator.VibratorActivity;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one-key chain: which screen follows each finished step, and the cancel and no-start cases. */
@RunWith(RobolectricTestRunner.class)
public class DetectControllerTest {
	private final DetectController controller = DetectController.getInstance();
	private Application app;

	@Before
	public void setUp() {
		Device.setUp();
		app = RuntimeEnvironment.getApplication();
		controller.clearDetectData();
		controller.setContext(app);
	}

	@Test
	public void eachFinishedStepOpensTheNextInOrder() {
		int[] codes = {0x100, 0x101, 0x102, 0x103, 0x104, 0x105, 0x106, 0x107, 0x108, 0x109, 0x110, 0x112};
		Class<?>[] next = {LcdStartActivity.class, RingstoneActivity.class, ReceiverActivity.class, AudioActivity.class,
				HeadsetStateActivity.class, CameraTestBeginActivity.class, DetectTouchActivity.class,
				DetectPhysicalKeyActivity.class, SensorDetectGuideActivity.class, VibratorActivity.class,
				OtherInfoActivity.class, DetectResultActivity.class};
		for (int i = 0; i < codes.length; i++) {
			Activity step = Robolectric.buildActivity(Activity.class).create().get();
			controller.setDetectIndex(step, codes[i]);
			assertTrue(step.isFinishing());
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals(next[i].getName(), intent.getComponent().getClassName());
			assertTrue(intent.getBooleanExtra(DetectMainActivity.ONEKEY_DETECT, false));
			assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}
	}

	@Test
	public void cancelClearsTheListsAndOpensNothing() {
		controller.addNormalDetectData(new String[] {"Display"});
		controller.addProblemDetectData(new String[] {"Keys", "Abnormal"});
		controller.addSkipDetectData(new String[] {"Headset", "Not checked"});
		Activity step = Robolectric.buildActivity(Activity.class).create().get();
		controller.setDetectIndex(step, DetectController.CANCEL_DETECT);
		controller.setDetectIndex(step, DetectController.INDICATOR_LIGHT);
		assertFalse(step.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(controller.getNormalDetectData().isEmpty());
		assertTrue(controller.getProblemDetectData().isEmpty());
		assertTrue(controller.getSkipDetectData().isEmpty());
	}

	@Test
	public void withoutTheStartContextAStepFinishesAndNothingOpens() {
		controller.setContext(null);
		Activity step = Robolectric.buildActivity(Activity.class).create().get();
		controller.setDetectIndex(step, DetectController.DISPLAY);
		assertTrue(step.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
