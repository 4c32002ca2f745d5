/*
 * Runs the password-change screen for the user whose name UserLoginController holds. It shows that
 * name, checks the old password and two copies of the new one, then runs pwdTask to post the old
 * and confirmed new password. The server's "result" field goes to updateWindow. Like the login
 * screen, it blocks all touches with bTaskRunning and shows a loading overlay while the request
 * runs. On "true" it logs the user out, sets RESULT_OK, opens UserLoginActivity and finishes, so
 * the user must sign in again.
 */
package com.talletia.handservice.develop.ui.user;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UserPasswordActivity extends SuperActivity implements View.OnClickListener
{
    private static final String TAG = "UserPasswordActivity";

    // title
    private LinearLayout backLayout;
    // login view
    private TextView usernameTv;
    private EditText pwd0Et;
    private EditText pwd1Et;
    private EditText pwd2Et;
    private Button submitBtn;
    // load view
    private RelativeLayout loadingLayout;
    /**
     * Kept so onDestroy can cancel a request that is still running.
     */
    private pwdTask mTask;
    /**
     * Set when a pwdTask starts and cleared in updateWindow; while set, dispatchTouchEvent drops
     * all input.
     */
    private boolean bTaskRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must precede setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_password_activity);

        init();
    }

    private void init()
    {
        // title
        backLayout = (LinearLayout) findViewById(R.id.back_image_layout);
        // pwd view
        usernameTv = (TextView) findViewById(R.id.username);
        pwd0Et = (EditText) findViewById(R.id.password0);
        pwd1Et = (EditText) findViewById(R.id.password1);
        pwd2Et = (EditText) findViewById(R.id.password2);
        submitBtn = (Button) findViewById(R.id.submit);
        backLayout.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        // load view
        loadingLayout = (RelativeLayout) findViewById(R.id.pwd_loading);
        // content
        String username = String.format(getString(R.string.user_update_pwd_username),
                UserLoginController.getInstance().getUsername());
        usernameTv.setText(username);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (bTaskRunning)
        {
            // Returning false without calling super keeps taps from reaching the submit button
            // during a request.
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
            // A cancelled task skips onPostExecute, so updateWindow does not run on a destroyed
            // screen.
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
                UserUtil.closeInputMethod(UserPasswordActivity.this);
                this.finish();
                break;
            // content part
            case R.id.submit:
                if (checkValidInput())
                {
                    bTaskRunning = true;
                    mTask = new pwdTask();
                    // Sends the old password and the confirmation copy. Validation has already
                    // made pwd1 equal to pwd2.
                    mTask.execute(pwd0Et.getText().toString(), pwd2Et.getText()
                            .toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and only the first failure is shown. Any empty field gets the empty
     * toast, then any field under 6 characters gets the length toast, then a mismatch gets the
     * same-error toast. For example, "123456", "abcdef", "abcdeg" passes the first two checks and
     * fails the third.
     */
    private boolean checkValidInput()
    {
        boolean bInputValid = false;
        String pwd0 = pwd0Et.getText().toString();
        String pwd1 = pwd1Et.getText().toString();
        String pwd2 = pwd2Et.getText().toString();
        if (pwd0.length() == 0 || pwd1.length() == 0 || pwd2.length() == 0)
        {
            Toast.makeText(this, getString(R.string.user_pwd_empty),
                    Toast.LENGTH_SHORT).show();
        }
        else if (pwd0.length() < 6 || pwd1.length() < 6 || pwd2.length() < 6)
        {
            Toast.makeText(this, getString(R.string.user_pwd_less_length),
                    Toast.LENGTH_SHORT).show();
        }
        else if (!pwd1.equals(pwd2))
        {
            Toast.makeText(this, getString(R.string.user_pwd_same_error),
                    Toast.LENGTH_SHORT).show();
        }
        else
        {
            bInputValid = true;
        }
        return bInputValid;
    }

    /**
     * "error" means no reply or unparsable JSON. Any value other than "error" or "true", including
     * "false" or "" for a missing field, shows the failure toast.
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
        else if (result.equals("true"))
        {
            // Reports success to a caller that started this screen with startActivityForResult.
            setResult(RESULT_OK, null);
            Toast.makeText(this, getString(R.string.user_update_pwd_success),
                    Toast.LENGTH_SHORT).show();
            // 修改成功，需登录
            UserLoginController.getInstance().logout();
            Intent intent = new Intent(UserPasswordActivity.this,
                    UserLoginActivity.class);
            startActivity(intent);
            finish();
        }
        else
        // false
        {
            Toast.makeText(this, getString(R.string.user_update_pwd_fail),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private class pwdTask extends AsyncTask<String, Integer, String>
    {
        @Override
        protected void onPreExecute()
        {
            // show loading
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.requestFocus();
            loadingLayout.requestFocusFromTouch();

            // 将输入法关闭
            UserUtil.closeInputMethod(UserPasswordActivity.this);
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Returned unchanged when there is no reply or the JSON cannot be parsed.
            String result = "error";
            String jsonStr = UserLoginController.getInstance().updatePassword(params[0],
                    params[1]);
            if (jsonStr == null)
            {
                return result;
            }

            try
            {
                // Fixed 500 ms pause before parsing. An interrupt from cancel(true) is only
                // printed and processing continues.
                Thread.sleep(500);
            } catch (InterruptedException e1)
            {
                e1.printStackTrace();
            }
            // Logs the raw reply at error level on every request, whatever its outcome.
            Log.e(TAG, "updatePassword return:" + jsonStr);

            // parse json string
            JSONObject obj = null;
            try
            {
                obj = new JSONObject(jsonStr);
                if (obj != null)
                {
                    // optString yields "" when "result" is absent, and that value is passed on and
                    // shown as a failure.
                    result = obj.optString("result");
                    if (result != null)
                        return result;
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
            // Runs on the UI thread, so updateWindow can safely change views and finish the
            // activity.
            updateWindow(result);
            super.onPostExecute(result);
        }
    }
}
