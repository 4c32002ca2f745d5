/*
 * Password re-entry screen that checks the user's current login password against the server. The
 * optional "type" extra is kept in authType. The confirm button requires a non-empty token and
 * password, then sends a GET with both to the checkpassword endpoint. VerifyPasswordListener
 * receives the reply parsed as CrmResponse, together with the entered password. The
 * forgot-password link opens UserFindPwdActivity, and the show-password checkbox goes to
 * ShowPasswordListener.
 */
package com.talletia.handservice.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.config.AppConfig;
import com.talletia.handservice.okhttp.CommonOkHttpClient;
import com.talletia.handservice.okhttp.listener.DisposeDataHandle;
import com.talletia.handservice.okhttp.request.CommonRequest;
import com.talletia.handservice.okhttp.request.RequestParams;
import com.talletia.handservice.ui.main.BaseActivity2;
import com.talletia.handservice.ui.user.data.CrmResponse;
import com.talletia.handservice.ui.user.data.UserManager;
import com.talletia.handservice.util.LoadingDialog;
import com.talletia.handservice.util.NetworkUtils;
import com.talletia.handservice.util.Validator;

/*
 * 描述：输入用户登录密码界面
*/

public class UserAuthPwdActivity extends BaseActivity2 implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_user_auth_pwd);
        // Without a "type" extra, authType keeps its initial empty value.
        if (getIntent().hasExtra("type")) {
            authType = getIntent().getStringExtra("type");
        }
        initViews();
    }

    private void initViews() {
        setTitleText(R.string.user_auth_pwd_title);
        // Removes the shadow under the title view; View.setElevation exists from API level 21.
        findViewById(android.support.v4.R.id.title).setElevation(0);
        setBackKeyCallBack();
        passwordInput = (EditText)this.findViewById(R.id.user_auth_password_input);
        showPasswordCheck = (CheckBox)this.findViewById(R.id.user_auth_password_show);
        forgotPwdLink = (TextView)this.findViewById(R.id.user_auth_forgot_password);
        forgotPwdLink.setOnClickListener(this);
        showPasswordCheck.setOnCheckedChangeListener(new ShowPasswordListener(this));
        confirmButton = (Button)this.findViewById(R.id.user_auth_pwd_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.user_auth_forgot_password:
            openFindPwd();
            break;

        case R.id.user_auth_pwd_confirm:
            submitAuth();
            break;

        default:
            break;
        }
    }

    private void submitAuth() {
        String token = UserManager.getInstance().getToken();
        String password = passwordInput.getText().toString();
        // The token is checked before the password, so a missing session shows its own message
        // even when the password is empty too.
        if (Validator.isEmpty(token)) {
            Toast.makeText(this, "The token is empty.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Validator.isEmpty(password)) {
            Toast.makeText(UserAuthPwdActivity.this, R.string.input_password_err, Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading dialog is shown only when the network is available. When it is not,
        // verifyPassword shows a toast and returns before any request, so no dialog is left open.
        if (NetworkUtils.isNetworkAvailable(this)) {
            LoadingDialog.show(this);
        }
        verifyPassword(token, password);
    }

    private void openFindPwd() {
        Intent findPwdIntent = new Intent(this, UserFindPwdActivity.class);
        startActivity(findPwdIntent);
    }

    private void verifyPassword(final String token, final String pwd) {
        if (!NetworkUtils.isNetworkAvailable(UserAuthPwdActivity.this)) {
            Toast.makeText(UserAuthPwdActivity.this, R.string.net_not_connected_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        final String url = AppConfig.baseUrl.concat("/crm/app/checkpassword");
        RequestParams param = new RequestParams();
        param.put("token", token);
        param.put("password", pwd);
        // The entered password goes to the listener as well as into the request.
        CommonOkHttpClient.get4Json(CommonRequest.createGetRequest(url, param), new DisposeDataHandle(new VerifyPasswordListener(this, pwd), CrmResponse.class));
    }

    EditText passwordInput;
    private CheckBox showPasswordCheck;

    private TextView forgotPwdLink;

    private Button confirmButton;

    /**
     * Package-visible; stays empty unless the launching intent had a "type" extra.
     */
    String authType = "";
}
