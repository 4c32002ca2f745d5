/*
 * Runs the splash and first-run guide screen. onCreate may hand ZTE devices to an update dialog,
 * calls Preferences.setSupportedCN and the application's initLocationInfo, then shows a loading
 * view and schedules loadingRunnable one second later. That runnable either leaves at once when
 * the stored guide flag is off, or animates the loading view away over a ViewPager of guide pages
 * whose indicator and start button follow the selected page. Leaving goes through toOtherActivity,
 * which picks the traffic prompt or the main screen from a stored flag, and onDestroy cancels the
 * pending runnable.
 */
package com.talletia.handservice.develop.ui.main;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talletia.handservice.MyApplication;
import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.about.UpdateDialogActivity;
import com.talletia.handservice.develop.util.Constant;
import com.talletia.handservice.develop.util.Preferences;

@SuppressLint({"HandlerLeak", "Recycle"})
public class WelcomeActivity extends SuperActivity {
	private LinearLayout loadingView;
	private ImageView guideIndex;
	private ViewPager guidePager;
	private LocalActivityManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_activity);
		// finish() inside handleZTEPhone does not stop this method, so the setup calls below still
		// run on ZTE devices.
		handleZTEPhone();
		setLanguage();
		initPosition();
		init(savedInstanceState);
	}
	
	/**
	 * ZTE机型：弹出更新对话框并结束当前页面
	 */
	private void handleZTEPhone(){
		if(UIUtils.isZTE()){
			Intent updateDialogIntent = new Intent(this, UpdateDialogActivity.class);
			updateDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			updateDialogIntent.putExtra("dialog_key", 258);
			startActivity(updateDialogIntent);
			finish();
		}
	}


	private void initPosition() {
		MyApplication application=(MyApplication) getApplication();
		application.initLocationInfo();
	}

	private void setLanguage() {
		Preferences preferences = new Preferences(this);
		preferences.setSupportedCN();

	}

	private void init(Bundle savedInstanceState) {
		// Single-activity mode is set to true. dispatchCreate passes the saved state on before the
		// manager is given to UIUtils.showGuide together with the pager.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);

		loadingView = (LinearLayout) findViewById(R.id.loading);
		loadingView.setVisibility(View.VISIBLE);
		// The guide setup below runs immediately, and the loading view stays shown until
		// loadingRunnable fires 1000 ms later.
		handler.postDelayed(loadingRunnable, 1000L);

		guideIndex = (ImageView) findViewById(R.id.guide_index_img);
		guideIndex.setBackgroundResource(R.drawable.guide_index_one);
		guidePager = (ViewPager) findViewById(R.id.guide_pager);
		UIUtils util = new UIUtils();
		util.showGuide(WelcomeActivity.this, manager, guidePager,
				onPageChangeListener);
		if (isPlayingBeepSound()) {
		}

	}

	// Returns true and stores the current time when no time was stored (-1) or when at least
	// Constant.PLAY_SOUND_INTERVAL ms have passed since the stored time. Otherwise it returns
	// false and keeps the old time. For example, with an interval of 60000 and 30000 ms elapsed,
	// the result is false.
	private boolean isPlayingBeepSound() {
		boolean shouldPlaying = false;
		Preferences preferences = new Preferences(WelcomeActivity.this);
		long lastTime = preferences.getPlaySountLastTime();
		long currentTime = System.currentTimeMillis();
		if (lastTime == -1) {
			preferences.setPlaySoundTime();
			shouldPlaying = true;
		} else {
			long timeDiff = currentTime - lastTime;
			if (timeDiff < Constant.PLAY_SOUND_INTERVAL) {
				shouldPlaying = false;
			} else {
				shouldPlaying = true;
				preferences.setPlaySoundTime();
			}
		}
		return shouldPlaying;
	}

	// Used only to post and cancel loadingRunnable; it handles no messages of its own.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	private Runnable loadingRunnable = new Runnable() {
		@Override
		public void run() {
			loadingView.setClickable(false);
			Preferences preferences = new Preferences(WelcomeActivity.this);
			// When the guide flag is false, the guide is skipped and navigation happens right
			// away. Otherwise the left-moving animation from UIUtils is started on the loading
			// view.
			if (!preferences.getGuideVisiable()) {
				toOtherActivity();
			} else {
				Animation animation = UIUtils.getToLeftAnimation(
						WelcomeActivity.this, loadingView);
				loadingView.startAnimation(animation);
			}
		}
	};

	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int page) {
			// Indicator images come from the guide_index array. Pages inside its range show their
			// image, the last of them also shows the start button, and later pages hide the
			// indicator. For example, with three images, pages 0 and 1 hide the button, page 2
			// shows it, and page 3 hides the indicator.
			SelfPagerAdapter pagerAdapter = (SelfPagerAdapter) guidePager
					.getAdapter();
			View view = (View) pagerAdapter.getViewList().get(page);
			TypedArray guideIndexArray = getResources().obtainTypedArray(
					R.array.guide_index);
			if (page > guideIndexArray.length() - 1) {
				guideIndex.setVisibility(View.GONE);
			} else {
				guideIndex.setImageDrawable(guideIndexArray.getDrawable(page));
				guideIndex.setVisibility(View.VISIBLE);
				Button startBtn = (Button) view.findViewById(R.id.start_btn);
				if (page == guideIndexArray.length() - 1) {
					startBtn.setVisibility(View.VISIBLE);
				} else {
					startBtn.setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	// Adds the launcher shortcut before leaving the guide.
	public void closeGuide() {
		// creat shortcut
		addShortcut();
		// go to next activity
		toOtherActivity();

	}
	
	private void toOtherActivity() {
		// The flag defaults to true, so the traffic prompt is chosen until false is stored under
		// "dialog" in file_name.
		SharedPreferences prefs = getSharedPreferences("file_name", MODE_PRIVATE);
		Boolean var = prefs.getBoolean("dialog" , true );
		if(var){
			toTrafficActivity();
		}else{
			toMainActivity();
		}
		
	
	}

	public void addShortcut() {
		// Adding shortcut on Home screen
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));

		// Setting "duplicate" to false asks the launcher not to add a second shortcut with the
		// same name.
		shortcut.putExtra("duplicate", false);

		// The shortcut launches this activity as a launcher main entry.
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.setClassName(getApplicationContext(),
				WelcomeActivity.class.getName());

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(this, R.drawable.logo);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		sendBroadcast(shortcut);
	}
	private void toMainActivity() {
		Intent intent = new Intent(this, HandServiceMainActivity.class);
		startActivity(intent);
		finish();
		// Called after startActivity and finish so the transition applies to leaving this screen.
		exitAnimation();
	}
	private void toTrafficActivity() {
		Intent intent = new Intent(this, TrafficPromptShowActivity.class);
		startActivity(intent);
		finish();
		exitAnimation();
	}

	private void exitAnimation() {
		// Build.VERSION.SDK holds the API level as a string, and the transition override is
		// applied from level 5 upward.
		if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5) {
			overridePendingTransition(R.anim.zoomin_left, R.anim.zoomout_left);
		}
	}

	@Override
	public void onDestroy() {
		// Removing the pending runnable stops it from touching views or starting activities after
		// this activity is destroyed.
		handler.removeCallbacks(loadingRunnable);
		super.onDestroy();
	}
}
