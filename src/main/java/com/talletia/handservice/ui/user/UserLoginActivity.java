/*
 * Signs a user in with an account (phone number or email) and a password, sending them with the
 * country, internal version and IMEI to the CRM login endpoint. onCreate reads the "from" extra,
 * binds the views and immediately asks the server whether this device's IMEI is known, with the
 * reply going to CheckImeiCallback. toMainActivity leaves the screen according to fromSource: 2
 * broadcasts "get_user_info" and finishes, anything else opens the main screen. The
 * forgot-password link either shows an email prompt or, when emailMode is set, opens the
 * find-password screen keyed by the IMEI.
 */
package com.talletia.handservice.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.okhttp.CommonOkHttpClient;
import com.talletia.handservice.okhttp.listener.DisposeDataHandle;
import com.talletia.handservice.okhttp.request.CommonRequest;
import com.talletia.handservice.okhttp.request.RequestParams;
import com.talletia.handservice.config.AppConfig;
import com.talletia.handservice.ui.main.BaseActivity2;
import com.talletia.handservice.ui.main.HandServiceMainActivity;
import com.talletia.handservice.ui.online.util.DeviceInfo;
import com.talletia.handservice.ui.user.data.CrmResponse;
import com.talletia.handservice.util.ConfigChecker;
import com.talletia.handservice.util.NetworkUtils;
import com.talletia.handservice.util.Validator;
import com.talletia.handservice.util.LoadingDialog;

public class UserLoginActivity extends BaseActivity2 implements View.OnClickListener {
    private TextView forgotPwdText;
    EditText accountEdit;
    EditText passwordEdit;
    private CheckBox showPasswordCheck;
    Button loginButton;
    ConfigChecker loginHelper;

    private View thirdPartyView;

    private TextView skipButton;

    /**
     * Launch source from the "from" extra; 1 by default, and 2 means the screen was opened from
     * the user page.
     */
    private int fromSource = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.login_button:
            attemptLogin();
            break;

        case R.id.forgot_password:
            onForgotPwdClick();
            break;

        case R.id.skip_button:
            toMainActivity();
            break;

        case R.id.leaving_to_main:
            toMainActivity();
            break;

        default:
            break;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_login);

        loginHelper = new ConfigChecker(this);
        if (getIntent() != null && getIntent().hasExtra("from")) {
            // Read before initViews, which hides the skip button when the value is 2.
            fromSource = getIntent().getIntExtra("from", 1);
        }

        initViews();

        forgotPwdText = (TextView) findViewById(R.id.forgot_password);
        forgotPwdText.setOnClickListener(this);

        accountEdit = (EditText) findViewById(R.id.account);

        passwordEdit = (EditText) findViewById(R.id.password);

        showPasswordCheck = (CheckBox) findViewById(R.id.show_pswd) ;
        // RememberCheckListener is attached to the show-password check box, and
        // AccountFocusListener to focus changes on the account field.
        showPasswordCheck.setOnCheckedChangeListener(new RememberCheckListener(this));
        accountEdit.setOnFocusChangeListener(new AccountFocusListener(this));

        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        // Runs on every creation, before the user acts, and needs no login data.
        checkImei();
    }

    final void toMainActivity() {
        // 2: opened from the user page, which reloads the user info
        if (fromSource == 2) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("get_user_info"));
            finish();
        } else {
            // Any other source starts the main screen and finishes this one, so back does not
            // return to the login form.
            startActivity(new Intent(UserLoginActivity.this, HandServiceMainActivity.class));
            finish();
        }
    }

    /**
     * Selects the forgot-password path: false shows the email prompt dialog, true opens the
     * find-password screen with the IMEI as findBy.
     */
    boolean emailMode = false;
    private void onForgotPwdClick() {
        if (!emailMode) {
            View emailInputView = LayoutInflater.from(this).inflate(R.layout.user_edit_text, null);
            final EditText inputEdit = (EditText) emailInputView.findViewById(R.id.account);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_prompt);
            builder.setView(emailInputView);
            builder.setPositiveButton(R.string.app_confirm, new EmailInputConfirmListener(this, inputEdit));
            builder.setNegativeButton(R.string.app_cancel, new EmailInputCancelListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
            // Read after show(), because AlertDialog builds its buttons only when shown. The OK
            // button starts disabled and is handed, with the input, to EmailInputWatcher.
            final Button okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            okBtn.setEnabled(false);
            inputEdit.addTextChangedListener(new EmailInputWatcher(this, okBtn));
        } else {
            Intent intent = new Intent(UserLoginActivity.this, UserFindPwdActivity.class);
            intent.putExtra("findBy", DeviceInfo.getImei(this));
            startActivity(intent);
        }
    }

    /**
     * 检测imei是否存在
     */
    private void checkImei() {
        // The IMEI is appended straight onto the query string, so no RequestParams are passed.
        String requestUrl = AppConfig.baseUrl.concat("/crm/app/checkimei?imei=").concat(DeviceInfo.getImei(this));
        CommonOkHttpClient.get4Json(CommonRequest.createGetRequest(requestUrl, null), new DisposeDataHandle(
                new CheckImeiCallback(this), CrmResponse.class));
    }

    private void initViews() {

        View view = findViewById(android.support.v4.R.id.title);
        // Removes the title view's shadow.
        view.setElevation(0);

        thirdPartyView = findViewById(R.id.login_thirdparty);
        thirdPartyView.setVisibility(View.GONE);

        skipButton = (TextView) findViewById(R.id.skip_button);
        skipButton.setOnClickListener(this);

        // Skip is hidden when the screen came from the user page.
        if (fromSource == 2) {
            skipButton.setVisibility(View.GONE);
        } else {
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    private void attemptLogin() {
        String account = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (Validator.isEmpty(account)) {
            Toast.makeText(this, "The phone number/email address is empty.", Toast.LENGTH_SHORT).show(); 
            return;
        }

        if (Validator.isEmpty(password)) {
            Toast.makeText(this, R.string.user_validation_password_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        // Length must be 6 to 16 inclusive: a 5-character password is rejected here, a
        // 16-character one passes.
        if (password.length() < 6 || password.length() > 16) {
            Toast.makeText(this, R.string.user_validation_password_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        // Connectivity is checked only after all input checks, and the loading dialog appears only
        // once the request is about to go out.
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, R.string.app_baidu_map_status_network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        LoadingDialog.show(this);
        String requestUrl = AppConfig.baseUrl.concat("/crm/app/login");

        RequestParams params = new RequestParams();
        params.put("username", account);
        params.put("password", password);
        params.put("country", DeviceInfo.getCountry(this).toLowerCase());
        params.put("internalVer", DeviceInfo.getInternalVersion());
        params.put("imei", DeviceInfo.getImei(this));

        CommonOkHttpClient.get4Json(CommonRequest.createGetRequest(requestUrl, params), new DisposeDataHandle(
                new LoginCallback(this), CrmResponse.class));
    }
}
