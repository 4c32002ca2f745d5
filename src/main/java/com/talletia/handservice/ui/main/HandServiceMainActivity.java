/*
 * Hosts the app's four-tab main screen: each tab page is the window of another activity started
 * inside a LocalActivityManager and shown in a ViewPager. Tab clicks move the pager, and selectTab
 * restyles the buttons and posts a delayed task. A connectivity receiver registered on the
 * application context drives onNetworkChanged, which fetches user info and the country code when
 * online and tells the online and after-sale pages about the change. The fourth tab and the
 * profile button both switch on account type 2, choosing the user page over the about page.
 */
package com.talletia.handservice.ui.main;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.config.AppConfig;
import com.talletia.handservice.okhttp.CommonOkHttpClient;
import com.talletia.handservice.okhttp.listener.DisposeDataHandle;
import com.talletia.handservice.okhttp.request.CommonRequest;
import com.talletia.handservice.okhttp.request.RequestParams;
import com.talletia.handservice.ui.about.AboutActivity;
import com.talletia.handservice.ui.aftersale.AfterSaleMoreActivity;
import com.talletia.handservice.ui.detect.DetectMainActivity;
import com.talletia.handservice.ui.online.OnlineServiceActivity;
import com.talletia.handservice.ui.online.util.DeviceInfo;
import com.talletia.handservice.ui.user.UserMainActivity;
import com.talletia.handservice.ui.user.data.CrmResponse;
import com.talletia.handservice.ui.user.data.UserManager;
import com.talletia.handservice.utils.ConfigChecker;
import com.talletia.handservice.utils.NetworkUtils;
import com.talletia.handservice.utils.Validator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class HandServiceMainActivity extends BaseActivity2 implements
		View.OnClickListener {
	private final String TAG = "HandServiceMainActivity";
	OnlineServiceActivity onlineActivity;
	AfterSaleMoreActivity afterSaleActivity;
	DetectMainActivity detectActivity;
	BaseActivity mePage;
	ImageView indicator;
	ViewPager viewPager;
	/**
	 * Page order is online, detect, after-sale, then me or about; indexes 0 to 3 match the tab
	 * buttons in onClick and selectTab.
	 */
	List<View> pageViews = new ArrayList<View>();
	/**
	 * One quarter of the screen width, e.g. 1080 px wide gives 270 px per tab.
	 */
	int tabWidth;
	/**
	 * Set in onStart and cleared in onStop; used to show the disconnect toast only while the
	 * screen is visible.
	 */
	private boolean isForeground = true;
	int selectedTab = 0;
	private final int TAB_ONLINE = 0;
	private final int TAB_DETECT = 1;
	private final int TAB_AFTER_SALE = 2;
	private final int TAB_ME = 3;
	private Handler handler = new TabHandler(this);
	boolean firstTime = true;
	private LocalActivityManager activityManager;
	private Button tabAfterSale;
	private Button tabOnline;
	private Button tabDetect;
	private Button tabMe;
	private NetworkChangeReceiver networkReceiver;
	private LinearLayout profileButton;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int paramInt1, int paramInt2,
			Intent paramIntent) {
		// Only request code 3 is forwarded, to the embedded after-sale page looked up by its tag;
		// results with other codes are not handled here.
		if (3 == paramInt1) {
			AfterSaleMoreActivity localAfterSaleMoreActivity = (AfterSaleMoreActivity) this.activityManager
					.getActivity("aftersale");
			if (null != localAfterSaleMoreActivity)
				localAfterSaleMoreActivity.onActivityResult(paramInt1,
						paramInt2, paramIntent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_online_btn:
			this.viewPager.setCurrentItem(0);
			break;
		case R.id.tab_detect_btn:
			this.viewPager.setCurrentItem(1);
			break;
		case R.id.tab_aftersale_btn:
			this.viewPager.setCurrentItem(2);
			break;
		case R.id.tab_me_btn:
			this.viewPager.setCurrentItem(3);
			break;
		case R.id.top_profile:
			// Same account-type test as in initPages, so the profile button opens the page the
			// fourth tab shows.
			if (UserManager.getInstance().getAccountType() == 2) {
				startActivity(new Intent(this, UserMainActivity.class));
				return;
			}
			startActivity(new Intent(this, AboutActivity.class));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_portal);
		// initTabs must come before selectTab, which restyles the buttons it looks up; initPages
		// sets the adapter before the pager is moved to page 0.
		initLogo();
		initPages(savedInstanceState);
		initTabs();
		this.viewPager.setCurrentItem(0);
		selectTab(selectedTab);
	}

	@Override
	public void onDestroy() {
		if (networkReceiver != null) {
			// Unregistered with the same application context used in register, and before the
			// process is killed on the next line.
			networkReceiver.unregister(getApplicationContext());
			networkReceiver = null;
		}
		// Ends the whole app process, embedded tab activities included, when this screen is
		// destroyed.
		android.os.Process.killProcess(android.os.Process.myPid());

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.isForeground = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.isForeground = false;
	}

	private void initTabs() {
		View bottom = findViewById(R.id.bottom_tabs);
		this.tabAfterSale = ((Button) bottom.findViewById(R.id.tab_aftersale_btn));
		this.tabOnline = ((Button) bottom.findViewById(R.id.tab_online_btn));
		this.tabDetect = ((Button) bottom.findViewById(R.id.tab_detect_btn));
		this.tabMe = ((Button) bottom.findViewById(R.id.tab_me_btn));
		this.tabAfterSale.setOnClickListener(this);
		this.tabOnline.setOnClickListener(this);
		this.tabDetect.setOnClickListener(this);
		this.tabMe.setOnClickListener(this);
		this.networkReceiver = new NetworkChangeReceiver();
		// Registered on the application context, not the activity, so the receiver is tied to the
		// app rather than this window.
		this.networkReceiver.register(getApplicationContext());
		this.profileButton = ((LinearLayout) findViewById(R.id.top_profile));
		this.profileButton.setOnClickListener(this);
	}

	private void initLogo() {
		this.indicator = ((ImageView) findViewById(R.id.img_indicator));
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		display.getMetrics(localDisplayMetrics);
		this.tabWidth = (localDisplayMetrics.widthPixels / 4);
		ViewGroup.LayoutParams localLayoutParams = this.indicator
				.getLayoutParams();
		// Sizes the indicator to one tab's width; its position is left to the page-change
		// listener.
		localLayoutParams.width = this.tabWidth;
		this.indicator.setLayoutParams(localLayoutParams);
	}

	final void showAgreementDialog() {
		ConfigChecker configChecker = new ConfigChecker(this);
		// The dialog appears only when ConfigChecker says the agreement still needs to be shown;
		// otherwise nothing happens.
		if (!configChecker.shouldShowAgreement()) {
			return;
		}

		View view = LayoutInflater.from(this).inflate(
				R.layout.common_agree_dialog, null);
		CheckBox allowCheckBox = (CheckBox) view.findViewById(R.id.ck_agree);
		// The checkbox, OK and cancel handlers receive this activity and the same ConfigChecker,
		// so they can record the user's choice.
		allowCheckBox.setOnCheckedChangeListener(new AgreementCheckListener(this));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.service_protocol);
		builder.setView(view);
		builder.setPositiveButton(R.string.common_ok_btn,
				new AgreementConfirmListener(this, configChecker));
		builder.setNegativeButton(R.string.common_no_btn,
				new AgreementDeclineListener(this, configChecker));
		builder.show();
	}

	private void checkUserInfo() {
		ConfigChecker configChecker = new ConfigChecker(this);
		String str = UserManager.getInstance().getToken();
		// Asks the server only when a token exists and the user is logged in; the token is also
		// passed to the callback with the response.
		if ((!Validator.isEmpty(str)) && (UserManager.getInstance().isLoggedIn())) {
			String url = AppConfig.baseUrl.concat("/crm/app/getUserinfo");
			RequestParams params = new RequestParams();
			params.put("token", str);
			CommonOkHttpClient.get4Json(CommonRequest.createGetRequest(
					url, params), new DisposeDataHandle(
					new UserInfoCallback(this, str, configChecker),
					CrmResponse.class));
		}
	}

	private void initPages(Bundle savedInstanceState) {
		// Passing true runs the embedded activities in single mode, so only the current one is
		// resumed; dispatchCreate hands them any saved state.
		this.activityManager = new LocalActivityManager(this, true);
		this.activityManager.dispatchCreate(savedInstanceState);
		this.viewPager = ((ViewPager) findViewById(R.id.tab_page));

		this.pageViews.add(getTabView("online", new Intent(this,
				OnlineServiceActivity.class)));
		// Each activity is looked up by the same tag it was started with, so tag strings must stay
		// in step; "aftersale" is also used in onActivityResult.
		this.onlineActivity = ((OnlineServiceActivity) this.activityManager
				.getActivity("online"));

		this.pageViews.add(getTabView("detect", new Intent(this,
				DetectMainActivity.class)));
		this.detectActivity = ((DetectMainActivity) this.activityManager
				.getActivity("detect"));

		this.pageViews.add(getTabView("aftersale", new Intent(this,
				AfterSaleMoreActivity.class)));
		this.afterSaleActivity = ((AfterSaleMoreActivity) this.activityManager
				.getActivity("aftersale"));

		// Account type 2 gets the user page under the "me" tag; any other type gets the about page
		// under "about", each with its own title-bar state.
		if(UserManager.getInstance().getAccountType() == 2){
		        ((Button)findViewById(R.id.tab_me_btn)).setText(R.string.tab_me);
			this.pageViews.add(getTabView("me", new Intent(this, UserMainActivity.class)));
			this.mePage = ((UserMainActivity) this.activityManager.getActivity("me"));
			this.mePage.setTitleBarState(8);
		}else{
		        ((Button)findViewById(R.id.tab_me_btn)).setText(R.string.tab_about);
			this.pageViews.add(getTabView("about", new Intent(this, AboutActivity.class)));
			this.mePage = ((AboutActivity) this.activityManager.getActivity("about"));
			this.mePage.setTitleBarState(4);
		}
		
		// The adapter and listener are set only after all four page views exist.
		this.viewPager.setAdapter(new TabPagerAdapter(this));
		this.viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
	}

	/**
	 * Runs on each connectivity broadcast; being online triggers the user-info check and the
	 * country-code request.
	 */
	private void onNetworkChanged(boolean connected) {
		if (connected) {
			checkUserInfo();
			// 获取国家代码。
			fetchCountryCode();
		} else if ((!connected) && (this.isForeground))
			Toast.makeText(getApplicationContext(),
					getString(R.string.network_disconnect), Toast.LENGTH_SHORT)
					.show();
			// Despite the indentation, the toast is the only statement under the else branch; this
			// call and the after-sale reload run on every change, with the current state.
			if (onlineActivity != null) {
				onlineActivity.setRefreshing(connected);
			}	
		if (afterSaleActivity != null)
			afterSaleActivity.reloadIfNeeded(connected);
	}

	private View getTabView(String tagName, Intent ittent) {
		// Starts, or reuses, the activity under the tag and returns its window's decor view to use
		// as a pager page.
		Window w = activityManager.startActivity(tagName, ittent);
		return w.getDecorView();
	}

	private void selectTab(int paramInt) {
		// All four buttons are reset to the plain colour and font first, so only the chosen index
		// ends up bold and red; an index outside 0 to 3 leaves all four plain.
		this.tabOnline.setTextColor(getResources().getColor(R.color.red_fist));
		this.tabAfterSale.setTextColor(getResources().getColor(R.color.red_fist));
		this.tabDetect.setTextColor(getResources().getColor(R.color.red_fist));
		this.tabMe.setTextColor(getResources().getColor(R.color.red_fist));
		this.tabOnline.setTypeface(Typeface.DEFAULT);
		this.tabAfterSale.setTypeface(Typeface.DEFAULT);
		this.tabDetect.setTypeface(Typeface.DEFAULT);
		this.tabMe.setTypeface(Typeface.DEFAULT);
		switch (paramInt) {
		case 0:
			this.tabOnline.setTypeface(Typeface.DEFAULT_BOLD);
			this.tabOnline.setTextColor(getResources().getColor(R.color.red));
			break;
		case 1:
			this.tabDetect.setTypeface(Typeface.DEFAULT_BOLD);
			this.tabDetect.setTextColor(getResources().getColor(R.color.red));
			break;
		case 2:
			this.tabAfterSale.setTypeface(Typeface.DEFAULT_BOLD);
			this.tabAfterSale.setTextColor(getResources().getColor(R.color.red));
			break;
		case 3:
			this.tabMe.setTypeface(Typeface.DEFAULT_BOLD);
			this.tabMe.setTextColor(getResources().getColor(R.color.red));
			break;
		}

		// Queued on the activity's handler and run 500 ms later, after each restyle.
		this.handler.postDelayed(new SelectTabTask(this), 500L);
	}

	private void fetchCountryCode() {
		String url = AppConfig.baseUrl.concat("/crm/app/countryCode");
		RequestParams params = new RequestParams();
		// The server receives the device IMEI and internal version as query parameters.
		params.put("imei", DeviceInfo.getImei(this));
		params.put("internalVer", DeviceInfo.getInternalVersion(this));
		CommonOkHttpClient.get4Json(CommonRequest.createGetRequest(
				url, params), new DisposeDataHandle(new CountryCodeCallback(
				this), CrmResponse.class));
	}

	/**
	 * An inner, non-static class, so it can call onNetworkChanged on the enclosing activity.
	 */
	public class NetworkChangeReceiver extends BroadcastReceiver {
		public NetworkChangeReceiver() {
		}

		public void onReceive(Context paramContext, Intent paramIntent) {
			// Other actions are ignored; connectivity is read again with NetworkUtils, not taken
			// from the intent.
			if (paramIntent.getAction()
					.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				Log.e("HandService", "NetUtil.hasConnected(context)-->"
						+ NetworkUtils.isConnected(paramContext));
				HandServiceMainActivity.this
						.onNetworkChanged(NetworkUtils.isConnected(paramContext));
			}
		}

		public void register(Context paramContext) {
			paramContext.registerReceiver(this, new IntentFilter(
					"android.net.conn.CONNECTIVITY_CHANGE"));
		}

		public void unregister(Context paramContext) {
			paramContext.unregisterReceiver(this);
		}
	}
}
