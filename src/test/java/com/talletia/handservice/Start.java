package com.talletia.handservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talletia.handservice.develop.ui.labour.service.ChatService;
import com.talletia.handservice.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app under Robolectric as a phone starts it. Starts the stand-in server and
 * sets the device up, launches the manifest's launcher activity, lets the splash time pass and
 * follows each started activity into the main screen, doing what a first-time user does where a
 * screen waits for a tap (the guide's agree and start, the data-use prompt's confirm). For each
 * screen it prints the activity and its visible texts and saves a PNG under target/screens/.
 * Run with: mvn -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {
	private static final int MAX_SCREENS = 10;
	private final File screens = new File("target/screens");
	private int shot;

	@Test
	public void start() throws Exception {
		Device.setUp();
		// one of the maker's phones, as the brand and model checks spell it
		ShadowBuild.setBrand("ZTE");
		ShadowBuild.setManufacturer("ZTE");
		ShadowBuild.setModel("ZTE A2015");
		screens.mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		// bindService hands a null binder unless one is registered: the labour chat binds ChatService
		ChatService chat = Robolectric.buildService(ChatService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ChatService.class),
				new ComponentName(app, ChatService.class), chat.onBind(null));
		// the outside account app is not installed: its service can't be bound
		shadowOf(app).declareActionUnbindable("org.zx.AuthComp.IMyService");
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity previous = null;
		for (int i = 0; i < MAX_SCREENS && intent != null; i++) {
			Activity activity = launch(intent);
			show(activity, "started");
			settle(3000);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null && !activity.isFinishing()) {
				show(activity, "after " + 3 + " s");
				next = actAsUser(activity);
			}
			previous = activity;
			intent = next;
		}
		System.out.println("== last screen: " + (previous == null ? "none" : previous.getClass().getName()));
	}

	private Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lets the given time pass on the main looper while the app's own threads run. */
	private static void settle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** What a first-time user taps where a screen waits: the guide's last page, then the prompt. */
	private Intent actAsUser(Activity activity) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		View root = activity.getWindow().getDecorView();
		ViewPager guide = root.findViewById(R.id.guide_pager);
		if (guide != null && guide.getAdapter() != null) {
			for (int page = 1; page < guide.getAdapter().getCount(); page++) {
				guide.setCurrentItem(page, false);
				settle(300);
				show(activity, "guide page " + (page + 1));
			}
			click(root, R.id.agree);
			show(activity, "agreed");
			click(root, R.id.start_btn);
		} else if (root.findViewById(R.id.dialog_confirm_btn) != null) {
			click(root, R.id.dialog_confirm_btn);
		} else if (root.findViewById(R.id.main_pager) != null) {
			for (int tab : new int[] {R.id.labour_text, R.id.aftersale_service, R.id.detect}) {
				if (root.findViewById(tab).isShown()) {
					click(root, tab);
					settle(2000);
					show(activity, "tab " + ((TextView) root.findViewById(tab)).getText());
				}
			}
		}
		settle(500);
		return shadowOf(app).getNextStartedActivity();
	}

	private static void click(View root, int id) {
		for (View v : all(root)) {
			if (v.getId() == id && v.isShown()) {
				v.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new IllegalStateException("no " + root.getResources().getResourceEntryName(id) + " shown");
	}

	private static List<View> all(View view) {
		List<View> views = new ArrayList<>();
		views.add(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				views.addAll(all(group.getChildAt(i)));
			}
		}
		return views;
	}

	/** Prints the activity and its visible texts and saves a picture of its window. */
	private void show(Activity activity, String when) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth();
		int h = root.getHeight();
		if (w == 0 || h == 0) {
			w = activity.getResources().getDisplayMetrics().widthPixels;
			h = activity.getResources().getDisplayMetrics().heightPixels;
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
		}
		shot++;
		String name = String.format("%02d-%s", shot, activity.getClass().getSimpleName());
		System.out.println("== screen " + name + " (" + activity.getClass().getName() + ", " + when + ")");
		Rect rect = new Rect();
		for (View v : all(root)) {
			if (v instanceof TextView && v.isShown() && v.getGlobalVisibleRect(rect)) {
				String text = ((TextView) v).getText().toString().trim();
				if (!text.isEmpty()) {
					System.out.println("   " + text.replace('\n', ' '));
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		File file = new File(screens, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture: " + file.getPath());
	}
}
