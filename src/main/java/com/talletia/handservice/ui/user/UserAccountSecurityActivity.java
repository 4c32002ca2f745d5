/*
 * Account security screen with four entries: change password, change bound email, manage bound
 * phone and destroy account. Every entry first opens UserAuthPwdActivity for request 2004 with a
 * "type" extra. A RESULT_OK result sends the returned "type" and "pvalue" to handleAuthResult,
 * which starts the actual step. The password change and phone manager run for requests 2005 and
 * 2006. Their result codes 20051 and 20061 clear the saved account, password and UserManager login
 * state, send a local "refresh_user_info" broadcast and close this screen. The destroy step asks
 * for confirmation, and requestDestroyAccount sends the server request.
 */
package com.talletia.handservice.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.talletia.handservice.ui.user.phone.UserPhoneManagerActivity;
import com.talletia.handservice.util.ConfigChecker;
import com.talletia.handservice.util.NetworkUtils;

/*
 * 描述：用户安全设置界面
 */

public class UserAccountSecurityActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Holds the saved account and password, which are cleared when a password change or phone
     * change ends the session.
     */
    ConfigChecker userSession = null;

    private Button destroyButton;

    //修改登录密码
    private View pwdView;

    //修改绑定邮箱
    private View emailView;

    //修改绑定手机号
    private View phoneView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_user_account_security);
        // Must exist before any result arrives, because the 2005 and 2006 branches write through
        // it.
        userSession = new ConfigChecker(this);
        initViews();
    }

    private void initViews() {
        setTitleText(R.string.user_account_security_title);
        setBackKeyCallBack();
        pwdView = findViewById(R.id.user_account_security_change_pwd);
        emailView = findViewById(R.id.user_account_security_change_email);
        phoneView = findViewById(R.id.user_account_security_change_manage_phone);
        pwdView.setOnClickListener(this);
        emailView.setOnClickListener(this);
        phoneView.setOnClickListener(this);

        destroyButton = (Button)findViewById(R.id.user_account_security_destroy);
        destroyButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Request 2004 is the password check started from onClick for all four entries.
        case 2004:
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String type = data.getStringExtra("type");
                    String pvalue = data.getStringExtra("pvalue");
                    // handleAuthResult switches on this string, so the auth screen must return a
                    // non-null "type" extra.
                    handleAuthResult(type, pvalue);
                }
            }
            break;
        case 2005:
            // Only result code 20051 logs the user out; any other result from the password change
            // leaves the session as it is.
            if (resultCode == 20051) {
                userSession.setAccount("");
                userSession.setPassword("");
                UserManager.getInstance().setLoggedIn(false);
                UserManager.getInstance().setUserName("");
                UserManager.getInstance().setToken("");
                // A LocalBroadcastManager broadcast reaches only receivers registered in this
                // app's process.
                LocalBroadcastManager lbcManager = LocalBroadcastManager.getInstance(this);
                Intent refreshIntent = new Intent("refresh_user_info");
                lbcManager.sendBroadcast(refreshIntent);
                // This screen is closed because it needs a logged-in account.
                finish();
            }
            break;
        case 2006:
            // Same logout steps as request 2005, triggered by result code 20061 from the phone
            // manager.
            if (resultCode == 20061) {
                userSession.setAccount("");
                userSession.setPassword("");
                UserManager.getInstance().setLoggedIn(false);
                UserManager.getInstance().setUserName("");
                UserManager.getInstance().setToken("");
                LocalBroadcastManager lbcManager = LocalBroadcastManager.getInstance(this);
                Intent refreshIntent = new Intent("refresh_user_info");
                lbcManager.sendBroadcast(refreshIntent);
                finish();
            }
            break;
        default:
            break;
        }
        // The base class is called after this screen's own handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // All four entries open the same password check; only the "type" extra differs, and it
        // comes back unchanged to choose the next step.
        Intent intent = new Intent(this, UserAuthPwdActivity.class);
        switch (v.getId()) {
        case R.id.user_account_security_change_pwd:
            intent.putExtra("type", "change_pwd");
            startActivityForResult(intent, 2004);
            break;
        case R.id.user_account_security_change_email:
            intent.putExtra("type", "change_email");
            startActivityForResult(intent, 2004);
            break;
        case R.id.user_account_security_change_manage_phone:
            intent.putExtra("type", "change_manage_phone");
            startActivityForResult(intent, 2004);
            break;
        case R.id.user_account_security_destroy:
            intent.putExtra("type", "destroy_account");
            startActivityForResult(intent, 2004);
            break;
        default:
            break;
        }
    }

    /**
     * The pvalue returned by the password check is passed on to the password change screen.
     */
    private void startChangePwd(String pvalue) {
        Intent changePwd = new Intent(this, UserChangePwdActivity.class);
        changePwd.putExtra("pvalue", pvalue);
        startActivityForResult(changePwd, 2005);
    }

    /**
     * Started without a result, so a finished email change never logs the user out here.
     */
    private void startChangeEmail() {
        Intent changeEmail = new Intent(this, UserChangeEmailActivity.class);
        startActivity(changeEmail);
    }

    /**
     * The confirm and cancel buttons get separate listener objects that hold this activity.
     */
    private void showDestroyConfirm() {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
        mDialog.setTitle(R.string.user_account_security_destroy_title);
        mDialog.setMessage(R.string.user_account_security_destroy_msg);
        mDialog.setPositiveButton(R.string.user_account_security_destroy_confirm, new DestroyConfirmListener(this));
        mDialog.setNegativeButton(R.string.user_setup_logout_cancel, new CancelDestroyListener(this));
        mDialog.show();
    }

    /**
     * Shows a toast and sends nothing when the network is unavailable. Otherwise it sends a GET to
     * baseUrl plus /crm/app/delUserinfo with the current token, and DeleteAccountListener receives
     * the reply parsed as CrmResponse.
     */
    final void requestDestroyAccount() {
        if (!NetworkUtils.isNetworkAvailable(UserAccountSecurityActivity.this)) {
            Toast.makeText(UserAccountSecurityActivity.this, R.string.net_not_connected_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        String mUrl = AppConfig.baseUrl.concat("/crm/app/delUserinfo");
        RequestParams params = new RequestParams();
        params.put("token", UserManager.getInstance().getToken());
        CommonOkHttpClient.get4Json(CommonRequest.createGetRequest(mUrl, params), new DisposeDataHandle(new DeleteAccountListener(this), CrmResponse.class));
    }

    private void startPhoneManager() {
        Intent phoneManagerIntent = new Intent(this, UserPhoneManagerActivity.class);
        // Request 2006 lets onActivityResult log out when the phone manager returns 20061.
        startActivityForResult(phoneManagerIntent, 2006);
    }

    private void handleAuthResult(String action, String pvalue) {
        // The cases match the type extras set in onClick; an unknown type does nothing.
        switch (action) {
        case "change_pwd":
            startChangePwd(pvalue);
            break;
        case "change_email":
            startChangeEmail();
            break;
        case "change_manage_phone":
            startPhoneManager();
            break;
        case "destroy_account":
            showDestroyConfirm();
            break;
        default:
            break;
        }
    }
}
