/*
 * Shows the user center and keeps it in step with the login state held in UserManager. onCreate
 * binds the rows, sends their clicks to onClick and registers three local broadcast receivers,
 * which onDestroy removes. The show_user_info receiver only repaints through refreshLoginState.
 * The get_user_info and refresh_user_info receivers run loadUserInfo, which checks the stored
 * token against the CRM getUserinfo endpoint and updates UserManager. refreshLoginState both draws
 * and clears: when UserManager reports logged out it also wipes the stored tokens, phone and real
 * name. Tapping the top row leads to login, profile completion or a password check, depending on
 * that state.
 */
package com.talletia.handservice.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.config.AppConfig;
import com.talletia.handservice.okhttp.CommonOkHttpClient;
import com.talletia.handservice.okhttp.listener.DisposeDataHandle;
import com.talletia.handservice.okhttp.listener.DisposeDataListener;
import com.talletia.handservice.okhttp.request.CommonRequest;
import com.talletia.handservice.okhttp.request.RequestParams;
import com.talletia.handservice.ui.about.AboutActivity;
import com.talletia.handservice.ui.main.BaseActivity;
import com.talletia.handservice.ui.online.util.DeviceInfo;
import com.talletia.handservice.ui.user.data.AccountHolder;
import com.talletia.handservice.ui.user.data.CrmResponse;
import com.talletia.handservice.ui.user.data.UserManager;
import com.talletia.handservice.ui.user.mall.PointMallWebActivity;
import com.talletia.handservice.ui.user.point.UserPointActivity;
import com.talletia.handservice.ui.user.rights.UserRightsActivity;
import com.talletia.handservice.util.ConfigChecker;
import com.talletia.handservice.util.NetworkUtils;
import com.talletia.handservice.util.Validator;

/**
 * 用户中心主界面
 */
public class UserMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound once in initViews; refreshLoginState shows or hides the points, rights, security,
     * extra, mall and logout views together.
     */
    private TextView userNameText;
    private ImageView avatarImage;
    private View userInfoRow;
    private View pointsRow;
    private View rightsRow;
    private View accountSecurityRow;
    private View aboutRow;
    private Button logoutButton;
    private View extraRow;
    private View mallRow;
    /**
     * Created in onCreate before any receiver is registered; refreshLoginState reads the fallback
     * account name from it and clears its tokens when logged out.
     */
    private ConfigChecker userPrefs;

    /*
     * 显示用户信息广播
     */
    private BroadcastReceiver showUserInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repaints from values already in UserManager without any network request, unlike the
            // other two receivers.
            refreshLoginState();
        }
    };

    /*
     * 获取用户信息广播
     */
    private BroadcastReceiver getUserInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // UserRegistActivity sends this action from toMainActivity when it was opened with
            // from equal to 2, so the profile is fetched again on return.
            loadUserInfo();
        }
    };

    /**
     * 刷新用户信息广播
     */
    private BroadcastReceiver refreshUserInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same handler as get_user_info, so the two actions behave identically.
            loadUserInfo();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_main);
        userPrefs = new ConfigChecker(this);
        initViews();

        // Each of the three registrations here has a matching unregister in onDestroy; without
        // that pair LocalBroadcastManager would keep holding this activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).registerReceiver(showUserInfoReceiver,
                new IntentFilter("show_user_info"));
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshUserInfoReceiver,
                new IntentFilter("refresh_user_info"));
        // 接收"获取用户信息"广播
        LocalBroadcastManager.getInstance(this).registerReceiver(getUserInfoReceiver,
                new IntentFilter("get_user_info"));
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        setTitleText(R.string.user_center);
        setBackKeyCallBack();

        userInfoRow = findViewById(R.id.user_center_top_view);
        avatarImage = (ImageView)findViewById(R.id.user_head_image);
        userNameText = (TextView)findViewById(R.id.user_name);
        pointsRow = findViewById(R.id.user_center_points_view);
        rightsRow = findViewById(R.id.user_center_rights_view);
        accountSecurityRow = findViewById(R.id.user_center_security_view);
        aboutRow = findViewById(R.id.user_center_about_view);
        // Bound to the user_sex_view id but given no click listener, so it only appears or
        // disappears with the login state.
        extraRow = findViewById(R.id.user_sex_view);
        logoutButton = (Button)findViewById(R.id.user_logout_button);
        mallRow = findViewById(R.id.user_center_mall_view);
        // Every clickable row shares this activity as its listener; onClick tells them apart by
        // view id.
        userInfoRow.setOnClickListener(this);
        pointsRow.setOnClickListener(this);
        rightsRow.setOnClickListener(this);
        accountSecurityRow.setOnClickListener(this);
        aboutRow.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        mallRow.setOnClickListener(this);
    }

    @Override
    public void onAccountChanged(){
        // Repaints from cached state first, then requests the country code only while
        // AccountHolder has none, so later account changes skip the request.
        refreshLoginState();
        if(Validator.isEmpty(AccountHolder.getInstance().getCountryCode())){
            //读取CRM国家码
            fetchCountryCode();
        }
    }

    private void fetchCountryCode(){
        // Sends the IMEI and build version; on success the country code and msisdn go into
        // UserManager, failure is ignored, and neither path repaints the screen.
        String url = AppConfig.baseUrl.concat("/crm/app/countryCode");
        RequestParams reqParams = new RequestParams();
        reqParams.put("imei", DeviceInfo.getImei(UserMainActivity.this));
        reqParams.put("internalVer", DeviceInfo.getBuildVersion(UserMainActivity.this));
        CommonOkHttpClient.get4Json(CommonRequest.createGetRequest(url, reqParams),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        CrmResponse crmResponse = (CrmResponse)responseObj;
                        if (crmResponse != null) {
                            UserManager.getInstance().setCountryCode(crmResponse.country_code);
                            UserManager.getInstance().setMsisdn(crmResponse.msisdn);
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {

                    }
                }, CrmResponse.class));
    }

    final void refreshLoginState(){
        // Picks the layout from UserManager.isLoggedIn alone: black avatar tint and visible member
        // rows when logged in, gray tint and hidden rows otherwise.
        if (UserManager.getInstance().isLoggedIn()) {
            avatarImage.setImageTintList(getResources().getColorStateList(R.color.text_color_black));
            String name = UserManager.getInstance().getRealName();
            // The name falls back from the CRM real name to the stored account name; for example,
            // an empty real name shows the account name instead.
            if (Validator.isEmpty(name)) {
                name = userPrefs.getAccountName();
            }
            userNameText.setText(name);
            pointsRow.setVisibility(View.VISIBLE);
            rightsRow.setVisibility(View.VISIBLE);
            accountSecurityRow.setVisibility(View.VISIBLE);
            extraRow.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.VISIBLE);
            mallRow.setVisibility(View.VISIBLE);
        } else {
            // The logged-out branch also clears both tokens and the cached phone and name, so any
            // caller that has set loggedIn to false ends the whole session here.
            userPrefs.setToken("");
            userPrefs.setRealToken("");
            UserManager.getInstance().setLoggedIn(false);
            UserManager.getInstance().setMobilePhone("");
            UserManager.getInstance().setRealName("");

            userNameText.setText(R.string.login_register);
            avatarImage.setImageTintList(getResources().getColorStateList(R.color.user_text_gray));
            pointsRow.setVisibility(View.GONE);
            rightsRow.setVisibility(View.GONE);
            accountSecurityRow.setVisibility(View.GONE);
            extraRow.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
            mallRow.setVisibility(View.GONE);
        }
    }


    private void toRigistLogin(){
        // When offline, only a toast is shown and the login screen is not opened.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        String url = AppConfig.baseUrl.concat("/crm/app/checkimei?imei=")
                .concat(DeviceInfo.getImei(UserMainActivity.this));

        // Both callbacks open UserLoginActivity; the request only lets a token the server already
        // holds for this device be stored first. For example, when account_info is absent, nothing
        // is stored.
        CommonOkHttpClient.get4Json(CommonRequest.createGetRequest(url, null),
            new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    CrmResponse crmResponse = (CrmResponse)responseObj;
                    if (crmResponse != null && crmResponse.account_info != null) {
                        userPrefs.setToken(crmResponse.account_info.token);
                    }
                    startActivity(new Intent(UserMainActivity.this, UserLoginActivity.class));
                }

                @Override
                public void onFailure(Object reasonObj) {
                    startActivity(new Intent(UserMainActivity.this, UserLoginActivity.class));
                }
            }, CrmResponse.class));
    }
    /**
     * View点击事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_center_top_view:
                // A gender or age range of -1 counts as an incomplete profile; for example, gender
                // 0 with age range -1 opens UserInfoActivity, while gender 0 with age range 2 goes
                // to the password check.
                if (!UserManager.getInstance().isLoggedIn()) {
                    // 用户未登录，进入登录流程
                    toRigistLogin();
                } else if (UserManager.getInstance().getGender() == -1 || UserManager.getInstance().getAgeRange() == -1){
                    // 用户已登录但资料未填写完整，显示用户信息编辑界面
                    startActivity(new Intent(UserMainActivity.this, UserInfoActivity.class));
                } else {
                    // 用户已登录，先验证密码再显示用户信息
                    Intent intent = new Intent(UserMainActivity.this, UserAuthPwdActivity.class);
                    // The receiving activity gets the exact string show_userinfo under the type
                    // key.
                    intent.putExtra("type", "show_userinfo");
                    startActivity(intent);
                }
                break;

            case R.id.user_center_points_view:
                startActivity(new Intent(UserMainActivity.this, UserPointActivity.class));
                break;

            case R.id.user_center_rights_view:
                startActivity(new Intent(UserMainActivity.this, UserRightsActivity.class));
                break;

            case R.id.user_center_security_view:
                // 账户安全
                startActivity(new Intent(UserMainActivity.this, UserAccountSecurityActivity.class));
                break;

            case R.id.user_center_about_view:
                startActivity(new Intent(UserMainActivity.this, AboutActivity.class));
                break;

            case R.id.user_center_mall_view:
                Intent i = new Intent(this, PointMallWebActivity.class);
                startActivity(i);
                break;

            case R.id.user_logout_button:
                // No server call is made: clearing the flag is enough, because refreshLoginState
                // then takes its logged-out branch and clears tokens, phone and name.
                UserManager.getInstance().setLoggedIn(false);
                refreshLoginState();
                break;

            default:
                break;
        }
    }

    /*
     * 加载用户账户信息
     */
    final void loadUserInfo() {
        // 判断用户是否登录
        if (!UserManager.getInstance().isLoggedIn()) {
            // When logged out, the repaint also clears any stored tokens.
            refreshLoginState();
            return;
        }

        // Declared final so the callback below can write the tokens back through this same
        // instance.
        final ConfigChecker tempUserPrefs = new ConfigChecker(this);
        final String token = (tempUserPrefs.getToken());
        // loggedIn is still true at this point, so refreshLoginState draws the signed-in layout
        // from cached values and no request is sent.
        if (Validator.isEmpty(token)) {
            // 无token，显示未登录界面
            refreshLoginState();
            return;
        }

        String url = AppConfig.baseUrl.concat("/crm/app/getUserinfo");
        RequestParams reqParams = new RequestParams();
        // Only the token is sent; the reply decides whether the session stays.
        reqParams.put("token", token);

        CommonOkHttpClient.get4Json(CommonRequest.createGetRequest(url, reqParams),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        CrmResponse crmResponse = (CrmResponse)responseObj;
                        if (crmResponse != null && crmResponse.account_info != null) {

                            // bported chooses between accepting the account and dropping the
                            // session; only the true branch refreshes UserManager.
                            if (crmResponse.account_info.bported) {
                                String username = crmResponse.account_info.user_name;
                                // A user name that is not an e-mail address locks e-mail editing;
                                // an empty name shows the registered text and also locks it.
                                if (!Validator.isEmpty(username)) {
                                    userNameText.setText(username);
                                    //如果用户名为非邮箱，后续不可编辑邮箱
                                    UserManager.getInstance().setEmailLocked(!Validator.isEmail(username));
                                } else {
                                    userNameText.setText(R.string.registered);
                                    UserManager.getInstance().setEmailLocked(true);
                                }
                                // This branch sets the name and tint directly instead of calling
                                // refreshLoginState, so the member rows keep their current
                                // visibility.
                                avatarImage.setImageTintList(getResources().getColorStateList(R.color.text_color_black));

                                // 保存token
                                tempUserPrefs.setToken(token);
                                tempUserPrefs.setRealToken(crmResponse.account_info.real_token);
                                UserManager.getInstance().setCountryCode(crmResponse.country_code);
                                // msisdn is overwritten only when the reply has a non-empty value,
                                // so an earlier value survives an empty reply; the country code is
                                // always replaced.
                                if (!Validator.isEmpty(crmResponse.msisdn)) {
                                    UserManager.getInstance().setMsisdn(crmResponse.msisdn);
                                }

                                UserManager.getInstance().setLoggedIn(true);
                                UserManager.getInstance().setMobilePhone(crmResponse.account_info.mobile_phone);
                                UserManager.getInstance().setRealName(crmResponse.account_info.real_name);
                                UserManager.getInstance().setTelCountry(crmResponse.tel_country);
                                UserManager.getInstance().setEmail(crmResponse.account_info.e_mail);
                            } else {
                                // loggedIn is cleared before the repaint so that refreshLoginState
                                // takes the logged-out branch and wipes the tokens.
                                UserManager.getInstance().setEmail("");
                                UserManager.getInstance().setLoggedIn(false);
                                // token无效时，刷新为未登录界面
                                refreshLoginState();
                            }
                        } else {
                            // A null response or missing account_info leaves loggedIn untouched,
                            // so the repaint keeps the signed-in layout; the failure callback
                            // below behaves the same way.
                            refreshLoginState();
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        // 请求失败时刷新界面
                        refreshLoginState();
                    }
                }, CrmResponse.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes each receiver registered in onCreate; the fields are set at declaration and not
        // reassigned in this class.
        if (showUserInfoReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(showUserInfoReceiver);
        }
        if (refreshUserInfoReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshUserInfoReceiver);
        }

        if (getUserInfoReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(getUserInfoReceiver);
        }
    }
}
