/*
 * Uses the process-wide DetectController singleton. For that reason setUp clears its result lists
 * and sets the application as its start context before each test, so no data carries over from one
 * test to the next. setDetectIndex receives the current step activity and the next index, and the
 * tests check what it finishes and what it starts.
 */
package com.talletia.handservice.develop.ui.detect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one-key chain's cancel and no-start cases (OneKeyDetectTest runs the chain in order). */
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
	public void cancelClearsTheListsAndOpensNothing() {
		controller.addNormalDetectData(new String[] {"Display"});
		controller.addProblemDetectData(new String[] {"Keys", "Abnormal"});
		controller.addSkipDetectData(new String[] {"Headset", "Not checked"});
		Activity step = Robolectric.buildActivity(Activity.class).create().get();
		// CANCEL_DETECT empties all three lists. The INDICATOR_LIGHT step that follows then opens
		// nothing and does not finish the step activity.
		controller.setDetectIndex(step, DetectController.CANCEL_DETECT);
		controller.setDetectIndex(step, DetectController.INDICATOR_LIGHT);
		assertFalse(step.isFinishing());
		// Started activities are read from the application, the context the controller starts them
		// from.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(controller.getNormalDetectData().isEmpty());
		assertTrue(controller.getProblemDetectData().isEmpty());
		assertTrue(controller.getSkipDetectData().isEmpty());
	}

	@Test
	public void withoutTheStartContextAStepFinishesAndNothingOpens() {
		// With a null context, the controller finishes the current step without starting the next
		// one.
		controller.setContext(null);
		Activity step = Robolectric.buildActivity(Activity.class).create().get();
		controller.setDetectIndex(step, DetectController.DISPLAY);
		assertTrue(step.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
