/*
 * Runs the login screen: it checks the entered username and password, posts them on a background
 * task, and reports the outcome. onClick routes taps, and login() starts a LoginTask once
 * checkValidInput passes. LoginTask.doInBackground calls the shared UserLoginController and
 * reduces the JSON reply to "true", "false" or "error". updateWindow receives that string on the
 * UI thread. bTaskRunning is set before the task starts and cleared in updateWindow; while it is
 * set, dispatchTouchEvent drops every touch. On success the username goes to the controller, both
 * fields are saved in Preferences, and the screen closes.
 */
package com.talletia.handservice.develop.ui.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;
import com.talletia.handservice.develop.util.Preferences;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UserLoginActivity extends SuperActivity implements View.OnClickListener
{
    private static final String TAG = "UserLoginActivity";

    // title
    private LinearLayout backLayout;
    private TextView signupTv;
    // login view
    private EditText usernameEt;
    private EditText passwordEt;
    private TextView forgetPwTv;
    private Button loginBtn;
    // load view
    private RelativeLayout loadingLayout;
    /**
     * Holds the most recently started task so onDestroy can cancel it.
     */
    private LoginTask mTask;
    /**
     * Set in login() before the task runs and cleared only in updateWindow, so the screen ignores
     * input for the whole request.
     */
    private boolean bTaskRunning = false;
    // cache
    private Preferences mPref;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_login_activity);

        // Must be created before init(), because init reads the stored username from it.
        mPref = new Preferences(this);
        init();
    }

    private void init()
    {
        // title
        backLayout = (LinearLayout) findViewById(R.id.back_image_layout);
        signupTv = (TextView) findViewById(R.id.signup_title_text);
        // login view
        usernameEt = (EditText) findViewById(R.id.username);
        passwordEt = (EditText) findViewById(R.id.password);
        forgetPwTv = (TextView) findViewById(R.id.forget_password);
        loginBtn = (Button) findViewById(R.id.login);
        backLayout.setOnClickListener(this);
        signupTv.setOnClickListener(this);
        forgetPwTv.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        // TextView下加下划线
        forgetPwTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // load view
        loadingLayout = (RelativeLayout) findViewById(R.id.login_loading);
        // Prefills the username saved by the last successful login or by the signup flow.
        usernameEt.setText(mPref.getUsername());
        mPref.getUserPwd();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Returning false without calling super means no view receives the event. A second tap on
        // login therefore cannot start another task while one is running.
        if (bTaskRunning)
        {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    // 重写onDestroy，在会退出界面时取消未完成的操作
    @Override
    protected void onDestroy()
    {
        if (mTask != null)
        {
            // cancel(true) may interrupt the worker thread. A cancelled AsyncTask skips
            // onPostExecute, so updateWindow never touches views of a destroyed activity.
            mTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // titlebar part
            case R.id.back_image_layout:
                // 若输入法显示，就先将其隐藏，再将这个界面退出
                UserUtil.closeInputMethod(UserLoginActivity.this);
                this.finish();
                break;
            case R.id.signup_title_text:
                Intent intent = new Intent(this, UserSignupActivity.class);
                // Request code 100 is matched in onActivityResult to refill the username after
                // signup.
                this.startActivityForResult(intent, 100); // 跳转到注册页面
                break;
            // content part
            case R.id.login:
                this.login();
                break;
            case R.id.forget_password:
                // Request code 104 is matched in onActivityResult, which reads the "phone" extra
                // from the returned Intent.
                this.startActivityForResult(new Intent(this, ForgetPasswordActivity.class),
                        104);
                break;
            default:
                break;
        }
    }

    private void login()
    {
        if (checkValidInput())
        {
            bTaskRunning = true;
            mTask = new LoginTask();
            mTask.execute(usernameEt.getText().toString(), passwordEt.getText()
                    .toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // After signup, the username is read back from Preferences rather than from the result
        // Intent, so data may be null here.
        if (RESULT_OK == resultCode && 100 == requestCode)
        {
            // 注册成功，填入用户名
            usernameEt.setText(mPref.getUsername());
        }
        // The null check is needed because this branch reads an extra from data.
        if (RESULT_OK == resultCode && 104 == requestCode
                && null != data)
        {
            // 找回密码，填入用户名
            usernameEt.setText(data.getStringExtra("phone"));
        }
    }

    /**
     * Checks run in order and only the first failure is shown. A 3-character username gets the
     * length toast. An 11-character username with password "abc" gets the too-short toast. Only
     * the length of the username is checked, not its characters.
     */
    private boolean checkValidInput()
    {
        boolean bInputValid = false;
        String username = usernameEt.getText().toString();
        String pwd = passwordEt.getText().toString();
        if (username.length() != 11)
        {
            Toast.makeText(this, getString(R.string.user_username_less_length),
                    Toast.LENGTH_SHORT).show();
        }
        else if (0 == pwd.length())
        {
            Toast.makeText(this, getString(R.string.user_pwd_empty),
                    Toast.LENGTH_SHORT).show();
        }
        else if (pwd.length() < 6)
        {
            Toast.makeText(this, getString(R.string.user_pwd_less_length),
                    Toast.LENGTH_SHORT).show();
        }
        else
        {
            bInputValid = true;
        }
        return bInputValid;
    }

    /**
     * Hides the overlay and clears the flag before branching, so the screen is usable again
     * whatever the outcome.
     */
    private void updateWindow(String result)
    {
        loadingLayout.setVisibility(View.GONE);
        bTaskRunning = false;
        if (result.equals("error"))
        {
            Toast.makeText(this, getString(R.string.user_net_error),
                    Toast.LENGTH_SHORT).show();
        }
        else if (result.equals("false"))
        {
            Toast.makeText(this, getString(R.string.user_name_pwd_error),
                    Toast.LENGTH_SHORT).show();
        }
        else if (result.equals("true"))
        {
            // save data
            UserLoginController.getInstance().setUsername(
                    usernameEt.getText().toString());
            // Saved so the next onCreate can prefill the username.
            mPref.setUsername(usernameEt.getText().toString());
            mPref.setUserPwd(passwordEt.getText().toString());
            // show succ
            Toast.makeText(this, getString(R.string.user_login_success),
                    Toast.LENGTH_SHORT).show();
            // exit
            this.finish();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread; doInBackground runs on a worker thread
     * and must not touch views.
     */
    private class LoginTask extends AsyncTask<String, Integer, String>
    {
        @Override
        protected void onPreExecute()
        {
            // show loading
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.requestFocus();
            loadingLayout.requestFocusFromTouch();

            // 将输入法关闭
            UserUtil.closeInputMethod(UserLoginActivity.this);
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Stays "error" for a null reply, a parse failure, or a failure message matching
            // neither phrase below. All of these show the network-error toast.
            String result = "error";
            String data = null;
            String jsonStr = UserLoginController.getInstance().login(params[0],
                    params[1]);
            if (jsonStr == null)
            {
                return result;
            }

            try
            {
                // Adds a fixed 500 ms pause before parsing. An interrupt, such as one from
                // cancel(true), is only printed and parsing continues.
                Thread.sleep(500);
            } catch (InterruptedException e1)
            {
                e1.printStackTrace();
            }
            // parse json string
            JSONObject obj = null;
            try
            {
                obj = new JSONObject(jsonStr);
                if (obj != null)
                {
                    String ret = obj.optString("result");
                    if (ret.equals("true"))
                    {
                        // optString returns "" when "id" is absent. Storing that leaves isLogin()
                        // false even though the task reports success.
                        data = obj.optString("id");
                        // 在UserLoginController中记录IdMsg
                        UserLoginController.getInstance().setIdMsg(data);
                        return "true";
                    }
                    else
                    {
                        Log.e(TAG, "login return:" + jsonStr);
                        String errMsg = obj.optString("errCode");
                        // Only these two server messages (user does not exist, wrong password) map
                        // to "false", the wrong-credentials toast. Any other errCode falls through
                        // to "error".
                        if (errMsg.indexOf("用户不存在") != -1
                                || errMsg.indexOf("密码错误") != -1)
                        {
                            return "false";
                        }
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Runs on the UI thread with whatever doInBackground returned.
            updateWindow(result);
            super.onPostExecute(result);
        }
    }
}
