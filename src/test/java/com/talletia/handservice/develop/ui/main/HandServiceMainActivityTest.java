/*
 * Drives the main screen: a pager of hosted pages behind tabs, a send bar tied to the online page,
 * back-key handling, chat notifications and a network error bar. setUp keeps the StubServer that
 * Device.setUp returns and resets the static fields moaUserName and iMsgCount, because statics
 * survive from test to test. makersPhone must run before start so the activity builds the maker's
 * layout. start idles the main looper for 500 ms so posted setup work runs. page reaches a hosted
 * page through the private manager field.
 */
package com.talletia.handservice.develop.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.about.UpdateDialogActivity;
import com.talletia.handservice.develop.ui.aftersale.AfterSaleNewActivity;
import com.talletia.handservice.develop.ui.detect.DetectMainActivity;
import com.talletia.handservice.develop.ui.labour.Agent;
import com.talletia.handservice.develop.ui.labour.service.ChatService;
import com.talletia.handservice.develop.ui.online.MoreActivity;
import com.talletia.handservice.develop.ui.online.OnlineServiceActivity;
import com.talletia.handservice.develop.ui.setting.SettingsActivity;
import com.talletia.handservice.host.Device;
import com.talletia.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HandServiceMainActivityTest {
	private Application app;
	private StubServer server;

	@Before
	public void setUp() {
		server = Device.setUp();
		app = RuntimeEnvironment.getApplication();
		// An empty name is the signed-out state, which makes the send-bar test get the sign-in
		// dialog; iMsgCount 1 is the count the notification test expects in its text.
		HandServiceMainActivity.moaUserName = "";
		HandServiceMainActivity.iMsgCount = 1;
	}

	private static void makersPhone() {
		ShadowBuild.setBrand("ZTE");
		ShadowBuild.setManufacturer("ZTE");
		ShadowBuild.setModel("ZTE A2015");
	}

	private HandServiceMainActivity start() {
		HandServiceMainActivity main = Robolectric.buildActivity(HandServiceMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return main;
	}

	private static Activity page(HandServiceMainActivity main, String id) {
		return ((LocalActivityManager) ReflectionHelpers.getField(main, "manager")).getActivity(id);
	}

	private String nextStarted() {
		Intent next = shadowOf(app).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so each call sees the next start,
		// or null when none is left.
		return next == null ? null : next.getComponent().getClassName();
	}

	/** On the maker's phone: three hosted pages, and the tabs switch between them. */
	@Test
	public void tabsSwitchTheHostedPages() {
		makersPhone();
		HandServiceMainActivity main = start();
		ScrollViewGroup pager = main.findViewById(R.id.main_pager);
		// The pager has one more child than there are hosted pages: 4 here with three pages, 3 on
		// other phones.
		assertEquals(4, pager.getChildCount());
		assertTrue(page(main, "online") instanceof OnlineServiceActivity);
		assertTrue(page(main, "aftersale") instanceof AfterSaleNewActivity);
		assertTrue(page(main, "detect") instanceof DetectMainActivity);
		assertEquals(main.getString(R.string.detect), ((TextView) main.findViewById(R.id.detect)).getText().toString());

		main.findViewById(R.id.aftersale_service).performClick();
		assertEquals(1, pager.getCurScreen());
		// The send bar is hidden away from the online page and comes back when the online tab is
		// chosen.
		assertEquals(View.GONE, main.findViewById(R.id.send_layout).getVisibility());
		main.findViewById(R.id.detect).performClick();
		assertEquals(2, pager.getCurScreen());
		main.findViewById(R.id.online).performClick();
		assertEquals(0, pager.getCurScreen());
		assertEquals(View.VISIBLE, main.findViewById(R.id.send_layout).getVisibility());

		// The swipe goes left from x 300 to 60 in steps of 80 pixels, 30 ms apart, and lifts at
		// 120 ms; from screen 0 it should move one screen, to 1, once a second of idle lets the
		// scroll settle.
		long t = SystemClock.uptimeMillis();
		int[] xs = {300, 220, 140, 60};
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, action, xs[i], 300, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 60, 300, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, pager.getCurScreen());

		main.findViewById(R.id.settings).performClick();
		assertEquals(SettingsActivity.class.getName(), nextStarted());
	}

	/** Elsewhere: no third page, no detect tab and no chat modes. */
	@Test
	public void otherPhonesHaveTwoPages() {
		HandServiceMainActivity main = start();
		ScrollViewGroup pager = main.findViewById(R.id.main_pager);
		assertEquals(3, pager.getChildCount());
		assertEquals(View.GONE, main.findViewById(R.id.detect).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.labour_text).getVisibility());
		// Although hidden on this phone, the detect tab still responds to a click, and it selects
		// screen 1.
		main.findViewById(R.id.detect).performClick();
		assertEquals(1, pager.getCurScreen());
	}

	/** The send bar: questions go to the online page, chat needs an account, emoticons, pictures. */
	@Test
	public void sendBarSendsQuestionsAndInsertsEmoticons() throws Exception {
		makersPhone();
		HandServiceMainActivity main = start();
		EditText edit = main.findViewById(R.id.send_edit);
		main.findViewById(R.id.send_btn).performClick();
		// Sending with an empty field only shows the input_null toast.
		assertEquals(main.getString(R.string.input_null), ShadowToast.getTextOfLatestToast());

		int asked = server.requests().size();
		edit.setText("battery");
		main.findViewById(R.id.send_btn).performClick();
		assertEquals("", edit.getText().toString());
		// The click returns before the question reaches the server, so this polls the request
		// count every 50 ms for up to 100 rounds, about five seconds.
		for (int i = 0; i < 100 && server.requests().size() == asked; i++) {
			Thread.sleep(50);
		}
		assertTrue(server.requests().size() > asked);

		main.findViewById(R.id.common_problem_img).performClick();
		assertEquals(MoreActivity.class.getName(), nextStarted());

		// The labour tab switches to chat mode, which shows the face button; sending there while
		// signed out starts UpdateDialogActivity with dialog_key 260.
		main.findViewById(R.id.labour_text).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.face_img_img).getVisibility());
		edit.setText("hello");
		main.findViewById(R.id.send_btn).performClick();
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(UpdateDialogActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(260, login.getIntExtra("dialog_key", 0));

		main.findViewById(R.id.face_img_img).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.insert_layout).getVisibility());
		main.findViewById(R.id.insert_camera).performClick();
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		main.findViewById(R.id.insert_emotion).performClick();
		GridView grid = main.findViewById(R.id.gv_emotion);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The emotion grid has 34 entries; clicking position 0 with an empty field inserts
		// "[e01]".
		assertEquals(34, grid.getAdapter().getCount());
		edit.setText("");
		grid.performItemClick(null, 0, 0);
		assertEquals("[e01]", edit.getText().toString());
	}

	/** Signed in, the first question in agent mode opens a chat and reaches the agent once it is accepted. */
	@Test
	public void firstQuestionToAnAgentReachesTheAgent() throws Exception {
		makersPhone();
		Agent.call("reset");
		HandServiceMainActivity.moaUserName = "Tom";
		// The service is created by hand and its binder registered for its intent, so the
		// activity's bindService connects to this instance; it is destroyed in finally even if the
		// wait fails.
		ServiceController<ChatService> chat = Robolectric.buildService(ChatService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ChatService.class),
				new ComponentName(app, ChatService.class), chat.get().onBind(null));
		try {
			HandServiceMainActivity main = start();
			main.findViewById(R.id.labour_text).performClick();
			((EditText) main.findViewById(R.id.send_edit)).setText("Is my phone covered?");
			main.findViewById(R.id.send_btn).performClick();
			Agent.await(() -> Agent.call("list").toString().contains("Is my phone covered?"));
		} finally {
			chat.destroy();
		}
	}

	/** Back twice within two seconds leaves; a single press only warns. */
	@Test
	public void backTwiceExits() {
		HandServiceMainActivity main = start();
		// The first down only warns. After 2.1 s of idle the two-second window has passed, so the
		// next down warns again instead of leaving. A second down inside the new window, then an
		// up, finishes the screen.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals(main.getString(R.string.keyback_click_notification), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.dispatchKeyEvent(back);
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	/** While a chat runs, back asks first; only a confirmed exit leaves. */
	@Test
	public void backDuringChatAsksFirst() {
		HandServiceMainActivity main = start();
		// Setting labourServerRunning on the online page makes back start the exit dialog for
		// result with request code 1000002 instead of leaving.
		ReflectionHelpers.setField(page(main, "online"), "labourServerRunning", true);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LabourServiceExitActivity.class.getName(), ask.intent.getComponent().getClassName());
		assertEquals(1000002, ask.requestCode);

		LabourServiceExitActivity dialog = Robolectric.buildActivity(LabourServiceExitActivity.class, ask.intent)
				.setup().get();
		dialog.findViewById(R.id.cancel).performClick();
		// The result cancel leaves on the dialog is handed back to the main screen, which stays;
		// the result after confirm is RESULT_OK, which finishes it.
		shadowOf(main).receiveResult(ask.intent, shadowOf(dialog).getResultCode(), null);
		assertFalse(main.isFinishing());
		dialog = Robolectric.buildActivity(LabourServiceExitActivity.class, ask.intent).setup().get();
		dialog.findViewById(R.id.confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
		assertTrue(main.isFinishing());
	}

	/** A chat message while the chat is not in view is notified; tapping it brings the chat up. */
	@Test
	public void newMessageNotificationReopensTheChat() {
		makersPhone();
		ActivityController<HandServiceMainActivity> controller = Robolectric.buildActivity(HandServiceMainActivity.class)
				.setup();
		HandServiceMainActivity main = controller.get();
		main.findViewById(R.id.aftersale_service).performClick();
		// The message arrives while the after-sale page is shown; its <br> becomes a space in the
		// content text, next to the count 1 set in setUp.
		main.showMsgNotification("Hello<br>there");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(666);
		assertEquals(main.getString(R.string.noti_msg_content, 1, "Hello there"),
				shadowOf(notification).getContentText().toString());

		// Delivering the notification's saved intent as a new intent brings the pager back to
		// screen 0 with the labour tab selected and the intelligent tab not.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		controller.pause().newIntent(tap).resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, ((ScrollViewGroup) main.findViewById(R.id.main_pager)).getCurScreen());
		assertTrue(main.findViewById(R.id.labour_text).isSelected());
		assertFalse(main.findViewById(R.id.intelligent_text).isSelected());

		// With notifications turned off in Preferences and the old one cleared, no notification of
		// id 666 is posted.
		new com.talletia.handservice.develop.util.Preferences(app).setNotification(false);
		nm.cancelAll();
		main.showMsgNotification("again");
		assertNull(shadowOf(nm).getNotification(666));
	}

	/** Losing the network shows the error bar, which opens the settings; reconnecting hides it. */
	@Test
	public void networkErrorBarFollowsTheConnection() {
		HandServiceMainActivity main = start();
		View netError = main.findViewById(R.id.net_error);
		assertEquals(View.GONE, netError.getVisibility());
		// The bar follows the connectivity broadcast, which is delivered when the main looper
		// idles, so each switch of the wifi is followed by a broadcast.
		Device.wifi(app, false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, netError.getVisibility());
		netError.performClick();
		// Tapping the bar opens the system settings screen.
		assertEquals("android.settings.SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
		Device.wifi(app, true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, netError.getVisibility());
	}
}
