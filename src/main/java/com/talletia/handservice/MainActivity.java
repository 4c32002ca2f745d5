/*
 * Runs the launch screen. It stores the language setting, starts location lookup through the
 * application object and builds the guide pager. One second later it either leaves for the next
 * screen or slides the loading view away to reveal the guide. toOtherActivity picks between a
 * prompt screen and the main screen from a saved "dialog" flag, and both routes finish this
 * activity. closeGuide adds a launcher shortcut first and then takes the same route. onDestroy
 * removes the pending runnable so it cannot fire after the activity is gone.
 */
package com.talletia.handservice;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talletia.handservice.develop.ui.about.UpdateDialogActivity;
import com.talletia.handservice.develop.ui.main.HandServiceMainActivity;
import com.talletia.handservice.develop.ui.main.TrafficPromptShowActivity;
import com.talletia.handservice.develop.ui.main.UIUtils;
import com.talletia.handservice.develop.util.Constant;
import com.talletia.handservice.develop.util.Preferences;

@SuppressLint({"HandlerLeak","Recycle"})
public class MainActivity extends Activity {

	// Created in single mode in init and passed, with the pager, to UIUtils.showGuide.
	private LocalActivityManager manager;

	private LinearLayout loadingView;
	private ViewPager guidePager;
	private ImageView guideIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.welcome_activity);
		super.onCreate(savedInstanceState);
		setLanguage();
		// 初始化位置信息
		initPosition();
		init(savedInstanceState);
	}

	// When UIUtils.isZTE returns false, this opens UpdateDialogActivity in a new task with
	// dialog_key 258 and finishes this screen. When it returns true, nothing happens.
	private void handleZTEPhone() {
		if (!UIUtils.isZTE()) {
			Intent intent = new Intent(this, UpdateDialogActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("dialog_key", 258);
			startActivity(intent);
			finish();
		}
	}

	private void initPosition() {
		MyApplication application = (MyApplication) getApplication();
		application.initLocationInfo();
	}

	private void setLanguage() {
		Preferences pref = new Preferences(this);
		pref.setSupportedCN();
	}

	private void init(Bundle savedInstanceState) {
		manager = new LocalActivityManager(this, true);
		// dispatchCreate gets the saved state before the manager is handed to showGuide, so the
		// manager starts from it.
		manager.dispatchCreate(savedInstanceState);
		loadingView = (LinearLayout) findViewById(R.id.loading);
		// loadingRunnable runs on the main thread after 1000 ms. handler adds nothing to default
		// message handling, so here it serves only as a timer.
		handler.postDelayed(loadingRunnable, 1000L);

		guideIndex = (ImageView) findViewById(R.id.guide_index_img);
		// The indicator starts on the first-page image, and onPageSelected keeps it in step
		// afterwards.
		guideIndex.setBackgroundResource(R.drawable.guide_index_one);

		guidePager = (ViewPager) findViewById(R.id.guide_pager);
		UIUtils uiu = new UIUtils();
		uiu.showGuide(this, manager, guidePager, onPageChangeListener);
		 // isPlayingBeepSound runs first in the && and updates the stored play time whenever it
		 // returns true, whatever the second check gives.
		 if (isPlayingBeepSound() && UIUtils.isZTE()) {
		 }
	}

	// Returns true and stores the current time when no time is stored (-1) or when at least
	// Constant.PLAY_SOUND_INTERVAL ms have passed. Otherwise it returns false and keeps the old
	// time. For example, with a 60000 ms interval, a gap of 30000 ms gives false and a gap of
	// 60000 ms gives true.
	private boolean isPlayingBeepSound() {
		boolean isPlay = false;
		Preferences pref = new Preferences(this);
		long lastTime = pref.getPlaySountLastTime();
		long nowTime = System.currentTimeMillis();
		if(lastTime == -1){
			isPlay = true;
			pref.setPlaySoundTime();
		}else{
			// If the clock moved backwards the difference is negative, which is below the interval
			// and counts as too soon.
			long time = nowTime - lastTime;
			if(time < Constant.PLAY_SOUND_INTERVAL){
				isPlay = false;
			}else{
				isPlay = true;
				pref.setPlaySoundTime();
			}
		}
		return isPlay;
	}

	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
		public void onPageSelected(int position) {
			TypedArray guideIndexArray = getResources().obtainTypedArray(
					R.array.guide_index);
			// With a four-entry guide_index array, positions 0 to 2 show entries 0 to 2, while
			// position 3 or higher hides the indicator.
			if (position >= guideIndexArray.length() - 1) {
				guideIndex.setVisibility(View.GONE);
			} else {
				guideIndex.setImageDrawable(guideIndexArray
						.getDrawable(position));
				guideIndex.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private Runnable loadingRunnable = new Runnable() {
		@Override
		public void run() {
			// 设置加载View不可点击
			loadingView.setClickable(false);

			Preferences prefer = new Preferences(MainActivity.this);
			// When the guide flag is false the loading view is not animated and the app moves on
			// at once.
			Boolean visiable = prefer.getGuideVisiable();
			// 判断是否需要引导页
			if (!visiable) {// 直接进入应用
				toOtherActivity();
			} else {// 需要Guide
				loadingView.startAnimation(UIUtils.getToLeftAnimation(
						MainActivity.this, loadingView));
			}
		}
	};

	// 关闭引导页
	public void closeGuide() {
		// Only this guide-closing path adds the shortcut; skipping the guide from loadingRunnable
		// does not.
		addShortcut();
		toOtherActivity();
	}
	
	private void toOtherActivity() {
		SharedPreferences sp = getSharedPreferences("file_name", MODE_PRIVATE);
		// The value defaults to true, so a first run with nothing stored goes to the traffic
		// prompt screen.
		Boolean shouldShow = sp.getBoolean("dialog", true);
		if(shouldShow){
			toTrafficActivity();
		}else{
			toMainActivity();
		}
	}
	
	//添加快捷方式
		public void addShortcut(){  
			// Asks the launcher by broadcast to add a home-screen shortcut that opens MainActivity
			// through MAIN/LAUNCHER. The "duplicate" extra set to false asks it not to add a
			// second copy.
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); 
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));  
	        shortcut.putExtra("duplicate", false); //不允许重复创建  
	        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);  
	        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
	        shortcutIntent.setClassName(getApplicationContext(), MainActivity.class.getName());  
	        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent); 
	        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.logo);
	        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes); 
	        
	        sendBroadcast(shortcut);  
	    }    

	private void toMainActivity() {
		Intent intent = new Intent(this, HandServiceMainActivity.class);
		startActivity(intent);
		finish();
		// overridePendingTransition takes effect only when called right after startActivity or
		// finish, so it follows them here.
		exitAnimation();
	}
	
	private void toTrafficActivity() {
		Intent intent = new Intent(this, TrafficPromptShowActivity.class);
		startActivity(intent);
		finish();
		exitAnimation();
	}

	private void exitAnimation() {
		// Build.VERSION.SDK is a string, so it is parsed first. overridePendingTransition exists
		// only from API level 5.
		if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
			overridePendingTransition(R.anim.zoomin_left, R.anim.zoomout_left);
		}
	}

	public void onDestroy() {
		handler.removeCallbacks(loadingRunnable);
		super.onDestroy();
	};
}
