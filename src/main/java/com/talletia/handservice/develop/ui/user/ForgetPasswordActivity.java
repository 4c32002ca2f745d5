/*
 * Asks for an 11-character username and, on a background task, first checks with
 * UserLoginController that the account exists, then calls getPassword for it. GetPwdTask reduces
 * the outcome to "error", "unused" or the server's "result" string. updateWindow turns each of
 * these into a toast, and on "true" it hands the username back to the caller as the "phone" extra
 * with RESULT_OK. bTaskRunning is set on submit and cleared in updateWindow, and while it is set
 * dispatchTouchEvent drops all touches.
 */
package com.talletia.handservice.develop.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ForgetPasswordActivity extends SuperActivity implements OnClickListener {
    private static final String TAG = "ForgetPasswordActivity";

    private EditText usernameEt;
    private Button submitBtn;
    private LinearLayout backLayout;
    private RelativeLayout loadingLayout;
    private GetPwdTask mTask;
    private boolean bTaskRunning = false;
    
  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_forget_password_activity);
        init();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swallowing touches while the task runs keeps the user from starting a second request or
        // leaving mid-request; updateWindow clears the flag.
        if(bTaskRunning) {
            return false;
        }
        else {
            return super.dispatchTouchEvent(ev);    
        }
    }

    @Override
    protected void onDestroy() {
        if (mTask != null) {
            // A cancelled task skips onPostExecute, so updateWindow is not run on a destroyed
            // activity.
            mTask.cancel(true);
        }
        super.onDestroy();
    }

    private void init() {
        backLayout = (LinearLayout)findViewById(R.id.back_image_layout);
        usernameEt = (EditText)findViewById(R.id.username);
        submitBtn = (Button)findViewById(R.id.submit);
        loadingLayout = (RelativeLayout)findViewById(R.id.forget_pwd_loading);

        backLayout.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_layout:
                finish();
                break;
            case R.id.submit:
                if (checkValidInput()) {
                    bTaskRunning = true;
                    mTask = new GetPwdTask();
                    // The raw, untrimmed field text becomes params[0] and is used for both server
                    // calls.
                    mTask.execute(usernameEt.getText().toString());
                }
                break;

            default:
                break;
        }
    }

    /**
     * The length must be exactly 11 characters with no trimming, so ten digits plus a trailing
     * space passes while eleven digits plus a space fails. Characters are not checked, so letters
     * pass too.
     */
    private boolean checkValidInput() {
        boolean valid = false;
        String username = usernameEt.getText().toString();
        if (username.length() != 11) {
            Toast.makeText(this, getString(R.string.user_username_less_length),
                    Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Any other string, including "" from a reply with no "result" key, hides the overlay and
     * re-enables touches but shows no message.
     */
    private void updateWindow(String result) {
        loadingLayout.setVisibility(View.GONE);
        bTaskRunning = false;
        if (result.equals("error")) {
            Toast.makeText(this, getString(R.string.user_net_error), Toast.LENGTH_SHORT).show();
        } else if (result.equals("false")) {
            Toast.makeText(this, getString(R.string.user_get_pwd_error), Toast.LENGTH_SHORT).show();
        } else if (result.equals("true")) {
            Intent i = new Intent();
            i.putExtra("phone", usernameEt.getText().toString());
            setResult(Activity.RESULT_OK, i);
            Toast.makeText(this, getString(R.string.user_get_pwd_success), Toast.LENGTH_SHORT).show();
            finish();
        } else if (result.equals("unused")) {
            Toast.makeText(this, getString(R.string.user_name_unused), Toast.LENGTH_SHORT).show();
        }
    }
    
    private class GetPwdTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.requestFocus();
            loadingLayout.requestFocusFromTouch();
            UserUtil.closeInputMethod(ForgetPasswordActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            // The existence check is a plain substring test: a reply containing "false" anywhere,
            // in any field, counts as an unknown user, and getPassword is then not called.
            String jsonStr = UserLoginController.getInstance().checkUsername(params[0]);
            if (jsonStr == null) {
                return "error";
            } else {
                Log.e(TAG, "checkUsername return:" + jsonStr);
                if (jsonStr.contains("false")) {
                    return "unused";
                } else {
                    jsonStr = UserLoginController.getInstance().getPassword(params[0]);
                    if (jsonStr == null) {
                        return "error";
                    } else {
                        try {
                            // This 500 ms pause comes after the second request has already
                            // returned. Unlike in AddAddressActivity, an interrupt here is only
                            // logged and parsing goes on.
                            Thread.sleep(500);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        Log.e(TAG, "getPassword return:" + jsonStr);
                        String result;
                        try {
                            JSONObject obj = new JSONObject(jsonStr);
                            if (obj != null) {
                                // optString yields "" when "result" is absent. Text that is not
                                // valid JSON throws and ends in "error".
                                result = obj.optString("result");
                                if (result != null) {
                                    return result;
                                }
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        return "error";
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            updateWindow(result);
            super.onPostExecute(result);
        }
    }
}
