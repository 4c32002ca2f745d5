/*
 * Account screen showing the current username from UserLoginController, with entries for changing
 * the password, managing addresses and logging out. Logout clears the session through the
 * controller and blanks the stored password. It then opens the login screen, broadcasts
 * "user_logout" and closes this screen. A RESULT_OK from the password screen also closes this one.
 */
package com.talletia.handservice.develop.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;
import com.talletia.handservice.develop.util.Preferences;

@SuppressLint("HandlerLeak")
public class UserInfoActivity extends SuperActivity implements OnClickListener {

    private LinearLayout backView;
    private LinearLayout pwdView;
    private LinearLayout addressView;
    private LinearLayout logoutView;
    private TextView usernameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_info_activity);
        init();
    }

    private void init() {
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(getString(R.string.user_info_title));

        backView = (LinearLayout) findViewById(R.id.back_image_layout);
        pwdView = (LinearLayout) findViewById(R.id.update_password);
        addressView = (LinearLayout) findViewById(R.id.shipping_address);
        logoutView = (LinearLayout) findViewById(R.id.logout);
        usernameView = (TextView) findViewById(R.id.username);
        // The username is read once here and is not refreshed when the user returns from the other
        // screens.
        usernameView.setText(UserLoginController.getInstance().getUsername());
        
        backView.setOnClickListener(this);
        pwdView.setOnClickListener(this);
        addressView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_layout:
                finish();
                break;
            case R.id.update_password:
                Intent i = new Intent(UserInfoActivity.this, UserPasswordActivity.class);
                // Started for a result under request code 103, which onActivityResult checks. The
                // address screen below is started without a result.
                startActivityForResult(i, 103);
                break;
            case R.id.shipping_address:
                Intent j = new Intent(UserInfoActivity.this, UserAddressActivity.class);
                startActivity(j);
                break;
            case R.id.logout:
                UserLoginController.getInstance().logout();
                Preferences sp = new Preferences(this);
                // Setting the stored password to "" leaves no saved password after logout.
                sp.setUserPwd("");
                Intent k = new Intent(UserInfoActivity.this, UserLoginActivity.class);
                startActivity(k);
                Intent intent = new Intent("user_logout");
                // The broadcast carries only the "user_logout" action string, with no extras, so
                // any receiver registered for that action is notified.
                sendBroadcast(intent);
                finish();
                break;

            default:
                break;
        }
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a RESULT_OK for request 103 closes this screen; a cancelled password change leaves
        // it open.
        if (Activity.RESULT_OK == resultCode && 103 == requestCode) 
        {
            finish();
        }
    }
    
    
}
