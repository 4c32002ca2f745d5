/*
 * Runs the forgotten-password flow as three server round trips keyed by findBy, an identifier
 * taken from the "findBy" intent extra or, failing that, the device IMEI. A validation code is
 * requested as soon as the screen opens and again from the get-code button. The next button sends
 * the typed code for checking and stores it in validateCode. The submit button then sends findBy,
 * that stored code and the new password to the reset endpoint. Each request is a GET with query
 * parameters whose CrmResponse reply goes to its own callback class built around this activity.
 */
package com.talletia.handservice.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.config.AppConfig;
import com.talletia.handservice.okhttp.CommonOkHttpClient;
import com.talletia.handservice.okhttp.listener.DisposeDataHandle;
import com.talletia.handservice.okhttp.request.CommonRequest;
import com.talletia.handservice.okhttp.request.RequestParams;
import com.talletia.handservice.ui.main.BaseActivity2;
import com.talletia.handservice.ui.online.util.DeviceInfo;
import com.talletia.handservice.ui.user.data.CrmResponse;
import com.talletia.handservice.util.LoadingDialog;
import com.talletia.handservice.util.Validator;

public class UserFindPwdActivity extends BaseActivity2 implements View.OnClickListener {
    View headerView;
    private TextView hintText;
    private EditText validateCodeEdit;

    View formLayout;
    EditText newPasswordEdit;
    EditText confirmPasswordEdit;
    TextView tipText;
    ImageView iconView;
    View bottomView;

    Button getCodeButton;
    Button nextButton;
    private CheckBox showNewPwdCheck;
    private CheckBox showConfirmPwdCheck;
    private Button submitButton;

    /**
     * Sent as "info" with every request; it is set once in onCreate, before the first code
     * request.
     */
    private String findBy = "";
    /**
     * Filled by verifyCode and reused by resetPassword, so a reset sent before any verify carries
     * an empty code.
     */
    private String validateCode = "";
    String pendingInfo = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.get_code_button:
            requestValidateCode();
            break;
        case R.id.next_button:
            verifyCode();
            break;
        case R.id.submit:
            resetPassword();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_find_pwd);

        initTitleBar();
        initViews();
        initPasswordViews();

        // An explicit extra wins; without one, the device IMEI identifies the account.
        if (getIntent() != null && getIntent().hasExtra("findBy")) {
            findBy = getIntent().getStringExtra("findBy");
        } else {
            findBy = DeviceInfo.getImei(this);
        }

        // Runs after findBy is resolved, since the request sends it as "info". This asks for a
        // code without any user action.
        requestValidateCode();
    }

    /**
     * 标题
     */
    private void initTitleBar() {
        setTitleText(R.string.user_find_password_title);
        setBackKeyCallBack();
    }

    private void initViews() {
        headerView = (View) findViewById(R.id.user_find_pwd_header);

        hintText = (TextView)findViewById(R.id.tips_find);
        String tipsStr = (String)getResources().getString(R.string.user_find_pwd_hint_text);
        hintText.setText(tipsStr);

        validateCodeEdit = (EditText) findViewById(R.id.validate_code);
        // ValidateCodeWatcher is given this activity and sees each edit of the code field.
        validateCodeEdit.addTextChangedListener(new ValidateCodeWatcher(this));

        getCodeButton = (Button) findViewById(R.id.get_code_button);
        getCodeButton.setOnClickListener(this);

        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);
    }

    private void initPasswordViews() {
        formLayout = (View) findViewById(R.id.form_content);
        newPasswordEdit = (EditText) findViewById(R.id.new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password);
        showNewPwdCheck = (CheckBox) findViewById(R.id.show_pswd);
        showConfirmPwdCheck = (CheckBox) findViewById(R.id.show_confirm_pswd);

        tipText = (TextView)findViewById(R.id.registration_tip1);
        iconView = (ImageView)findViewById(R.id.icon_bad_password);
        bottomView = (View) findViewById(R.id.view_under_tips);

        // Each focus and show-password listener receives this activity rather than individual
        // views.
        newPasswordEdit.setOnFocusChangeListener(new FindPwdNewPasswordFocusListener(this));
        showNewPwdCheck.setOnCheckedChangeListener(new FindPwdShowNewPwdListener(this));
        confirmPasswordEdit.setOnFocusChangeListener(new ConfirmPasswordFocusListener(this));
        showConfirmPwdCheck.setOnCheckedChangeListener(new ShowConfirmPwdListener(this));

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
    }

    private void requestValidateCode() {
        String requestUrl = AppConfig.baseUrl.concat("/crm/app/getValidateCode");

        RequestParams params = new RequestParams();
        params.put("info", findBy);
        params.put("internalVer", DeviceInfo.getInternalVersion());
        // Country and language codes are lowercased before sending, so "US" becomes "us".
        params.put("country", DeviceInfo.getCountry(this).toLowerCase());
        params.put("lan", DeviceInfo.getLanguage(this).toLowerCase());

        CommonOkHttpClient.get4Json(CommonRequest.createGetRequest(requestUrl, params), new DisposeDataHandle(
                new ValidateCodeCallback(this), CrmResponse.class));

    }

    private void resetPassword() {
        String newp = newPasswordEdit.getText().toString();
        String conp = confirmPasswordEdit.getText().toString();

        if (Validator.isEmpty(newp)) {
            Toast.makeText(this, R.string.user_validation_password_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        // Both fields must be non-empty before they are compared. Two blank fields therefore get
        // the password hint, not the mismatch message.
        if (Validator.isEmpty(conp)) {
            Toast.makeText(this, R.string.user_validation_password_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        // The entries must match exactly, including case and spaces.
        if (!newp.equals(conp)) {
            Toast.makeText(this, R.string.user_password_different, Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown only once the form has passed every local check.
        LoadingDialog.show(this);

        String requestUrl = AppConfig.baseUrl.concat("/crm/app/passwordreset");

        RequestParams params = new RequestParams();
        params.put("info", findBy);
        // Uses the code saved by the last verifyCode call rather than reading the edit text again,
        // so editing the field after verification does not change what is sent.
        params.put("validateCode", validateCode);
        params.put("newpassword", newp);

        CommonOkHttpClient.get4Json(CommonRequest.createGetRequest(requestUrl, params), new DisposeDataHandle(
                new ResetPasswordCallback(this), CrmResponse.class));
    }

    private void verifyCode() {
        // Saved to the field before the empty check, so even an empty entry replaces any earlier
        // code.
        validateCode = validateCodeEdit.getText().toString();
        if (Validator.isEmpty(validateCode)) {
            Toast.makeText(this, R.string.user_validation_code_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        LoadingDialog.show(this);

        String requestUrl = AppConfig.baseUrl.concat("/crm/app/codevalidate");

        RequestParams params = new RequestParams();
        params.put("info", findBy);
        params.put("validateCode", validateCode);

        // The reply to the code check goes to VerifyCodeCallback.
        CommonOkHttpClient.get4Json(CommonRequest.createGetRequest(requestUrl, params), new DisposeDataHandle(
                new VerifyCodeCallback(this), CrmResponse.class));
    }
}
