/*
 * Lets a signed-in user set a new password by typing it twice and sending it to the CRM
 * password-change endpoint. onCreate reads the current password from the "pvalue" intent extra
 * into oldPassword, then builds the title bar and binds the form. A click on submit runs
 * submitPasswordChange, which checks the two entries locally before issuing a GET whose
 * CrmResponse reply goes to SubmitPasswordCallback. The focus and show-password listeners are each
 * given this activity.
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
import com.talletia.handservice.ui.user.data.CrmResponse;
import com.talletia.handservice.ui.user.data.UserManager;
import com.talletia.handservice.util.LoadingDialog;
import com.talletia.handservice.util.Validator;

public class UserChangePwdActivity extends BaseActivity2 implements View.OnClickListener {
    EditText oldPasswordEdit;
    EditText newPasswordEdit;
    TextView tipText;
    ImageView iconView;
    View bottomView;
    private View contentLayout;
    private CheckBox showOldPwdCheck;
    private CheckBox showNewPwdCheck;
    private Button submitButton;

    /**
     * Sent to the server as "oldpassword"; it stays empty when the launching intent has no
     * "pvalue" extra.
     */
    private String oldPassword = "";


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.submit:
            submitPasswordChange();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_change_pwd);

        if (getIntent() != null && getIntent().hasExtra("pvalue")) {
            oldPassword = getIntent().getStringExtra("pvalue");
        }

        initTitleBar();
        initViews();
    }

    /**
     * 标题
     */
    private void initTitleBar() {
        setTitleText(R.string.user_modify_password_title);
        setBackKeyCallBack();
    }

    private void initViews() {
        contentLayout = (View) findViewById(R.id.form_content);
        // The field named oldPasswordEdit is bound to the new_password view and newPasswordEdit to
        // confirm_password, so the pair holds a new password and its repeat.
        oldPasswordEdit = (EditText) findViewById(R.id.new_password);
        newPasswordEdit = (EditText) findViewById(R.id.confirm_password);
        showOldPwdCheck = (CheckBox) findViewById(R.id.show_pswd);
        showNewPwdCheck = (CheckBox) findViewById(R.id.show_confirm_pswd);
        tipText = (TextView)findViewById(R.id.registration_tip1);
        iconView = (ImageView)findViewById(R.id.icon_bad_password);
        bottomView = (View) findViewById(R.id.view_under_tips);

        oldPasswordEdit.setOnFocusChangeListener(new OldPasswordFocusListener(this));
        showOldPwdCheck.setOnCheckedChangeListener(new ShowOldPwdListener(this));
        newPasswordEdit.setOnFocusChangeListener(new NewPasswordFocusListener(this));
        showNewPwdCheck.setOnCheckedChangeListener(new ShowNewPwdListener(this));

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
    }

    private void submitPasswordChange() {
        String oldp = oldPasswordEdit.getText().toString();
        String newp = newPasswordEdit.getText().toString();

        // Each empty entry stops here with the password hint, before the two entries are compared.
        if (Validator.isEmpty(oldp)) {
            Toast.makeText(this, R.string.user_validation_password_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        if (Validator.isEmpty(newp)) {
            Toast.makeText(this, R.string.user_validation_password_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        // Both entries must be identical; "abc123" and "abc124", for example, stop here with the
        // mismatch toast and nothing is sent.
        if (!oldp.equals(newp)) {
            Toast.makeText(this, R.string.user_password_different, Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown only after every local check passes, so an early return never opens the loading
        // dialog.
        LoadingDialog.show(this);
        String requestUrl = AppConfig.baseUrl.concat("/crm/app/passwordchange");

        RequestParams params = new RequestParams();
        params.put("token", UserManager.getInstance().getToken());
        // The old password comes from the intent extra rather than the form, while the matched
        // form entry becomes the new password.
        params.put("oldpassword", oldPassword);
        params.put("newpassword", oldp);

        // Parameters travel in a GET query string along with the session token from UserManager;
        // the reply is parsed as CrmResponse.
        CommonOkHttpClient.get4Json(CommonRequest.createGetRequest(requestUrl, params), new DisposeDataHandle(
                new SubmitPasswordCallback(this), CrmResponse.class));

    }
}
