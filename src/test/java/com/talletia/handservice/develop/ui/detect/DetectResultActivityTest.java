package com.talletia.handservice.develop.ui.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.online.db.HistoryInfo;
import com.talletia.handservice.develop.ui.online.db.ProviderCommon;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The report: its three lists, the one stored report that each run replaces, and the lists after storing. */
@RunWith(RobolectricTestRunner.class)
public class DetectResultActivityTest {
	private final DetectController controller = DetectController.getInstance();
	private Context context;

	@Before
	public void setUp() {
		Device.setUp();
		context = RuntimeEnvironment.getApplication();
		controller.clearDetectData();
	}

	private ArrayList<HistoryInfo> store(ActivityController<DetectResultActivity> report)
			throws InterruptedException {
		report.pause().stop().destroy();
		for (int i = 0; i < 100 && !(controller.getNormalDetectData().isEmpty()
				&& controller.getProblemDetectData().isEmpty() && controller.getSkipDetectData().isEmpty()); i++) {
			Thread.sleep(50);
		}
		return ProviderCommon.getDetectHistoryInfos(context);
	}

	@Test
	public void emptySectionsHideAndEachRunReplacesTheStoredReport() throws Exception {
		controller.addNormalDetectData(new String[] {"Display"});
		controller.addSkipDetectData(new String[] {"Headset", "Not checked"});
		ActivityController<DetectResultActivity> first = Robolectric.buildActivity(DetectResultActivity.class).setup();
		Activity a = first.get();
		assertEquals(View.GONE, a.findViewById(R.id.problem_title).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.problem_layout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.other_title).getVisibility());
		assertEquals("[Headset, Not checked]", OneKeyDetectTest.texts(a, R.id.other_layout));
		ArrayList<HistoryInfo> stored = store(first);
		assertEquals(1, stored.size());
		assertEquals("[\"Display\"]", stored.get(0).getNormalReport());
		assertEquals("[{\"item\":\"Headset\",\"itemResult\":\"Not checked\"}]", stored.get(0).getSkipReport());
		assertTrue(controller.getSkipDetectData().isEmpty());

		controller.addNormalDetectData(new String[] {"Vibrator"});
		controller.addProblemDetectData(new String[] {"Keys", "Abnormal"});
		stored = store(Robolectric.buildActivity(DetectResultActivity.class).setup());
		assertEquals(1, stored.size());
		assertEquals("[\"Vibrator\"]", stored.get(0).getNormalReport());
		assertEquals("[{\"item\":\"Keys\",\"itemResult\":\"Abnormal\"}]", stored.get(0).getProblemReport());
		assertEquals("[]", stored.get(0).getSkipReport());
	}

	@Test
	public void viewingTheLastReportStoresNothingNew() throws Exception {
		controller.addProblemDetectData(new String[] {"Touch screen", "Abnormal"});
		store(Robolectric.buildActivity(DetectResultActivity.class).setup());
		controller.addNormalDetectData(new String[] {"Display"});
		ActivityController<DetectResultActivity> last = Robolectric.buildActivity(DetectResultActivity.class,
				new android.content.Intent().putExtra(DetectResultActivity.IS_LASTDETECT, true)).setup();
		assertEquals("[Touch screen, Abnormal]", OneKeyDetectTest.texts(last.get(), R.id.problem_layout));
		assertEquals("[]", OneKeyDetectTest.texts(last.get(), R.id.normal_layout));
		last.pause().stop().destroy();
		Thread.sleep(200);
		assertEquals("[]", ProviderCommon.getDetectHistoryInfos(context).get(0).getNormalReport());
		assertEquals(1, controller.getNormalDetectData().size());
	}
}
