package com.talletia.handservice.develop.ui.detect.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.detect.DetectController;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/** The camera test: back then front through CameraTest, a full preview passes, a bad picture or no camera fails. */
@RunWith(RobolectricTestRunner.class)
public class CameraTestTest {

	@Before
	public void setUp() {
		Device.setUp();
		DetectController.getInstance().clearDetectData();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
	}

	private static CameraTest preview(Intent intent) {
		CameraTest test = Robolectric.buildActivity(CameraTest.class, intent).setup().get();
		SurfaceView surface = (SurfaceView) test.findViewById(R.id.surface_view);
		test.surfaceCreated(surface.getHolder());
		if (!test.isFinishing()) {
			test.surfaceChanged(surface.getHolder(), 0, 1080, 1920);
		}
		return test;
	}

	@Test
	public void backPassesAfterTheFullPreviewAndFrontFailsOnABadPicture() {
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		Camera back = Camera.open(0);
		shadowOf(back.getParameters()).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		shadowOf(back.getParameters()).addSupportedPreviewSize(1280, 720);
		back.release();
		CameraTestBeginActivity begin = Robolectric.buildActivity(CameraTestBeginActivity.class).setup().get();
		begin.findViewById(R.id.camera_next_text).performClick();

		Intent backIntent = shadowOf(begin).getNextStartedActivityForResult().intent;
		CameraTest backTest = preview(backIntent);
		assertEquals(getString(backTest, R.string.str_camera_back), text(backTest, R.id.camera_title_text));
		Camera.Parameters used = backTest.camera.getParameters();
		assertEquals(1280, used.getPreviewSize().width);
		assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, used.getFocusMode());
		assertTrue(backTest.isPreviewing);
		shadowOf(backTest.countDownTimer).invokeTick(2500);
		assertEquals("3", text(backTest, R.id.time_text));
		shadowOf(backTest.countDownTimer).invokeFinish();
		assertEquals(Activity.RESULT_OK, shadowOf(backTest).getResultCode());
		assertTrue(backTest.isFinishing());
		shadowOf(begin).receiveResult(backIntent, Activity.RESULT_OK, shadowOf(backTest).getResultIntent());

		Intent frontIntent = shadowOf(begin).getNextStartedActivityForResult().intent;
		CameraTest frontTest = preview(frontIntent);
		assertEquals(getString(frontTest, R.string.str_camera_front), text(frontTest, R.id.camera_title_text));
		frontTest.findViewById(R.id.surface_view).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(frontTest).getResultCode());
		assertEquals("null", shadowOf(frontTest).getResultIntent().getStringExtra(CameraTestBeginActivity.JPEG_SAVE_NAME));
		shadowOf(begin).receiveResult(frontIntent, Activity.RESULT_CANCELED, shadowOf(frontTest).getResultIntent());

		Intent show = shadowOf(begin).getNextStartedActivity();
		Activity result = Robolectric.buildActivity(CameraTestResultShowActivity.class, show).setup().get();
		assertEquals("Front camera: failed\nBack camera: passed", text(result, R.id.camera_result));
	}

	@Test
	public void aMissingCameraAndAnAbandonedTestAreCancelled() {
		CameraTest missing = preview(new Intent().putExtra(CameraTestBeginActivity.CAMERA_WHICH_INDEX, 1));
		assertTrue(missing.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).getResultCode());

		CameraTest test = preview(new Intent().putExtra(CameraTestBeginActivity.CAMERA_WHICH_INDEX, 0));
		test.findViewById(R.id.surface_view).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(test.countDownTimer).hasStarted());
		assertTrue(!test.isFinishing());
		shadowOf(test.countDownTimer).invokeFinish();
		assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
	}

	@Test
	public void resultScreenByIntentRecordsBothCameras() {
		Intent intent = new Intent().putExtra(CameraTestBeginActivity.CAMERA_TEST_REQUEST_CODE,
				CameraTestBeginActivity.CAMERA_BACK_RESULT_CODE).putExtra(CameraTestBeginActivity.JPEG_SAVE_NAME, "null");
		CameraTestResultActivity screen = Robolectric.buildActivity(CameraTestResultActivity.class, intent).setup().get();
		screen.findViewById(R.id.camera_success_text).performClick();
		Intent front = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(CameraTestBeginActivity.CAMERA_WHICH_FRONT, front.getIntExtra(CameraTestBeginActivity.CAMERA_WHICH_INDEX, -1));
		shadowOf(screen).receiveResult(front, Activity.RESULT_CANCELED, null);
		screen.findViewById(R.id.camera_failed_text).performClick();
		assertEquals("Back camera", DetectController.getInstance().getNormalDetectData().get(0)[0]);
		assertEquals("Front camera", DetectController.getInstance().getProblemDetectData().get(0)[0]);
		Activity result = Robolectric.buildActivity(CameraTestResultShowActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("Front camera: failed\nBack camera: passed", text(result, R.id.camera_result));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String getString(Activity a, int id) {
		return a.getString(id);
	}
}
