/*
 * Tests the update dialog against the stub server that Device.setUp returns. dialog_key 256 starts
 * a version check: the loading view shows first, and check() waits until it hides, after which the
 * found-version view or the checked-over view holds the outcome. The update broadcast instead
 * hands a version straight to the dialog, and key 260 is a notice that leads to sign-in. One test
 * swaps the server's upgrade route and puts the default routes back afterwards.
 */
package com.talletia.handservice.develop.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.user.UserLoginActivity;
import com.talletia.handservice.host.Device;
import com.talletia.stubserver.MainRoutes;
import com.talletia.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogActivityTest {
	private Application app;
	private StubServer server;

	@Before
	public void setUp() {
		server = Device.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Waits up to 200 rounds, each 50 ms of real sleep plus 50 ms of looper time (about 10 s), for
	 * the loading view to hide. The sleep gives the request thread time to answer, and the idle
	 * runs what it posted to the main thread. It returns even if the view never hid, so the
	 * assertions then fail.
	 */
	private UpdateDialogActivity check() throws InterruptedException {
		Intent intent = new Intent(app, UpdateDialogActivity.class).putExtra("dialog_key", 256);
		UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get();
		// The loading view must show before any reply arrives, which proves the check started.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_loading_dialog).getVisibility());
		for (int i = 0; i < 200 && dialog.findViewById(R.id.update_loading_dialog).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return dialog;
	}

	/**
	 * Reads the text of the view with this id under the parent; a missing id or a view that is not
	 * a TextView throws.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The server holds a newer version than the installed 1.0: it is offered and Update downloads it. */
	@Test
	public void offersTheNewerVersion() throws Exception {
		UpdateDialogActivity dialog = check();
		View found = dialog.findViewById(R.id.update_found_version_dialog);
		assertEquals(View.VISIBLE, found.getVisibility());
		// update_info begins with the version name and a newline, with the notes after it, as the
		// broadcast test shows in full.
		assertTrue(text(found, R.id.update_info).startsWith("1.1\n"));
		// The request log records method, host and path, which proves the check went to the
		// upgrade endpoint.
		assertTrue(server.requests().contains("POST appupgrade.example /AppUpgradeServer/api/singleUpdate"));

		found.findViewById(R.id.update).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://apk-download.example/handservice/HandService-1.1.apk"), view.getData());
		assertTrue(dialog.isFinishing());
	}

	/** With the newest version installed, nothing is offered. */
	@Test
	public void saysNewestWhenInstalledIsNewest() throws Exception {
		// With versionCode 2 installed, the version the server holds is no longer newer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		UpdateDialogActivity dialog = check();
		View over = dialog.findViewById(R.id.update_checkedover_dialog);
		assertEquals(View.VISIBLE, over.getVisibility());
		assertEquals(dialog.getString(R.string.new_version), text(over, R.id.message));
		over.findViewById(R.id.ok_btn).performClick();
		assertTrue(dialog.isFinishing());
	}

	/** An empty reply, or one without the version fields, is a service error, not the newest version. */
	@Test
	public void unreadableRepliesAreAServiceError() throws Exception {
		try {
			// First an empty body, then a success code whose single data entry lacks the version
			// fields; both must end in the service-error message.
			for (String reply : new String[] { "", "{\"result\":{\"resultCode\":\"1\"},\"data\":[{}]}" }) {
				// Overrides the upgrade route for this round; the lambda replies with the current
				// string.
				server.register("appupgrade.example", "/AppUpgradeServer/api/singleUpdate",
						request -> StubServer.Response.json(reply));
				Intent intent = new Intent(app, UpdateDialogActivity.class).putExtra("dialog_key", 256);
				View over = Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get()
						.findViewById(R.id.update_checkedover_dialog);
				// Waits for the checked-over view rather than for the loading view to hide, since
				// an error reply shows that view with its message.
				for (int i = 0; i < 200 && over.getVisibility() != View.VISIBLE; i++) {
					Thread.sleep(50);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				}
				assertEquals(app.getString(R.string.service_error), text(over, R.id.message));
			}
		} finally {
			// Restores the default routes even when an assertion fails, so the overriding handler
			// is not left on the server.
			MainRoutes.register(server);
		}
	}

	/** The update broadcast shows the found-version dialog of the version it carries. */
	@Test
	public void broadcastShowsTheFoundVersion() {
		String json = "{\"versionCode\":3,\"version\":\"2.0\",\"releaseNotes\":\"Notes\","
				+ "\"downloadURL\":\"http://apk-download.example/a.apk\"}";
		// No network is involved: the receiver passes this JSON on in the intent it starts, so the
		// dialog needs no polling.
		new UpdateDialogReceiver().onReceive(app,
				new Intent(UpdateDialogReceiver.UPDATE_DIALOG_RECEIVER).putExtra("json", json));
		Intent intent = shadowOf(app).getNextStartedActivity();
		UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get();
		View found = dialog.findViewById(R.id.update_found_version_dialog);
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals("2.0\nNotes", text(found, R.id.update_info));
	}

	/** The sign-in notice (labour chat without an account) leads to the sign-in screen. */
	@Test
	public void signInNoticeOpensSignIn() {
		// Key 260 shows the checked-over view as a notice, with no check and nothing to wait for.
		Intent intent = new Intent(app, UpdateDialogActivity.class).putExtra("dialog_key", 260);
		UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get();
		View over = dialog.findViewById(R.id.update_checkedover_dialog);
		assertEquals(dialog.getString(R.string.attention_content_login), text(over, R.id.message));
		over.findViewById(R.id.ok_btn).performClick();
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
