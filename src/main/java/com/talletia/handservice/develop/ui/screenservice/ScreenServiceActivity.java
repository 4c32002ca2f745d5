/*
 * Shows the screen service status for the device whose ScreenServiceData comes in the launching
 * intent, making one of seven full-screen layouts visible and hiding the rest. On the activated
 * page, onGetRepairNumber disables the repair-number button and starts two threads: a one-second
 * countdown and a network request. Both report back through mHandler, which updates the button
 * label and shows toasts. The minitueDownRun flag and the minitueThread reference together decide
 * when a countdown thread stops; the flag is cleared on pause, on resume and when the count
 * reaches zero. A broadcast receiver, registered in onCreate and unregistered in onDestroy, closes
 * the screen when activation succeeds.
 */
package com.talletia.handservice.develop.ui.screenservice;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;
import com.talletia.handservice.develop.ui.online.OnlineAnimationUtil;
import com.talletia.handservice.develop.ui.vas.VASConstant;
import com.talletia.handservice.develop.ui.vas.VASUtils;

import org.json.JSONObject;

public class ScreenServiceActivity extends SuperActivity implements
		View.OnClickListener {
	private String TAG = "ScreenServiceActivity";
	/**
	 * Message code for countdown ticks; it shares the switch in mHandler with VASConstant codes,
	 * so it must not equal any of them.
	 */
	private final int COUNT_DOWN = 0;
	private LinearLayout back;
	private TextView title;
	private Button ss_change_phonenum_button, ss_get_repairnum_button,
			ss_change_imei_button, ss_wait_activate_button;
	private TextView ss_expired_no_activated_agreement;

	private LinearLayout screen_service_loading, screen_service_wait_activation,
			screen_service_activated, screen_service_no_available,
			screen_service_expired_activated,
			screen_service_expired_no_activated, screen_service_no_network;
	private ImageView loadingRound1, loadingRound2;
	private CheckBox ss_wait_checkbox;
	private ScreenServiceData ssData;
	/**
	 * Seconds left on the repair-number button; only the countdown thread writes it, and it is
	 * reset to 59 each time a countdown starts.
	 */
	private int minitue = 59;
	/**
	 * Set true by onGetRepairNumber; once false, the countdown loop ends after its current sleep.
	 */
	private boolean minitueDownRun = false;
	/**
	 * The latest countdown thread started. A thread that no longer matches this reference exits
	 * its loop, so starting a new countdown retires an earlier one even while the flag stays true.
	 */
	private volatile Thread minitueThread;
	private Runnable countDownRunnable = new Runnable() {
		@Override
		public void run() {
			minitue = 59;
			Log.e(TAG, "run:" + minitue);
			while (minitueDownRun && Thread.currentThread() == minitueThread) {
				try {
					Message m = new Message();
					m.what = COUNT_DOWN;
					// The value is sent before it is decremented. The first tick carries 59 and
					// the sixtieth carries 0, about 59 seconds later, which the handler treats as
					// the end.
					m.obj = minitue--;
					mHandler.sendMessage(m);
					Log.e(TAG, "run:" + minitue);
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may change views, which the worker threads posting to it must not do.
	 */
	public Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			String text;
			switch (msg.what) {
			case COUNT_DOWN:
				int count_time = (Integer) msg.obj;
				// A tick of zero or below clears the flag so the countdown thread exits, then
				// restores the plain label and re-enables the button.
				if (count_time <= 0) {
					minitueDownRun = false;
					text = getResources().getString(
							R.string.screen_service_get_repair_number);
					ss_get_repairnum_button.setText(text);
					ss_get_repairnum_button.setEnabled(true);

				} else {
					// Otherwise the label shows the seconds remaining in brackets, for example the
					// label followed by (42), and the button stays disabled.
					text = getResources().getString(
							R.string.screen_service_get_repair_number)
							+ "(" + count_time + ")";
					ss_get_repairnum_button.setText(text);
				}
				break;
			case VASConstant.SS_SEND_REPAIRNUMBER_OK:
				Toast.makeText(ScreenServiceActivity.this,
						getString(R.string.screen_service_repair_number_send),
						Toast.LENGTH_SHORT).show();
				break;
			case VASConstant.SS_SEND_REPAIRNUMBER_FAIL:
				Toast.makeText(
						ScreenServiceActivity.this,
						getString(R.string.screen_service_repair_number_send_fail),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	private CompoundButton.OnCheckedChangeListener checkboxlistener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The wait-activation button is enabled exactly while the checkbox is checked.
			if (ss_wait_checkbox.isChecked()) {
				ss_wait_activate_button.setEnabled(true);
			} else {
				ss_wait_activate_button.setEnabled(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_service_main);
		// init must run before setData, because the show methods use the layout fields that init
		// fills.
		init();
		setData();
		IntentFilter intentFilter_pkg = new IntentFilter(
				"com.talletia.handservice.screenservice.activatesuccess");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(SceenServiceActivateSuccess, intentFilter_pkg);
	}

	private void setData() {
		Intent intent = getIntent();
		// setData needs this extra to be present; if it is missing, ssData is null and the
		// toString call below throws.
		ssData = (ScreenServiceData) intent.getSerializableExtra("com.talletia.handservice.screenservice");
		Log.e(TAG, "setData------------>" + ssData.toString());
		// An empty model is replaced with the device's Build.MODEL, so page titles always have a
		// model name to format.
		if (ssData.getModel().equals("")) {
			ssData.setModel(Build.MODEL);
		}
		// Activated and expired together choose the page: both true gives the expired-activated
		// page, activated alone the activated page, expired alone the expired-not-activated page,
		// and neither gives the wait page.
		if (ssData.isActivated()) {
			if (ssData.isExpired()) {
				showActivatedExpiredPage(ssData);
			} else {
				showActivatedPage(ssData, false);
			}

		} else {
			if (ssData.isExpired()) {
				showWaitActivateExpiredPage(ssData);
			} else {
				showWaitActivatePage(ssData);
			}
		}
	}

	private void showNoNetworkPage() {
		hideAllPage();
		screen_service_no_network.setVisibility(View.VISIBLE);
	}

	private void showLoadingPage() {
		hideAllPage();
		screen_service_loading.setVisibility(View.VISIBLE);
		OnlineAnimationUtil.startLoadingAnimation(loadingRound1, loadingRound2);
	}

	private void showWaitActivatePage(ScreenServiceData ssData) {
		hideAllPage();
		screen_service_wait_activation.setVisibility(View.VISIBLE);
		TextView ss_wait_title = (TextView) findViewById(R.id.ss_wait_title);
		ss_wait_title.setText(String.format(
				getString(R.string.vas_user_title), ssData.getModel()));
	}

	private void showWaitActivateExpiredPage(ScreenServiceData ssData) {
		hideAllPage();
		screen_service_expired_no_activated.setVisibility(View.VISIBLE);
		TextView ss_expired_no_activated_title = (TextView) findViewById(R.id.ss_expired_no_activated_title);
		ss_expired_no_activated_title.setText(String.format(
				getString(R.string.vas_user_title), ssData.getModel()));
	}

	/**
	 * When isExpired is true, the repair-number row is hidden and an expired note is appended on a
	 * new line after the remaining count, for example 3 followed by the bracketed expired text;
	 * setData always passes false.
	 */
	private void showActivatedPage(ScreenServiceData ssData, boolean isExpired) {
		hideAllPage();
		screen_service_activated.setVisibility(View.VISIBLE);
		TextView ss_activated_title = (TextView) findViewById(R.id.ss_activated_title);
		ss_activated_title.setText(String.format(
				getString(R.string.vas_user_title), ssData.getModel()));
		TextView ss_activated_imei = (TextView) findViewById(R.id.ss_activated_imei);
		ss_activated_imei.setText(ssData.getImei());
		TextView ss_activated_name = (TextView) findViewById(R.id.ss_activated_name);
		ss_activated_name.setText(ssData.getName());
		TextView ss_activated_phonenum = (TextView) findViewById(R.id.ss_activated_phonenum);
		ss_activated_phonenum.setText(ssData.getPhoneNum());
		TextView ss_activated_left_times = (TextView) findViewById(R.id.ss_activated_left_times);
		String leftTimes = ssData.getLeftTimes() + "";
		if (isExpired) {
			LinearLayout ss_activated_get_repairnum_lyt = (LinearLayout) findViewById(R.id.ss_activated_get_repairnum_lyt);
			ss_activated_get_repairnum_lyt.setVisibility(View.INVISIBLE);
			leftTimes += "\n(" + getString(R.string.screen_service_expired)
					+ ")";
		}
		ss_activated_left_times.setText(leftTimes);

	}

	private void showActivatedExpiredPage(ScreenServiceData ssData) {
		hideAllPage();
		screen_service_expired_activated.setVisibility(View.VISIBLE);
		TextView ss_expired_activated_title = (TextView) findViewById(R.id.ss_expired_activated_title);
		ss_expired_activated_title.setText(String.format(
				getString(R.string.vas_user_title), ssData.getModel()));
		TextView ss_activated_imei = (TextView) findViewById(R.id.ss_expired_activated_imei);
		ss_activated_imei.setText(ssData.getImei());
		TextView ss_activated_name = (TextView) findViewById(R.id.ss_expired_activated_name);
		ss_activated_name.setText(ssData.getName());
		TextView ss_activated_phonenum = (TextView) findViewById(R.id.ss_expired_activated_phonenum);
		ss_activated_phonenum.setText(ssData.getPhoneNum());
		TextView ss_activated_left_times = (TextView) findViewById(R.id.ss_expired_activated_left_times);
		String leftTimes = ssData.getLeftTimes() + "";
		ss_activated_left_times.setText(leftTimes);

	}

	private void showUnavailablePage(ScreenServiceData ssData) {
		hideAllPage();
		screen_service_no_available.setVisibility(View.VISIBLE);
		TextView ss_no_available_title = (TextView) findViewById(R.id.ss_no_available_title);
		ss_no_available_title.setText(String.format(
				getString(R.string.vas_user_title), ssData.getModel()));
		TextView ss_no_available_imei = (TextView) findViewById(R.id.ss_no_available_imei);
		ss_no_available_imei.setText(ssData.getImei());

	}

	/**
	 * Each show method calls this first, so only the layout it then reveals is visible.
	 */
	private void hideAllPage() {
		screen_service_loading.setVisibility(View.GONE);
		screen_service_wait_activation.setVisibility(View.GONE);
		screen_service_activated.setVisibility(View.GONE);
		screen_service_no_available.setVisibility(View.GONE);
		screen_service_expired_activated.setVisibility(View.GONE);
		screen_service_expired_no_activated.setVisibility(View.GONE);
		screen_service_no_network.setVisibility(View.GONE);
	}

	private void init() {
		screen_service_loading = (LinearLayout) findViewById(R.id.screen_service_loading);
		screen_service_wait_activation = (LinearLayout) findViewById(R.id.screen_service_wait_activation);
		screen_service_activated = (LinearLayout) findViewById(R.id.screen_service_activated);
		screen_service_no_available = (LinearLayout) findViewById(R.id.screen_service_no_available);
		screen_service_expired_activated = (LinearLayout) findViewById(R.id.screen_service_expired_activated);
		screen_service_expired_no_activated = (LinearLayout) findViewById(R.id.screen_service_expired_no_activated);
		screen_service_no_network = (LinearLayout) findViewById(R.id.screen_service_no_network);

		loadingRound1 = (ImageView) findViewById(R.id.screen_loading_round_1);
		loadingRound2 = (ImageView) findViewById(R.id.screen_loading_round_2);

		ss_wait_checkbox = (CheckBox) findViewById(R.id.ss_wait_checkbox);
		ss_wait_checkbox.setOnCheckedChangeListener(checkboxlistener);
		ss_wait_activate_button = (Button) findViewById(R.id.ss_wait_activate_button);
		ss_get_repairnum_button = (Button) findViewById(R.id.ss_activated_get_repairnum);
		ss_change_phonenum_button = (Button) findViewById(R.id.ss_activated_change_phonenum);
		ss_change_imei_button = (Button) findViewById(R.id.ss_activated_change_imei);
		OnlineAnimationUtil.startLoadingAnimation(loadingRound1, loadingRound2);
		screen_service_no_network.setOnClickListener(this);
		ss_change_phonenum_button.setOnClickListener(this);
		ss_change_imei_button.setOnClickListener(this);
		back = (LinearLayout) findViewById(R.id.back_image_layout);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title_text);
		title.setText(getResources().getString(R.string.screen_service));
		ss_expired_no_activated_agreement = (TextView) findViewById(R.id.ss_expired_no_activated_agreement);
		ss_expired_no_activated_agreement.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		// Stops a running countdown when the screen leaves the foreground.
		minitueDownRun = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// On every resume, including the first, any countdown is stopped and the repair button is
		// reset to its plain, enabled state so that a new request can be made.
		minitueDownRun = false;
		String text;
		text = getResources().getString(
				R.string.screen_service_get_repair_number);
		ss_get_repairnum_button.setText(text);
		ss_get_repairnum_button.setEnabled(true);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_image_layout:
			finish();
			break;
		case R.id.ss_activated_change_phonenum:
			Intent intent_phone = new Intent(ScreenServiceActivity.this,
					ScreenServiceChangePhonenumActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("com.talletia.handservice.screenservice", ssData);
			intent_phone.putExtras(b);
			startActivity(intent_phone);
			break;
		case R.id.ss_activated_change_imei:

			Intent intent_imei = new Intent(ScreenServiceActivity.this,
					ScreenServiceChangeImeiActivity.class);
			Bundle b_imei = new Bundle();
			b_imei.putSerializable("com.talletia.handservice.screenservice", ssData);
			intent_imei.putExtras(b_imei);
			startActivity(intent_imei);
			break;
		case R.id.ss_expired_no_activated_agreement:
			onAgreement(null);
			break;
		case R.id.screen_service_no_network:

			Log.e(TAG, "reset");

			break;
		}
	}

	/**
	 * Public with a View parameter so a layout can bind it as a click handler; onClick also calls
	 * it with null.
	 */
	public void onAgreement(View v) {
		Log.e(TAG, "onAgreement");
		Intent intent = new Intent(ScreenServiceActivity.this,
				ScreenServiceAgreementActivity.class);
		startActivity(intent);
	}

	/**
	 * Passes the current ssData to the activation screen under the same extra key that this screen
	 * reads.
	 */
	public void onActivate(View v) {
		Log.e(TAG, "onActivate");
		Intent intent = new Intent(ScreenServiceActivity.this,
				ScreenServiceDoActivateActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("com.talletia.handservice.screenservice", ssData);
		intent.putExtras(b);
		startActivity(intent);
	}

	public void onQuery(View v) {
		Log.e(TAG, "onQuery");
	}
	
	public void onGetRepairNumber(View v) {
		Log.e(TAG, "onGetRepairNumber");
		ss_get_repairnum_button.setEnabled(false);
		// The flag is set and minitueThread is assigned before start, so the new thread's first
		// loop check passes.
		minitueDownRun = true;
		Thread thread_mm = new Thread(countDownRunnable);
		minitueThread = thread_mm;
		thread_mm.start();
		// The request runs off the main thread, and its outcome comes back to mHandler as a
		// message.
		Thread thread = new Thread(sendRepairNumThread);
		thread.start();
	}

	private Runnable sendRepairNumThread = new Runnable() {

		@Override
		public void run() {
			String URL = "https://rma.service.example/ms/"
					.concat("getActivationInfo.html");
			// imei and isRepeat are placed in the query string of the URL passed to
			// HttpPostMethod.
			String Params = URL + "?imei=" + ssData.getImei() + "&isRepeat=1";
			String res = VASUtils.HttpPostMethod(Params);
			Message msg = new Message();
			// Success requires a response that parses as JSON with a code of "0". A null response,
			// a parse error, a missing code or any other code all produce the fail message.
			if (res != null) {
				try {
					JSONObject jobject = new JSONObject(res);
					String resInfo = jobject.getString("code");
					msg.obj = "";
					if (resInfo.equals("0")) {
						msg.what = VASConstant.SS_SEND_REPAIRNUMBER_OK;
					} else {
						msg.what = VASConstant.SS_SEND_REPAIRNUMBER_FAIL;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = VASConstant.SS_SEND_REPAIRNUMBER_FAIL;
					msg.obj = "";
				}
			} else {
				msg.what = VASConstant.SS_SEND_REPAIRNUMBER_FAIL;
				msg.obj = "";
			}
			mHandler.sendMessage(msg);
			Log.e(TAG, "res:" + res);
		}
	};
	
	/**
	 * Any broadcast with the activate-success action closes this screen.
	 */
	private BroadcastReceiver SceenServiceActivateSuccess = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(SceenServiceActivateSuccess);
		super.onDestroy();
	}
}
