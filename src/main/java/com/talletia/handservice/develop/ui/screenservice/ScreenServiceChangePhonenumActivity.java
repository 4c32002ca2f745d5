/*
 * Runs a two-step flow that moves the phone number bound to this device's IMEI from an old number
 * to a new one. Step 1 asks the server for a code for the old number and checks the typed code
 * against the one returned. Step 2 asks for a code for the new number and sends the change
 * request. Background threads report back only through the shared Handler, which toasts results,
 * drives the code-button countdown and swaps between four panels via showPage. The string
 * currentPage ("origin" or "new") is shared state: it decides which number is sent, which button
 * is disabled or relabelled, and which action button the text watcher enables.
 */
package com.talletia.handservice.develop.ui.screenservice;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;
import com.talletia.handservice.develop.ui.online.OnlineAnimationUtil;
import com.talletia.handservice.develop.ui.vas.VASMainActivity;
import com.talletia.handservice.develop.ui.vas.VASConstant;
import com.talletia.handservice.develop.ui.vas.VASUtils;

import java.util.HashMap;

public class ScreenServiceChangePhonenumActivity extends SuperActivity implements
		View.OnClickListener {

	private static String TAG = "ScreenServiceChangePhonenumActivity";

	/**
	 * Model and IMEI are shown on both steps, so each has a step-1 and a step-2 TextView filled
	 * from the same ScreenServiceData.
	 */
	private TextView title, model, imei, model_step2, imei_step2, origin_phonenum_view;
	private ImageView back, loadingRound1, loadingRound2;
	private RelativeLayout step1_lyt, step2_lyt;
	private LinearLayout loading_lyt;
	private LinearLayout no_network_lyt;
	private Button cancel, next, cancelStep2, getVerifyOrigin, getVerifyNew,
			change;
	/**
	 * All four fields share edit_watcher, so any keystroke re-reads every field into the string
	 * fields below.
	 */
	private EditText origin_phonenum_edit, new_phonenum_edit,
			origin_verify_edit, new_verify_edit;
	// 第一步预填信息
	private String imei_number = "", origin_phonenum = "", origin_verify = "", new_phonenum = "",
			new_verify = "";
	// 原始验证码（服务器返回的）
	private static String origin_verify_net = "";
	// 当前所在的页面
	private String currentPage = "origin";
	// 第一页：原手机号验证页面
	private final int MAIN_PAGE = 1;
	// 第二页：用户输入新手机号，第二次验证页面
	private final int STEP2_PAGE = 2;
	// 等待服务器返回中
	private final int CHANGEING_PAGE = 3;
	// 无网络
	private final int NONETWORK_PAGE = 4;

	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the activity;
	 * background threads post here so that only this thread touches views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case VASConstant.NETWORK_ERROR:
				// 无网络
				showPage(NONETWORK_PAGE);
				break;
			// Returns to step 1 even when the failure came from step 2; msg.obj is the server's
			// message, or "" when no message was parsed.
			case VASConstant.CHANGE_FAIL:
				// 失败
				showPage(MAIN_PAGE);
				Toast.makeText(ScreenServiceChangePhonenumActivity.this,
						(String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case VASConstant.CHANGE_SUCCESS:
				// 成功
				Toast.makeText(
						ScreenServiceChangePhonenumActivity.this,
						String.format(
								getString(R.string.screen_service_change_phone_succ),
								new_phonenum), Toast.LENGTH_SHORT)
						.show();
				// The activity is finished and the service main screen is started in its place, so
				// Back does not return to this form.
				finish();
				Intent intent_ok = new Intent(
						ScreenServiceChangePhonenumActivity.this,
						VASMainActivity.class);
				startActivity(intent_ok);
				break;
			case VASConstant.VERIFY_SEND_FAIL:
				String message_fail = (String) msg.obj;
				// An empty server message falls back to the generic send-failure text.
				if (message_fail.isEmpty()) {
					message_fail = ScreenServiceChangePhonenumActivity.this
							.getString(R.string.screen_service_verify_number_send_fail);
				}
				Toast.makeText(ScreenServiceChangePhonenumActivity.this,
						message_fail, Toast.LENGTH_SHORT).show();
				break;
			case VASConstant.VERIFY_SEND_OK:
				// Only the old number's code is kept locally for comparison in showNextPage; the
				// new number's code is sent to the server with the change request.
				if (currentPage.equals("origin")) {
					origin_verify_net = (String) msg.obj;
				}
				Toast.makeText(ScreenServiceChangePhonenumActivity.this,
						getString(R.string.screen_service_verify_number_send),
						Toast.LENGTH_SHORT).show();
				break;
			case VASConstant.COUNT_DOWN:
				// 处理获取验证码按钮
				int num = (Integer) msg.obj;
				if (num == 0) {
					// 结束计时时间
					MinitueDown.stopMinitueDown();
					String text = ScreenServiceChangePhonenumActivity.this
							.getResources()
							.getString(R.string.screen_service_get_verify_number);
					// currentPage picks which button the countdown belongs to, so changing it
					// mid-countdown redirects the updates.
					if (currentPage.equals("origin")) {
						getVerifyOrigin.setText(text);
						getVerifyOrigin.setEnabled(true);
					} else {
						getVerifyNew.setText(text);
						getVerifyNew.setEnabled(true);
					}
				} else {
					String time_text = ScreenServiceChangePhonenumActivity.this
							.getResources()
							.getString(
									R.string.screen_service_get_verify_number)
							+ "(" + num + ")";
					if (currentPage.equals("origin")) {
						getVerifyOrigin.setText(time_text);
					} else {
						getVerifyNew.setText(time_text);
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this order is
		// required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_service_change_phonenum);
		init();
	}

	private void init() {
		Log.e(TAG, "init:origin_verify_net--->" + origin_verify_net);
		title = (TextView) findViewById(R.id.title_text);
		back = (ImageView) findViewById(R.id.back_image);
		model = (TextView) findViewById(R.id.ss_change_phonenum_model);
		imei = (TextView) findViewById(R.id.ss_change_phonenum_imei);
		model_step2 = (TextView) findViewById(R.id.ss_change_phonenum_step2_model);
		imei_step2 = (TextView) findViewById(R.id.ss_change_phonenum_step2_imei);
		origin_phonenum_view = (TextView) findViewById(R.id.ss_change_phonenum_step2_origin_phone);
		step1_lyt = (RelativeLayout) findViewById(R.id.ss_change_phonenum_main_step1);
		step2_lyt = (RelativeLayout) findViewById(R.id.ss_change_phonenum_main_step2);
		loading_lyt = (LinearLayout) findViewById(R.id.screen_service_change_phonenum_loading);
		no_network_lyt = (LinearLayout) findViewById(R.id.screen_service_change_phonenum_no_network);
		cancel = (Button) findViewById(R.id.ss_change_phonenum_cancel);
		cancelStep2 = (Button) findViewById(R.id.ss_change_phonenum_step2_cancel);
		getVerifyOrigin = (Button) findViewById(R.id.ss_change_phonenum_phonenum_verify_number_button);
		getVerifyNew = (Button) findViewById(R.id.ss_change_phonenum_step2_verify_number_button);
		next = (Button) findViewById(R.id.ss_change_phonenum_next);
		change = (Button) findViewById(R.id.ss_change_phonenum_step2_ok);
		cancel.setOnClickListener(this);
		cancelStep2.setOnClickListener(this);
		getVerifyOrigin.setOnClickListener(this);
		getVerifyNew.setOnClickListener(this);
		next.setOnClickListener(this);
		change.setOnClickListener(this);
		no_network_lyt.setOnClickListener(this);
		origin_phonenum_edit = (EditText) findViewById(R.id.ss_change_phonenum_origin_phonenum_edit);
		new_phonenum_edit = (EditText) findViewById(R.id.ss_change_phonenum_step2_new_phonenum_edit);
		origin_verify_edit = (EditText) findViewById(R.id.ss_change_phonenum_origin_verify_edit);
		new_verify_edit = (EditText) findViewById(R.id.ss_change_phonenum_step2_new_verify_edit);
		loadingRound1 = (ImageView) findViewById(R.id.screen_loading_round_1);
		loadingRound2 = (ImageView) findViewById(R.id.screen_loading_round_2);

		// Next stays disabled until checkEditText sees both step-1 fields non-empty; change is
		// handled the same way below.
		next.setEnabled(false);
		back.setOnClickListener(this);
		no_network_lyt.setOnClickListener(this);
		origin_phonenum_edit.addTextChangedListener(edit_watcher);
		new_phonenum_edit.addTextChangedListener(edit_watcher);
		origin_verify_edit.addTextChangedListener(edit_watcher);
		new_verify_edit.addTextChangedListener(edit_watcher);
		title.setText(getString(R.string.screen_service_change_phonenum));
		((TextView) (findViewById(R.id.screen_service_loading_text))).setText(getString(R.string.screen_service_changing));
		change.setEnabled(false);
		// The launching intent must carry this extra, because ssData is dereferenced with no null
		// check.
		ScreenServiceData ssData = (ScreenServiceData) getIntent()
				.getSerializableExtra("com.talletia.handservice.screenservice");
		Log.e(TAG, "setData------------>" + ssData.toString());
		// An empty model from the caller is replaced with the device's own Build.MODEL before it
		// is displayed.
		if ((ssData.getModel()).equals("")) {
			ssData.setModel(Build.MODEL);
		}
		model.setText(ssData.getModel());
		imei.setText(ssData.getImei());
		model_step2.setText(ssData.getModel());
		imei_step2.setText(ssData.getImei());
		// The IMEI is kept for both background requests: the code request and the change URL.
		imei_number = ssData.getImei();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Uses the same static stop as the zero-count branch, before the activity is destroyed.
		MinitueDown.stopMinitueDown();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.back_image:
		case R.id.ss_change_phonenum_cancel:
		case R.id.ss_change_phonenum_step2_cancel:
			finish();
			break;
		case R.id.ss_change_phonenum_phonenum_verify_number_button:
			// currentPage is set before sendVerifyNum so that it reads the old-number field and
			// sends type 1.
			currentPage = "origin";
			sendVerifyNum();
			break;

		case R.id.ss_change_phonenum_next:
			// The countdown is stopped before leaving step 1, so a later tick does not relabel the
			// old-number button.
			MinitueDown.stopMinitueDown();
			showNextPage();
			break;
		case R.id.ss_change_phonenum_step2_verify_number_button:
			currentPage = "new";
			sendVerifyNum();
			break;

		case R.id.ss_change_phonenum_step2_ok:
		// Tapping the no-network panel retries the change with the new_phonenum and new_verify
		// values already captured.
		case R.id.screen_service_change_phonenum_no_network:
			MinitueDown.stopMinitueDown();
			doChange();
			break;

		default:
			break;
		}
	}

	/**
	 * Formats are checked first, then the typed code must equal origin_verify_net from
	 * VERIFY_SEND_OK. On a match, currentPage becomes "new", so the watcher gates the change
	 * button and the countdown drives the new-number button.
	 */
	private void showNextPage() {
		ScreenServiceUtitls.hideInputMethod(this);
		if (ScreenServiceUtitls.checkValidPhonenum(origin_phonenum)
				&& ScreenServiceUtitls.checkValidVerify(origin_verify)) {
			if (!origin_verify_net.equals(origin_verify)) {
				Toast.makeText(this,
						getString(R.string.screen_service_change_wrong_verify),
						Toast.LENGTH_SHORT).show();
			} else {
				currentPage = "new";
				origin_phonenum_view.setText(origin_phonenum);
				showPage(STEP2_PAGE);
			}
		} else {
			Toast.makeText(this,
					getString(R.string.vas_query_wrong_infos),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only onTextChanged does any work; it runs on every edit in any of the four fields.
	 */
	private TextWatcher edit_watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.e(TAG, "onTextChanged:" + s);
			checkEditText();
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	};

	/**
	 * Snapshots all four fields on each call, whatever the page, but enables only the current
	 * page's action button, and only when both of that page's fields are non-empty.
	 */
	protected void checkEditText() {
		origin_phonenum = origin_phonenum_edit.getText().toString();
		origin_verify = origin_verify_edit.getText().toString();
		new_phonenum = new_phonenum_edit.getText().toString();
		new_verify = new_verify_edit.getText().toString();
		Log.e(TAG, origin_phonenum + "\n" + origin_verify + "\n" + new_phonenum
				+ "\n" + new_verify);
		if (currentPage.equals("origin")) {
			if (!(origin_phonenum.isEmpty() || origin_verify.isEmpty())) {
				next.setEnabled(true);
			} else {
				next.setEnabled(false);
			}
		} else {
			if (!(new_phonenum.isEmpty() || new_verify.isEmpty())) {
				change.setEnabled(true);
			} else {
				change.setEnabled(false);
			}
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendVerifyNum() {
		// The type sent is 1 for the old number and 2 for the new number. Numbers shorter than 11
		// characters are rejected before any request; for example, a 10-digit entry shows the
		// error toast.
		String phonenum;

		int type;
		if (currentPage.equals("origin")) {
			phonenum = origin_phonenum_edit.getText().toString();
			type = 1;
		} else {
			phonenum = new_phonenum_edit.getText().toString();
			type = 2;
		}
		if (phonenum.length() < 11) {
			Toast.makeText(this,
					getString(R.string.vas_query_wrong_info3),
					Toast.LENGTH_SHORT).show();
		} else {
			if (currentPage.equals("origin")) {
				// The button stays disabled until the countdown reaches 0 in the handler.
				getVerifyOrigin.setEnabled(false);
			} else {
				getVerifyNew.setEnabled(false);
			}
			// The countdown and the code request both report through the same handler.
			new MinitueDown(handler).start();
			new SendVerifyNumThread(type, phonenum, imei_number, handler)
					.start();
		}
	}

	/**
	 * Runs on a worker thread and reads new_phonenum, new_verify and imei_number as captured by
	 * the watcher. The server result is turned into exactly one message for the handler.
	 */
	private Runnable doChangeThread = new Runnable() {
		public void run() {
			// 更换手机号码接口
			String URL = "http://api.example/service/".concat("updatePhoneNumber.html");
			URL += "?newPhoneNumber=" + new_phonenum + "&imei=" + imei_number
					+ "&userName=" + "" + "&validationCode=" + new_verify;
			Log.e(TAG, "URL:" + URL);

			// 调用接口，从服务器获取响应结果
			String res = VASUtils.HttpPostMethod(URL);
			Message message = new Message();
			// The default is failure with an empty message; it is overridden below for success or
			// a network error.
			message.what = VASConstant.CHANGE_FAIL;
			message.obj = "";
			if (res != null) {
				try {
					HashMap<String, String> resMap = ScreenServiceUtitls
							.parseSendVerifyResult(res);
					message.obj = resMap.get("message");
					// Success requires code "1". A broadcast announces it before the handler
					// finishes the activity.
					if ("1".equals(resMap.get("code"))) {
						sendBroadcast(new Intent(
								"com.talletia.handservice.screenservice.activatesuccess"));
						message.what = VASConstant.CHANGE_SUCCESS;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse exception is reported as a network error, not as CHANGE_FAIL.
					message.what = VASConstant.NETWORK_ERROR;
				}
			} else {
				message.what = VASConstant.NETWORK_ERROR;
			}
			// The result goes through the handler because views may only be changed on the thread
			// that owns them.
			handler.sendMessage(message);
			Log.e(TAG, "res:" + res);
		}
	};

	/**
	 * 给服务器发送修改手机号码请求
	 */
	private void doChange() {
		// The loading panel is shown and the request started only if both step-2 values pass the
		// format checks; otherwise the page for currentPage is shown again.
		ScreenServiceUtitls.hideInputMethod(this);
		if (ScreenServiceUtitls.checkValidPhonenum(new_phonenum)
				&& ScreenServiceUtitls.checkValidVerify(new_verify)) {
			Log.e(TAG, "phonenum:" + new_phonenum);
			Log.e(TAG, "verify:" + new_verify);
			showPage(CHANGEING_PAGE);
			new Thread(doChangeThread).start();
		} else {
			showPage(currentPage.equals("origin") ? MAIN_PAGE : STEP2_PAGE);
			Toast.makeText(this,
					getString(R.string.vas_query_wrong_infos),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示第 X 页面
	 * 
	 * @param index
	 */
	private void showPage(int index) {
		// The loading animation is stopped and all four panels hidden first, so exactly one panel
		// is visible afterward; an unknown index leaves them all hidden.
		OnlineAnimationUtil.stopLoadingAnimation(loadingRound1, loadingRound2);
		step1_lyt.setVisibility(View.GONE);
		step2_lyt.setVisibility(View.GONE);
		loading_lyt.setVisibility(View.GONE);
		no_network_lyt.setVisibility(View.GONE);
		switch (index) {
		case MAIN_PAGE:
			step1_lyt.setVisibility(View.VISIBLE);
			break;
		case STEP2_PAGE:
			step2_lyt.setVisibility(View.VISIBLE);
			break;
		case CHANGEING_PAGE:
			// The animation runs only while the loading panel is shown; the next showPage call
			// stops it.
			OnlineAnimationUtil.startLoadingAnimation(loadingRound1,
					loadingRound2);
			loading_lyt.setVisibility(View.VISIBLE);
			break;
		case NONETWORK_PAGE:
			no_network_lyt.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

}
