/*
 * Runs the activation form: init fills the model and IMEI from the extra and shows the form;
 * sendVerifyNum and doActivate each post a request on a background thread; the handler takes every
 * answer on the main thread and switches pages or shows toasts. showPage keeps exactly one of four
 * layouts visible and runs the loading animation only on the activating page. name, phonenum and
 * verify are written by doActivate before its thread starts, then read by that thread and by the
 * ACTIVATE_OK branch.
 */
package com.talletia.handservice.develop.ui.screenservice;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;
import com.talletia.handservice.develop.ui.online.OnlineAnimationUtil;
import com.talletia.handservice.develop.ui.vas.VASConstant;
import com.talletia.handservice.develop.ui.vas.VASMainActivity;
import com.talletia.handservice.develop.ui.vas.VASUtils;


/**
 * Activates the screen service of the device in the extra: the user's name, phone number and the
 * verification code sent to that phone go to the server; on success the activation broadcast
 * closes the service screens and the result page shows.
 */
public class ScreenServiceDoActivateActivity extends SuperActivity implements View.OnClickListener {
	private static final String TAG = "ScreenServiceDoActivateActivity";

	/**
	 * Page ids that showPage compares against; each picks one of the four layouts.
	 */
	private final int MAIN_PAGE = 1;
	private final int ACTIVATING_PAGE = 2;
	private final int NONETWORK_PAGE = 3;
	private final int RESULT_PAGE = 4;
	/**
	 * Passed to SendVerifyNumThread.answer as the ok and fail codes of the activation request, so
	 * its answer arrives in handleMessage under these values.
	 */
	private final int ACTIVATE_OK = 40;
	private final int ACTIVATE_FAIL = 41;

	private LinearLayout main_lyt, loading_lyt, no_network_lyt, result_lyt;
	private ImageView loadingRound1, loadingRound2;
	private EditText name_edit, phonenum_edit, verify_edit;
	private Button getVerifyNum;
	/**
	 * Filled from the extra in init and sent in both the verification and the activation URLs.
	 */
	private String imei = "";
	/**
	 * Set by doActivate on the main thread before doActivateThread starts; phonenum is also shown
	 * on the result page.
	 */
	private String name = "", phonenum = "", verify = "";

	/**
	 * Created on the main thread with the default constructor, so messages posted from the worker
	 * threads are handled there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VASConstant.NETWORK_ERROR:
				showPage(NONETWORK_PAGE);
				break;
			case VASConstant.VERIFY_SEND_FAIL:
				// answer always sets obj to a String, "" when the server gave no message, so
				// isEmpty picks the built-in text.
				String message_fail = (String) msg.obj;
				if (message_fail.isEmpty()) {
					message_fail = getString(R.string.screen_service_verify_number_send_fail);
				}
				Toast.makeText(ScreenServiceDoActivateActivity.this, message_fail, Toast.LENGTH_SHORT).show();
				break;
			case VASConstant.VERIFY_SEND_OK:
				Toast.makeText(ScreenServiceDoActivateActivity.this,
						getString(R.string.screen_service_verify_number_send), Toast.LENGTH_SHORT).show();
				break;
			// Returns to the form with its fields intact so the user can correct them and try
			// again.
			case ACTIVATE_FAIL:
				showPage(MAIN_PAGE);
				String info = (String) msg.obj;
				if (info.isEmpty()) {
					info = getString(R.string.screen_service_activate_fail);
				}
				Toast.makeText(ScreenServiceDoActivateActivity.this, info, Toast.LENGTH_SHORT).show();
				break;
			case ACTIVATE_OK:
				TextView hint2 = (TextView) findViewById(R.id.ss_do_activate_result_hint_2);
				// Uses the phonenum of the last doActivate, which is the number that was just
				// activated.
				hint2.setText(String.format(getString(R.string.screen_service_congratulation_2), phonenum));
				showPage(RESULT_PAGE);
				break;
			// obj is the seconds left; for 5 the button reads the label plus "(5)", and at 0 it
			// gets the bare label back, the countdown stops and the button is enabled again.
			case VASConstant.COUNT_DOWN:
				int num = (Integer) msg.obj;
				String text = getString(R.string.screen_service_get_verify_number);
				if (num == 0) {
					MinitueDown.stopMinitueDown();
					getVerifyNum.setEnabled(true);
				} else {
					text += "(" + num + ")";
				}
				getVerifyNum.setText(text);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_service_do_activate);
		init();
	}

	private void init() {
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(getString(R.string.screen_service_activate_title));
		findViewById(R.id.back_image).setOnClickListener(this);
		main_lyt = (LinearLayout) findViewById(R.id.ss_do_activate_main_lyt);
		loading_lyt = (LinearLayout) findViewById(R.id.screen_service_loading);
		no_network_lyt = (LinearLayout) findViewById(R.id.screen_service_do_activate_no_network);
		result_lyt = (LinearLayout) findViewById(R.id.screen_service_do_activate_result);
		loadingRound1 = (ImageView) findViewById(R.id.screen_loading_round_1);
		loadingRound2 = (ImageView) findViewById(R.id.screen_loading_round_2);
		((TextView) findViewById(R.id.screen_service_loading_text)).setText(getString(R.string.screen_service_activiting));
		name_edit = (EditText) findViewById(R.id.ss_do_activate_name_edit);
		phonenum_edit = (EditText) findViewById(R.id.ss_do_activate_phonenum_edit);
		verify_edit = (EditText) findViewById(R.id.ss_do_activate_verify_number_edit);
		getVerifyNum = (Button) findViewById(R.id.ss_do_activate_phonenum_verify_number_button);
		getVerifyNum.setOnClickListener(this);
		findViewById(R.id.ss_do_activate_ok).setOnClickListener(this);
		findViewById(R.id.ss_do_activate_cancel).setOnClickListener(this);
		findViewById(R.id.ss_do_activate_result_ok).setOnClickListener(this);
		no_network_lyt.setOnClickListener(this);
		((TextView) findViewById(R.id.ss_do_activate_result_hint_1)).setText(getString(R.string.screen_service_congratulation_1));

		// The starting intent must carry a ScreenServiceData under VASConstant.SS_KEY; the log
		// line dereferences it at once.
		ScreenServiceData ssData = (ScreenServiceData) getIntent().getSerializableExtra(VASConstant.SS_KEY);
		Log.e(TAG, "setData------------>" + ssData.toString());
		// An empty model is shown as this device's Build.MODEL; the IMEI is used as given.
		if (ssData.getModel().equals("")) {
			ssData.setModel(Build.MODEL);
		}
		((TextView) findViewById(R.id.ss_do_activate_model)).setText(ssData.getModel());
		((TextView) findViewById(R.id.ss_do_activate_imei)).setText(ssData.getImei());
		imei = ssData.getImei();
		showPage(MAIN_PAGE);
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown begun in sendVerifyNum before the activity goes away.
		MinitueDown.stopMinitueDown();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
		case R.id.ss_do_activate_cancel:
			finish();
			break;
		case R.id.ss_do_activate_phonenum_verify_number_button:
			sendVerifyNum();
			break;
		case R.id.ss_do_activate_ok:
		// A tap on the no-network page retries activation with whatever the form fields still
		// hold.
		case R.id.screen_service_do_activate_no_network:
			doActivate();
			break;
		case R.id.ss_do_activate_result_ok:
			// Closes this screen and opens the value-added services main screen in its place.
			finish();
			startActivity(new Intent(this, VASMainActivity.class));
			break;
		default:
			break;
		}
	}

	private void sendVerifyNum() {
		String phone = phonenum_edit.getText().toString();
		// checkValidPhonenum only asks for 11 or more characters, so a 10-digit number gets the
		// toast and no request.
		if (!ScreenServiceUtitls.checkValidPhonenum(phone)) {
			Toast.makeText(this, getString(R.string.vas_query_wrong_info3), Toast.LENGTH_SHORT).show();
			return;
		}
		// The button stays disabled until COUNT_DOWN reaches 0, even if sending fails, so a second
		// tap cannot send again during the countdown.
		getVerifyNum.setEnabled(false);
		new MinitueDown(handler).start();
		// Both values are Uri-encoded; the URL is final so the anonymous Runnable can read it.
		final String URL = VASConstant.ROOT_URL.concat(VASConstant.GET_SCREEN_SERVICE_VERIFY) + "?imei="
				+ Uri.encode(imei) + "&phoneNumber=" + Uri.encode(phone);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Server code "1" gives VERIFY_SEND_OK, any other code VERIFY_SEND_FAIL with the
				// server's message, and no answer or an unreadable one gives NETWORK_ERROR, which
				// shows the no-network page.
				Message message = SendVerifyNumThread.answer(VASUtils.HttpPostMethod(URL), "1",
						VASConstant.VERIFY_SEND_OK, VASConstant.VERIFY_SEND_FAIL);
				handler.sendMessage(message);
			}
		}).start();
	}

	private void doActivate() {
		// Hides the keyboard first so the page that follows is not covered.
		ScreenServiceUtitls.hideInputMethod(this);
		// Only the name is trimmed, so a name of spaces alone is rejected while the phone and code
		// are used as typed.
		name = name_edit.getText().toString().trim();
		phonenum = phonenum_edit.getText().toString();
		verify = verify_edit.getText().toString();
		if (name.isEmpty() || !ScreenServiceUtitls.checkValidPhonenum(phonenum)
				|| !ScreenServiceUtitls.checkValidVerify(verify)) {
			// Also brings the user back from the no-network page when a retry finds the fields
			// invalid.
			showPage(MAIN_PAGE);
			Toast.makeText(this, getString(R.string.vas_query_wrong_infos), Toast.LENGTH_SHORT).show();
			return;
		}
		// The loading page is shown before the thread starts, so the animation runs while the
		// request waits.
		showPage(ACTIVATING_PAGE);
		new Thread(doActivateThread).start();
	}

	private Runnable doActivateThread = new Runnable() {
		@Override
		public void run() {
			String URL = VASConstant.ROOT_URL.concat(VASConstant.QUERY_SCREEN_SERVICE);
			URL += "?imei=" + Uri.encode(imei) + "&userName=" + Uri.encode(name) + "&phoneNumber="
					+ Uri.encode(phonenum) + "&validationCode=" + Uri.encode(verify);
			// Activation counts as success on server code "0", unlike the "1" of the verification
			// request.
			Message message = SendVerifyNumThread.answer(VASUtils.HttpPostMethod(URL), "0",
					ACTIVATE_OK, ACTIVATE_FAIL);
			if (message.what == ACTIVATE_OK) {
				// The broadcast goes out from the worker thread only on success, before the result
				// message is posted.
				sendBroadcast(new Intent(VASConstant.SS_ACTIVATE_SUCCESS));
			}
			handler.sendMessage(message);
		}
	};

	private void showPage(int page) {
		// Stopped on every call and restarted only for ACTIVATING_PAGE, so leaving the loading
		// page always stops the animation.
		OnlineAnimationUtil.stopLoadingAnimation(loadingRound1, loadingRound2);
		main_lyt.setVisibility(page == MAIN_PAGE ? View.VISIBLE : View.GONE);
		loading_lyt.setVisibility(page == ACTIVATING_PAGE ? View.VISIBLE : View.GONE);
		no_network_lyt.setVisibility(page == NONETWORK_PAGE ? View.VISIBLE : View.GONE);
		result_lyt.setVisibility(page == RESULT_PAGE ? View.VISIBLE : View.GONE);
		if (page == ACTIVATING_PAGE) {
			OnlineAnimationUtil.startLoadingAnimation(loadingRound1, loadingRound2);
		}
	}
}
