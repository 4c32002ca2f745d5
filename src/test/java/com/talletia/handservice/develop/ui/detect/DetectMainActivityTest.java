/*
 * Checks the detect page's grid and buttons, both when the page is its own activity and when the
 * main screen hosts it. setUp builds the standalone page. The first test clicks every grid cell in
 * turn and matches each started activity to the class at the same index. The hosted test builds
 * the main screen with a set build identity and an empty user name, idles the looper for half a
 * second, and then takes the embedded detect activity from the main screen's LocalActivityManager
 * field.
 */
package com.talletia.handservice.develop.ui.detect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.talletia.handservice.R;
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
import com.talletia.handservice.develop.ui.identify.IdentifyInfoActivity;
import com.talletia.handservice.develop.ui.main.HandServiceMainActivity;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The detect page, alone and hosted by the main screen: each cell opens its test, the buttons open the one-key run and identify. */
@RunWith(RobolectricTestRunner.class)
public class DetectMainActivityTest {
	private Activity page;

	@Before
	public void setUp() {
		Device.setUp();
		page = Robolectric.buildActivity(DetectMainActivity.class).setup().get();
	}

	@Test
	public void eachCellOpensItsTest() {
		// The eleven classes are listed in the grid's cell order, so the count check below fails
		// if the grid gains or loses a cell.
		Class<?>[] tests = {LcdStartActivity.class, RingstoneActivity.class, ReceiverActivity.class, AudioActivity.class,
				HeadsetStateActivity.class, CameraTestBeginActivity.class, DetectTouchActivity.class,
				DetectPhysicalKeyActivity.class, SensorDetectGuideActivity.class, VibratorActivity.class,
				OtherInfoActivity.class};
		GridView grid = (GridView) page.findViewById(R.id.detect_gridview);
		ListAdapter adapter = grid.getAdapter();
		assertEquals(tests.length, adapter.getCount());
		for (int i = 0; i < tests.length; i++) {
			View cell = adapter.getView(i, null, grid);
			// The click passes a freshly built cell view together with the adapter's id for that
			// position.
			grid.performItemClick(cell, i, adapter.getItemId(i));
			assertEquals(tests[i].getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void hostedByTheMainScreenACellOpensItsTest() {
		ShadowBuild.setBrand("ZTE");
		ShadowBuild.setManufacturer("ZTE");
		ShadowBuild.setModel("ZTE A2015");
		// The field is static, so it is set explicitly before the main screen is built.
		HandServiceMainActivity.moaUserName = "";
		HandServiceMainActivity main = Robolectric.buildActivity(HandServiceMainActivity.class).setup().get();
		// Runs the main-looper tasks that fall due within half a second before the hosted page is
		// looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The manager is a private field read by reflection, and detect is the id the page is
		// hosted under.
		Activity hosted = ((LocalActivityManager) ReflectionHelpers.getField(main, "manager")).getActivity("detect");
		GridView grid = (GridView) hosted.findViewById(R.id.detect_gridview);
		// Clears intents queued during the main screen's own startup, so the next one read comes
		// from the cell click.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Position 9 is VibratorActivity in the order checked above, and the item id of 0 passed
		// here does not change which test opens.
		grid.performItemClick(grid.getAdapter().getView(9, null, grid), 9, 0);
		assertEquals(VibratorActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buttonsOpenOneKeyDescriptionAndIdentify() {
		page.findViewById(R.id.start_btn).performClick();
		assertEquals(OnekeyDetectDescriptionActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.identify_btn).performClick();
		assertEquals(IdentifyInfoActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
