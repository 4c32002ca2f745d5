/*
 * Lets the user change the email bound to the account. initViews looks up the input, the
 * current-email text and the clear icon, and sends focus changes of the input to
 * EmailFocusListener. Submitting checks the address with Validator.isValidEmail. A valid address
 * shows the loading dialog and sends a GET to the updatemail endpoint with the token and the new
 * address. UpdateEmailListener receives the reply parsed as CrmResponse.
 */
package com.talletia.handservice.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

/*
 * 描述：修改绑定邮箱界面
 */

public class UserChangeEmailActivity extends BaseActivity2 implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_user_change_email);
        // The title and back handling are set up before the input views are looked up.
        initTitle();
        initViews();
    }

    private void initTitle() {
        setTitleText(R.string.user_change_email_title);
        setBackKeyCallBack();
    }

    private void initViews() {
        emailInput = (EditText)this.findViewById(R.id.user_change_email_input);
        currentEmailText = (TextView)this.findViewById(R.id.user_change_email_current);
        clearEmailIcon = (ImageView)this.findViewById(R.id.user_change_email_clear);

        submitButton = (Button)this.findViewById(R.id.user_change_email_submit);
        submitButton.setOnClickListener(this);
        // Focus changes of the email input are handled outside this class, in EmailFocusListener,
        // which receives this activity.
        emailInput.setOnFocusChangeListener(new EmailFocusListener(this));
    }

    private void submitEmail() {
        String email = emailInput.getText().toString();
        // An address that fails validation only shows a toast; no dialog opens and nothing is
        // sent.
        if (!Validator.isValidEmail(email)) {
            Toast.makeText(this, R.string.user_change_email_err, Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog opens before the request is sent; no network check is made first.
        LoadingDialog.show(this);
        final String url = AppConfig.baseUrl.concat("/crm/app/updatemail");
        RequestParams param = new RequestParams();
        param.put("token", UserManager.getInstance().getToken());
        // The request sends the token and the new address as query parameters named "token" and
        // "new_mail".
        param.put("new_mail", email);
        CommonOkHttpClient.get4Json(CommonRequest.createGetRequest(url, param), new DisposeDataHandle(new UpdateEmailListener(this), CrmResponse.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.user_change_email_submit:
            submitEmail();
            break;
        default:
            break;
        }
    }

    /**
     * Package-visible fields set in initViews, so they are null until onCreate has run.
     */
    EditText emailInput;
    TextView currentEmailText;
    ImageView clearEmailIcon;
    private Button submitButton;
}
