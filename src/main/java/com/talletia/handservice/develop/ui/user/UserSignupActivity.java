/*
 * Runs the phone-number signup screen. A tap on the get-code button runs GetSMSTask to request a
 * code. A tap on signup runs SignupTask, whose result goes through updateWindow and, on success,
 * saves the username and finishes with RESULT_OK. A broadcast receiver registered in onCreate
 * reads incoming SMS messages and fills the code field automatically. While a signup is in flight,
 * bTaskRunning makes dispatchTouchEvent drop every touch, and onDestroy cancels both tasks and
 * unregisters the receiver.
 */
package com.talletia.handservice.develop.ui.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;
import com.talletia.handservice.develop.util.Preferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UserSignupActivity extends SuperActivity implements
		View.OnClickListener {
	private static final String TAG = "UserSignupActivity";
	/**
	 * The same action string builds the receiver's filter in onCreate and is checked again in
	 * onReceive.
	 */
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private EditText usernameEt = null;
	private EditText smsCodeEt = null;
	private Button getCodeBtn = null;
	private Button signupBtn = null;
	private LinearLayout backLayout = null;
	private RelativeLayout loadingLayout = null;
	private Preferences mPref = null;
	/**
	 * True from the signup tap until updateWindow runs; only SignupTask sets it, so requesting a
	 * code never locks the screen.
	 */
	private boolean bTaskRunning = false;
	/**
	 * Both task references are kept so onDestroy can cancel whichever was started last.
	 */
	private GetSMSTask mSMSTask = null;
	private SignupTask mSignupTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_signup_activity);
		mPref = new Preferences(this);
		init();
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(mSmsReceiver, new IntentFilter(SMS_RECEIVED_ACTION));
	}

	private void init(){
		backLayout = (LinearLayout) findViewById(R.id.back_image_layout);
		usernameEt = (EditText) findViewById(R.id.username);
		smsCodeEt = (EditText) findViewById(R.id.sms_code);
		getCodeBtn = (Button) findViewById(R.id.get_sms_code);
		signupBtn = (Button) findViewById(R.id.signup);
		loadingLayout = (RelativeLayout) findViewById(R.id.signup_loading);
		backLayout.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		signupBtn.setOnClickListener(this);

	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false without calling super means no view receives the touch, so the back
		// button and fields are dead while signup runs.
		if (bTaskRunning) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		if (mSMSTask != null) {
			// cancel(true) interrupts the background work; a cancelled AsyncTask skips
			// onPostExecute, so no toast or finish reaches a destroyed activity.
			mSMSTask.cancel(true);
		}
		if (mSignupTask != null) {
			mSignupTask.cancel(true);
		}
		unregisterReceiver(mSmsReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
        case R.id.back_image_layout:
        	finish();
        	break;
		case R.id.get_sms_code:
			// Argument 1 checks only the phone number; 2 (ACTION_SIGNUP) also demands a non-empty
			// code.
			if (checkValidInput(1)) {
				smsCodeEt.requestFocus();
				mSMSTask = new GetSMSTask();
				mSMSTask.execute(usernameEt.getText().toString());
			}
			break;
		case R.id.signup:
			if (checkValidInput(2)) {
				// Set before execute so touches are already blocked when onPreExecute shows the
				// overlay.
				bTaskRunning = true;
				mSignupTask = new SignupTask();
				mSignupTask.execute(usernameEt.getText().toString(),
						smsCodeEt.getText().toString());
			}
			break;
		default:
			break;
		}
	}
	
	private static int ACTION_SIGNUP = 2;

	/**
	 * Checks length only: the username must be exactly 11 characters, so "1380013800" (10) shows a
	 * toast and returns false. For code 2, an empty SMS code also fails; any other code value
	 * skips that check.
	 */
	private boolean checkValidInput(int code){
		String username = usernameEt.getText().toString();
		if (username.length() != 11) {
			Toast.makeText(UserSignupActivity.this, getString(R.string.user_username_less_length),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (code == ACTION_SIGNUP) {
			String smsCode = smsCodeEt.getText().toString();
			if (smsCode.length() == 0) {
				Toast.makeText(UserSignupActivity.this, getString(R.string.user_smscode_less_length),
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		
		return true;
	}

	private class SignupTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
			// Moving focus to the overlay before hiding the keyboard takes focus away from the
			// text fields.
			loadingLayout.requestFocus();
			loadingLayout.requestFocusFromTouch();
			UserUtil.closeInputMethod(UserSignupActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonStr = UserLoginController.getInstance().signup(params[0],
					params[1]);
			// A null reply maps straight to "error" and skips the pause.
			if (jsonStr == null) {
				return "error";
			}

			try {
				// Adds a fixed 500 ms after any non-null reply; an interrupt is only logged and
				// parsing continues.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				JSONObject obj = new JSONObject(jsonStr);
				if (obj != null) {
					// optString gives an empty string when "result" is absent, which matches no
					// branch and falls to "error". A parse exception does the same, so
					// updateWindow only ever sees "true", "false", "use" or "error".
					String resultMsg = obj.optString("result");
					if (resultMsg.equals("true")){
						return "true";
					} else if (resultMsg.equals("false")) {
						Log.e(TAG, "signup return:" + jsonStr);
						return "false";
					} else if (resultMsg.equals("use")) {
						Log.e(TAG, "signup return:" + jsonStr);
						return "use";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "error";
		}

		@Override
		protected void onPostExecute(String result) {
			updateWindow(result);
			super.onPostExecute(result);
		}
	}

	private class GetSMSTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// The button is greyed and unclickable until onPostExecute restores it, which stops
			// repeated code requests.
			getCodeBtn.setBackground(getResources().getDrawable(R.drawable.rma_button_login2));
			getCodeBtn.setClickable(false);
			UserUtil.closeInputMethod(UserSignupActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonStr = UserLoginController.getInstance().getSMSCode(params[0]);
			if (jsonStr == null) {
				return "error";
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.e(TAG, "getSMSCode return:" + jsonStr);
			try {
				JSONObject obj = new JSONObject(jsonStr);
				if (obj != null) {
					String result = obj.optString("result");
					// Unlike SignupTask, any server result string is passed through unchanged.
					return result !=null ? result : "error";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "error";
		}

		@Override
		protected void onPostExecute(String result) {
			getCodeBtn.setBackground(getResources().getDrawable(R.drawable.rma_button_login));
			getCodeBtn.setClickable(true);
			// Only "use", "error" and "true" produce a toast; any other value, such as "false" or
			// an empty string, just re-enables the button.
			if (result.equals("use"))
				Toast.makeText(
						UserSignupActivity.this,
						getString(R.string.user_username_has_signed),
						Toast.LENGTH_SHORT).show();
			else if (result.equals("error")) {
				Toast.makeText(UserSignupActivity.this,
						getString(R.string.user_net_error), Toast.LENGTH_SHORT)
						.show();
			} else if (result.equals("true")) {
				Toast.makeText(UserSignupActivity.this,
						getString(R.string.user_get_smscode_success),
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	private void updateWindow(String result) {
		// The overlay is hidden and the touch lock cleared before branching, so every result,
		// including unknown ones, frees the screen.
		loadingLayout.setVisibility(View.GONE);
		bTaskRunning = false;
		if (result.equals("error")) {
			Toast.makeText(this, getString(R.string.user_net_error),
					Toast.LENGTH_SHORT).show();
		} else if (result.equals("false")) {
			Toast.makeText(this, getString(R.string.user_signup_retry),
					Toast.LENGTH_SHORT).show();
		} else if (result.equals("true")) {
			// The username is stored in both the login controller and preferences before RESULT_OK
			// is set and the activity finishes.
			UserLoginController.getInstance().setUsername(usernameEt.getText().toString());
			mPref.setUsername(usernameEt.getText().toString());
			setResult(Activity.RESULT_OK, null);
			Toast.makeText(this, getString(R.string.user_signup_success),
					Toast.LENGTH_SHORT).show();
			finish();
		} else if (result.equals("use")) {
			Toast.makeText(this, getString(R.string.user_username_has_signed),
					Toast.LENGTH_SHORT).show();
		}
	}
	private BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("tester", "message onReceive");
			try {
				if (intent.getAction().equals(SMS_RECEIVED_ACTION)) {
					Bundle bundle = intent.getExtras();
					// The "pdus" extra holds one raw byte array per message part, each decoded
					// separately below.
					Object messages[] = (Object[]) bundle.get("pdus");
					// Pull the six-digit code out of each incoming message
					for (Object pdu : messages) {
						SmsMessage message = SmsMessage
								.createFromPdu((byte[]) pdu);
						String infoString = message.getDisplayMessageBody();
						// Takes the first six characters after the first occurrence of the marker
						// text; a body containing the marker followed by "482913" yields "482913".
						// If the marker is missing or fewer than six characters follow, an
						// exception is thrown, caught below, and any remaining parts are skipped.
						String codeString = infoString.split("注册校验码是：")[1]
								.substring(0, 6);
						// A later part that also matches overwrites the value an earlier part set.
						if (isNumeric(codeString))
							smsCodeEt.setText(codeString);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private boolean isNumeric(String str) {
		// Full match against [0-9]*, so "482913" is true and "48a913" false; an empty string would
		// also pass.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches() ? true : false;
	}
}
