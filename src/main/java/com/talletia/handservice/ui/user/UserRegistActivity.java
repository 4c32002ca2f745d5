/*
 * Drives registration by swapping panels according to CRM replies and checkbox state. onCreate
 * reads the from extra into fromPage and starts two independent requests. The countryCode reply,
 * when its msisdn is empty, reveals the register and login panels and sets codeStep to -1; the
 * initall reply may replace the privacy link. The register button stays disabled until the
 * checkbox listeners enable it; submitRegistration then validates the fields and registerAccount
 * sends them. Success leads either to the login panel or to the profile panel, whose save button
 * sends gender, age range, birthday and habits before toMainActivity leaves the screen.
 */
package com.talletia.handservice.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.config.AppConfig;
import com.talletia.handservice.okhttp.CommonOkHttpClient;
import com.talletia.handservice.okhttp.listener.DisposeDataHandle;
import com.talletia.handservice.okhttp.listener.DisposeDataListener;
import com.talletia.handservice.okhttp.request.CommonRequest;
import com.talletia.handservice.okhttp.request.RequestParams;
import com.talletia.handservice.ui.main.BaseActivity2;
import com.talletia.handservice.ui.main.HandServiceMainActivity;
import com.talletia.handservice.ui.online.util.DeviceInfo;
import com.talletia.handservice.ui.user.data.CrmResponse;
import com.talletia.handservice.ui.user.data.UserManager;
import com.talletia.handservice.util.ActivityTransitions;
import com.talletia.handservice.util.ConfigChecker;
import com.talletia.handservice.util.NetworkUtils;
import com.talletia.handservice.util.TextLinkUtil;
import com.talletia.handservice.util.Validator;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 用户注册主界面
 */
public class UserRegistActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Disabled in onCreate; only the two checkbox listeners change its enabled state, and only at
     * the moment a box is toggled.
     */
    Button registerButton;
    private Button phoneTabButton;
    private Button finishButton;
    private Button saveInfoButton;
    EditText emailEdit;
    private EditText phoneEdit;
    EditText passwordEdit;
    private Spinner ageSpinner;
    private Spinner genderSpinner;
    private Spinner birthDaySpinner;
    private Spinner birthMonthSpinner;
    private TextView skipText;
    private TextView ageLabel;
    private TextView genderLabel;
    private ArrayAdapter<String> monthAdapter;
    private CheckBox agreeCheckBox;
    private CheckBox habit0CheckBox;
    private CheckBox habit1CheckBox;
    private CheckBox habit2CheckBox;
    private CheckBox habit3CheckBox;
    private CheckBox habit4CheckBox;
    private CheckBox habit5CheckBox;
    private CheckBox habit6CheckBox;

    /**
     * Stays 1 unless the from extra says otherwise. A value of 2 makes toMainActivity broadcast
     * get_user_info and just finish, and makes initTitleBar hide the skip text. navigateToLogin
     * passes it on under the same key.
     */
    private int fromPage = 1;

    /* 标题栏 */
    private View toolbarDivider;
    /**
     * Receives the token from a successful registration whose reply carries an msisdn.
     */
    ConfigChecker userPrefs;
    private View registerPanel;
    private View loginPanel;
    private View phonePanel;
    private View verifyPanel;
    View infoPanel;
    View hintPanel;
    TextView passwordHintText;
    TextView emailHintText;
    ImageView passwordIcon;
    ImageView emailIcon;

    /**
     * Set to 0 by resetVerifyState, to -1 when countryCode returns no msisdn, and to 2 when the
     * profile panel opens. Only -1 is tested, and it lets the privacy checkbox alone enable
     * registration.
     */
    int codeStep;
    /**
     * Assigned only by resetVerifyState, which sets it to 0.
     */
    int codeAttempts;
    /**
     * Both clickable spans read this at click time; onCreate fills it from the language template,
     * and initall may overwrite it using the two-slot pattern.
     */
    String privacyPolicyUrl = "";
    /**
     * Formatted with the server's privacy value in the first slot and the language in the second.
     */
    String privacyPolicyUrlPattern = "https://service.example/privacy/Customer-Service-Privacy-Policy-%1$s-%2$s.html";
    /**
     * Formatted with the language only; onCreate passes en.
     */
    String privacyPolicyUrlTemplate = "https://service.example/privacy/Customer-Service-Privacy-Policy-%1$s.html";

    /**
     * Raw item ids from the gender and age spinners, sent unchanged as sex and age.
     */
    int gender;
    int ageRange;
    /**
     * One-based values: the spinner callbacks add 1 to the item id, so id 0 becomes month 1 or day
     * 1.
     */
    int birthMonth;
    int birthDay;

    /**
     * Zero-padded month labels 01 to 12, filled once in initFormViews.
     */
    private ArrayList<String> monthItems = new ArrayList<>();
    /**
     * Backs dayAdapter; the month listener clears and refills this same list, so
     * notifyDataSetChanged shows the new day count.
     */
    ArrayList<String> dayItems = new ArrayList<>();
    ArrayAdapter<String> dayAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_regist);
        userPrefs = new ConfigChecker(this);
        // A missing extra, or getIntExtra's default, leaves fromPage at 1.
        if (getIntent() != null && getIntent().hasExtra("from")) {
            fromPage = getIntent().getIntExtra("from", 1);
        }
        // Default link until initall supplies a privacy value.
        privacyPolicyUrl = String.format(privacyPolicyUrlTemplate, "en");

        // Its callback uses registerPanel and loginPanel, which are assigned further down in this
        // method.
        requestCountryCode();
        initTitleBar();
        registerPanel = findViewById(R.id.register_panel_view);
        setupAgreementText();
        // Runs before setupPolicyCheckbox, so agreeCheckBox is already bound when the privacy
        // listener reads it.
        setupPhoneField();
        setupEmailField();
        setupPolicyCheckbox();
        verifyPanel = findViewById(R.id.user_verify_panel_view);
        infoPanel = findViewById(R.id.user_info_panel_view);
        hintPanel = findViewById(R.id.user_register_hint_panel);
        registerButton = (Button)findViewById(R.id.regist_submit_button);
        registerButton.setEnabled(false);
        registerButton.setOnClickListener(this);
        loginPanel = findViewById(R.id.login_panel_view);
        phoneTabButton = (Button)findViewById(R.id.phone_tab_button);
        phoneTabButton.setOnClickListener(this);
        initFormViews();
        // Second startup request, independent of requestCountryCode; the two may complete in
        // either order.
        requestInitData();
    }

    private void setupAgreementText() {
        // Part of the we_will_not_publish text becomes a bold, underlined white link that opens
        // privacyPolicyUrl with a view intent.
        TextView agreementText = (TextView)findViewById(R.id.password_hint_line2);
        TextLinkUtil.setLinkText(agreementText,
                getResources().getString(R.string.we_will_not_publish),
                getResources().getString(R.string.details),
                false, new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getResources().getColor(android.R.color.white));
                        ds.setUnderlineText(true);
                        ds.setFakeBoldText(true);
                    }

                    @Override
                    public void onClick(View widget) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl)));
                    }
                });
        // onClick has no case for this view id, so a tap outside the link reaches the default
        // branch and does nothing.
        agreementText.setOnClickListener(this);
    }

    private void initFormViews() {
        phonePanel = findViewById(R.id.register_phone_form_view);
        genderLabel = (TextView)findViewById(R.id.user_gender_label);
        ageLabel = (TextView)findViewById(R.id.user_age_label);
        saveInfoButton = (Button)findViewById(R.id.user_info_save_button);
        finishButton = (Button)findViewById(R.id.user_info_finish);
        habit0CheckBox = (CheckBox)findViewById(R.id.user_habit_0);
        habit1CheckBox = (CheckBox)findViewById(R.id.user_habit_1);
        habit2CheckBox = (CheckBox)findViewById(R.id.user_habit_2);
        habit3CheckBox = (CheckBox)findViewById(R.id.user_habit_3);
        habit4CheckBox = (CheckBox)findViewById(R.id.user_habit_4);
        habit5CheckBox = (CheckBox)findViewById(R.id.user_habit_5);
        habit6CheckBox = (CheckBox)findViewById(R.id.user_habit_6);
        finishButton.setOnClickListener(this);
        saveInfoButton.setOnClickListener(this);

        genderSpinner = (Spinner)findViewById(R.id.user_gender_spinner);
        ageSpinner = (Spinner)findViewById(R.id.user_age_spinner);
        birthMonthSpinner = (Spinner)findViewById(R.id.user_birth_month_spinner);
        birthDaySpinner = (Spinner)findViewById(R.id.user_birth_day_spinner);

        // Appends an asterisk to mark gender and age as required.
        genderLabel.setText(getResources().getString(
                R.string.user_gender) + "*");
        ageLabel.setText(getResources().getString(
                R.string.user_age) + "*");

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // submitUserInfo accepts only ids 0 and 1 for gender.
                gender = (int)id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                ageRange = (int)id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        for (int i = 1; i <= 12; i++) {
            // Position 0 holds 01, so position plus 1 is the month number.
            monthItems.add("" + (i < 10 ? ("0" + i) : i));
        }

        monthAdapter = new ArrayAdapter<String>
                (this, R.layout.support_simple_spinner_dropdown_item, monthItems);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        birthMonthSpinner.setAdapter(monthAdapter);

        birthMonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The day count uses the current year; for example, February gives 29 days in a
                // leap year and 28 otherwise.
                birthMonth = (int)id + 1;
                // 按所选月份计算当月天数
                Calendar calendar = Calendar.getInstance();
                // The day is set to 1 before the month so the month change cannot roll over. For
                // example, on the 31st, setting April would otherwise move the date into May and
                // return May's length.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, birthMonth - 1);
                int maxDayInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // Refilling the list does not update birthDay; it keeps its last value until the
                // day spinner reports a selection.
                dayItems.clear();
                for (int i = 1; i <= maxDayInMonth; i++) {
                    dayItems.add("" + (i < 10 ? ("0" + i) : i));
                }
                dayAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The month listener reads this field when it runs, not when it is registered, so
        // assigning it here is early enough.
        dayAdapter = new ArrayAdapter<String>
                (this, R.layout.support_simple_spinner_dropdown_item, dayItems);
        dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        birthDaySpinner.setAdapter(dayAdapter);

        birthDaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                birthDay = (int)id + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Checks run in order, and the first failure shows a toast and stops: empty phone, empty
     * password, password length outside 6 to 16, empty e-mail, malformed e-mail. For example, a
     * 5-character password gives hint_password_error.
     */
    private void submitRegistration() {
        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String email = emailEdit.getText().toString();
        if (Validator.isEmpty(phone)) {
            Toast.makeText(this, R.string.hint_motophone_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Validator.isEmpty(password)) {
            Toast.makeText(this, R.string.hint_password_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.length() < 6 || password.length() > 16) {
            Toast.makeText(this, R.string.hint_password_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Validator.isEmpty(email)) {
            Toast.makeText(this, R.string.hint_email_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Validator.isEmail(email)) {
            Toast.makeText(this, R.string.hint_email_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The phone text is passed as the username argument and is sent as mobile_phone.
        registerAccount(phone, password, email);
    }

    private void submitUserInfo() {
        // When offline, only a toast is shown and the user stays on the profile panel.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            // Any other id, for example 2, stops here with a toast.
            if (gender != 0 && gender != 1) {
                Toast.makeText(this, "The gender is error.", Toast.LENGTH_SHORT).show();
                return;
            }

            if (ageRange < 0 && ageRange >= getResources().getStringArray(R.array.user_ages).length) {
                Toast.makeText(this, "The age range is error.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Checked habit indices are joined with commas and the trailing comma is cut, so boxes
            // 0 and 3 give 0,3; with none checked, an empty habit is sent.
            StringBuilder builder = new StringBuilder();
            if (habit0CheckBox.isChecked()) {
                builder.append("0,");
            }
            if (habit1CheckBox.isChecked()) {
                builder.append("1,");
            }
            if (habit2CheckBox.isChecked()) {
                builder.append("2,");
            }
            if (habit3CheckBox.isChecked()) {
                builder.append("3,");
            }
            if (habit4CheckBox.isChecked()) {
                builder.append("4,");
            }
            if (habit5CheckBox.isChecked()) {
                builder.append("5,");
            }
            if (habit6CheckBox.isChecked()) {
                builder.append("6,");
            }

            String habit = builder.toString();
            if (!Validator.isEmpty(habit) && (habit.length() > 0)) {
                habit = habit.substring(0, habit.length() - 1);
            }

            String url = AppConfig.baseUrl.concat("/crm/app/updateUserinfo");
            RequestParams reqParams = new RequestParams();
            // The token comes from UserManager rather than from userPrefs.
            reqParams.put("token", UserManager.getInstance().getToken());
            reqParams.put("sex", "" + gender);
            reqParams.put("age", "" + ageRange);
            reqParams.put("birth_month", "" + birthMonth);
            reqParams.put("birth_day", "" + birthDay);
            reqParams.put("habit", habit);
            CommonOkHttpClient.get4Json(CommonRequest.createGetRequest(url, reqParams),
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            CrmResponse crmResponse = (CrmResponse)responseObj;
                            // Success needs status ok; either way the toast is followed by
                            // toMainActivity, as in the failure callback.
                            if (crmResponse != null && "ok".equals(crmResponse.status)) {
                                Toast.makeText(UserRegistActivity.this,
                                        R.string.submit_success, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(UserRegistActivity.this,
                                        getResources().getString(R.string.submit_failure),
                                        Toast.LENGTH_SHORT).show();
                            }
                            toMainActivity();
                        }

                        @Override
                        public void onFailure(Object reasonObj) {
                            Toast.makeText(UserRegistActivity.this,
                                    getResources().getString(R.string.submit_failure),
                                    Toast.LENGTH_SHORT).show();
                            toMainActivity();
                        }
                    }, CrmResponse.class));
        }
    }

    /**
     * View点击事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Handles register, phone tab, save, finish and skip; finish and skip both leave
            // through toMainActivity without saving.
            case R.id.regist_submit_button:
                submitRegistration();
                break;
            case R.id.phone_tab_button:
                showPhonePanel();
                break;
            case R.id.user_info_save_button:
                submitUserInfo();
                break;
            case R.id.user_info_finish:
                toMainActivity();
                break;
            case R.id.user_register_skip:
                toMainActivity();
                break;
            default:
                break;
        }
    }

    final void resetVerifyState(){
        // Resetting to 0 means the privacy checkbox again needs the agreement checkbox to enable
        // registration.
        codeStep = 0;
        codeAttempts = 0;
        verifyPanel.setVisibility(View.GONE);
    }

    final void showLoginPanel(){
        // Shows only the login panel and the skip text, even when fromPage is 2 and initTitleBar
        // hid the skip text.
        registerPanel.setVisibility(View.GONE);
        loginPanel.setVisibility(View.VISIBLE);
        phonePanel.setVisibility(View.GONE);
        skipText.setVisibility(View.VISIBLE);
    }

    private void showPhonePanel(){
        // Opened from the phone tab; like showLoginPanel, it makes the skip text visible.
        registerPanel.setVisibility(View.GONE);
        loginPanel.setVisibility(View.GONE);
        phonePanel.setVisibility(View.VISIBLE);
        skipText.setVisibility(View.VISIBLE);
    }

    final void toMainActivity() {
        // From page 2, it asks the user center to reload the profile through get_user_info and
        // finishes back to it; otherwise it starts HandServiceMainActivity and finishes. Both
        // paths apply the finish transition.
        if (fromPage == 2) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("get_user_info"));
            finish();
            ActivityTransitions.finishTransition(this);
        } else {
            //其他情形返回主界面
            startActivity(new Intent(this, HandServiceMainActivity.class));
            finish();
            ActivityTransitions.finishTransition(this);
        }
    }

    final void navigateToLogin(){
        Intent intent = new Intent(this, UserLoginActivity.class);
        // fromPage is forwarded under the same from key.
        intent.putExtra("from", fromPage);
        startActivity(intent);
    }

    private void requestCountryCode(){
        // Same country-code request as the user center, but here an empty msisdn also changes the
        // layout.
        String url = AppConfig.baseUrl.concat("/crm/app/countryCode");
        RequestParams reqParams = new RequestParams();
        reqParams.put("imei", DeviceInfo.getImei(UserRegistActivity.this));
        reqParams.put("internalVer", DeviceInfo.getBuildVersion(UserRegistActivity.this));
        CommonOkHttpClient.get4Json(CommonRequest.createGetRequest(url, reqParams),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        CrmResponse crmResponse = (CrmResponse)responseObj;
                        if (crmResponse != null) {
                            UserManager.getInstance().setCountryCode(crmResponse.country_code);
                            UserManager.getInstance().setMsisdn(crmResponse.msisdn);
                            // With no msisdn, both the register and login panels appear and
                            // codeStep becomes -1, which lets the privacy checkbox alone enable
                            // the register button. On failure the panels keep their layout
                            // visibility.
                            if (Validator.isEmpty(crmResponse.msisdn)) {
                                //无msisdn时，显示Email、密码+注册/登录按钮
                                registerPanel.setVisibility(View.VISIBLE);
                                loginPanel.setVisibility(View.VISIBLE);
                                codeStep = -1;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {

                    }
                }, CrmResponse.class));
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        toolbarDivider = findViewById(R.id.toolbar_divider);
        skipText = (TextView)findViewById(R.id.user_register_skip);
        skipText.setOnClickListener(this);
        toolbarDivider.setVisibility(View.GONE);
        // From page 2 the skip text is hidden, though the panel switchers show it again later.
        if (fromPage == 2) {
            skipText.setVisibility(View.GONE);
        } else {
            skipText.setVisibility(View.VISIBLE);
        }
        //去掉标题阴影
        findViewById(android.support.v4.R.id.title).setElevation(0f);
    }

    private void setupPolicyCheckbox() {
        // 条款同意的textview显示的span
        TextView agreePolicyTV = (TextView)findViewById(R.id.private_agreement);
        // Blue link without underline or bold, opening the same privacyPolicyUrl.
        TextLinkUtil.setLinkText(agreePolicyTV,
                getResources().getString(R.string.agree_private_policy1),
                getResources().getString(R.string.agree_private_policy2),
                true, new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.user_position_blue));
                        ds.setUnderlineText(false);
                        ds.setFakeBoldText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl)));
                    }
                });

        // 同意条款的checkbox
        CheckBox checkBoxAgreePrivate = (CheckBox)findViewById(R.id.check_registered);
        checkBoxAgreePrivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking shows the hint panel and enables registering when codeStep is -1 or the
                // agreement box is checked; unchecking hides the hint and always disables the
                // button.
                if (isChecked) {
                    hintPanel.setVisibility(View.VISIBLE);
                    // agreeCheckBox is bound in setupPhoneField, which onCreate runs earlier.
                    if (codeStep == -1 || agreeCheckBox.isChecked()) {
                        //邮箱+密码
                        registerButton.setEnabled(true);
                    }
                } else {
                    hintPanel.setVisibility(View.GONE);
                    registerButton.setEnabled(false);
                }
            }
        });
    }

    private void setupEmailField() {
        emailEdit = (EditText)findViewById(R.id.register_email_edit);
        emailHintText = (TextView)findViewById(R.id.user_email_hint_text);
        emailIcon = (ImageView)findViewById(R.id.email_image);
        // Focus swaps the field background between the two selectors and brightens or dims the
        // icon; the hint text is hidden on first focus and is not shown again in this class.
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    emailEdit.setBackgroundResource(R.drawable.custom_edittext_selector);
                    emailHintText.setVisibility(View.GONE);
                    // The icon tint changes only on API 23 and above; older devices keep the
                    // layout tint.
                    if (Build.VERSION.SDK_INT >= 23) {
                        emailIcon.setImageTintList(getResources().getColorStateList(android.R.color.white));
                    }

                } else {
                    emailEdit.setBackgroundResource(R.drawable.custom_edittext_selector_2);
                    if (Build.VERSION.SDK_INT >= 23) {
                        emailIcon.setImageTintList(getResources().getColorStateList(R.color.transparent_white));
                    }
                }
            }
        });
    }

    private void setupPhoneField() {
        phoneEdit = (EditText)findViewById(R.id.register_phone_input_edit);
        passwordHintText = (TextView)findViewById(R.id.user_password_hint_text);
        passwordIcon = (ImageView)findViewById(R.id.password_image);
        passwordEdit = (EditText)findViewById(R.id.register_phone_pwd_input_edit);
        // Same focus behaviour as the e-mail field, applied to the password field, its hint and
        // its icon.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordEdit.setBackgroundResource(R.drawable.custom_edittext_selector);
                    passwordHintText.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= 23) {
                        passwordIcon.setImageTintList(getResources().getColorStateList(android.R.color.white));
                    }
                } else {
                    passwordEdit.setBackgroundResource(R.drawable.custom_edittext_selector_2);
                    if (Build.VERSION.SDK_INT >= 23) {
                        passwordIcon.setImageTintList(getResources().getColorStateList(R.color.transparent_white));
                    }
                }
            }
        });
        agreeCheckBox = (CheckBox)findViewById(R.id.check_agreement);
        // Checking shows the profile panel and enables registering only if the privacy box, looked
        // up by id each time, is also checked; unchecking hides the panel and disables the button.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    infoPanel.setVisibility(View.VISIBLE);
                    registerButton.setEnabled(((CheckBox)findViewById(R.id.check_registered)).isChecked());
                } else {
                    infoPanel.setVisibility(View.GONE);
                    registerButton.setEnabled(false);
                }
            }
        });
    }

    private void requestInitData() {
        String url = AppConfig.baseUrl.concat("/crm/app/initall");
        RequestParams reqParams = new RequestParams();
        // Sends the IMEI, the internal version, and the lower-cased country and language.
        reqParams.put("imei", DeviceInfo.getImei(UserRegistActivity.this));
        reqParams.put("internalVer", DeviceInfo.getInternalVersion());
        reqParams.put("country", DeviceInfo.getCountry(UserRegistActivity.this).toLowerCase());
        reqParams.put("lan", DeviceInfo.getLanguage(UserRegistActivity.this).toLowerCase());
        CommonOkHttpClient.get4Json(CommonRequest.createGetRequest(url, reqParams),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        CrmResponse crmResponse = (CrmResponse)responseObj;
                        if (crmResponse != null) {
                            // The privacy link is replaced only when no msisdn came back and a
                            // privacy value is present.
                            if (Validator.isEmpty(crmResponse.msisdn)) {
                                String privacy = crmResponse.privacy;
                                if (!Validator.isEmpty(privacy)) {
                                    // Backslashes are removed before formatting; for example, a
                                    // value abc\def becomes abcdef, which fills the first slot
                                    // with en in the second.
                                    privacy = privacy.replace("\\", "");
                                    privacyPolicyUrl = String.format(privacyPolicyUrlPattern, privacy, "en");
                                }
                            }
                        }
                    }

                    // On failure the template link set in onCreate stays in use.
                    @Override
                    public void onFailure(Object reasonObj) {

                    }
                }, CrmResponse.class));
    }

    private void registerAccount(final String username, String password, String email) {
        // When offline, only a toast is shown and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            String url = AppConfig.baseUrl.concat("/crm/app/register");
            RequestParams reqParams = new RequestParams();
            reqParams.put("imei", DeviceInfo.getImei(UserRegistActivity.this));
            reqParams.put("internalVer", DeviceInfo.getInternalVersion());
            reqParams.put("country", DeviceInfo.getCountry(UserRegistActivity.this).toLowerCase());
            reqParams.put("lan", DeviceInfo.getLanguage(UserRegistActivity.this).toLowerCase());
            reqParams.put("mobile_phone", username);
            reqParams.put("password", password);
            reqParams.put("e_mail", email);
            CommonOkHttpClient.get4Json(CommonRequest.createGetRequest(url, reqParams),
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            CrmResponse crmResponse = (CrmResponse) responseObj;
                            String result;
                            String userInfo;

                            if (crmResponse != null) {
                                result = crmResponse.status;
                                userInfo = crmResponse.user_info;
                                // Only status ok counts as success; any other status, a null body
                                // or a failed request shows register_failed.
                                if ("ok".equals(result)) {
                                    Toast.makeText(UserRegistActivity.this,
                                            R.string.register_success, Toast.LENGTH_SHORT).show();

                                    String msisdn = crmResponse.msisdn;
                                    // With an msisdn, the user_info value becomes the token and
                                    // the login panel appears; if user_info is empty, only the
                                    // success toast shows. Without an msisdn, the profile panel
                                    // opens and user_info is used as the token.
                                    if (!Validator.isEmpty(msisdn)) {
                                        if (!Validator.isEmpty(userInfo)) {
                                            userPrefs.setToken(userInfo);
                                            userPrefs.setRealToken("");
                                            UserManager.getInstance().setLoggedIn(true);
                                            UserManager.getInstance().setMobilePhone(username);
                                            UserManager.getInstance().setCountryCode(crmResponse.country_code);
                                            UserManager.getInstance().setMsisdn(crmResponse.msisdn);
                                            showLoginPanel();
                                        }
                                    } else {
                                        loadInfoRegistPage(username, userInfo);
                                    }
                                } else {
                                    // 注册失败
                                    Toast.makeText(UserRegistActivity.this,
                                            R.string.register_failed, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(UserRegistActivity.this,
                                        R.string.register_failed, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Object reasonObj) {
                            Toast.makeText(UserRegistActivity.this,
                                    R.string.register_failed, Toast.LENGTH_SHORT).show();
                        }
                    }, CrmResponse.class));
        }
    }

    private void loadInfoRegistPage(String username, String token){
        // Hides the register, login and phone panels and shows the profile panel above its
        // siblings.
        registerPanel.setVisibility(View.GONE);
        loginPanel.setVisibility(View.GONE);
        phonePanel.setVisibility(View.GONE);
        skipText.setVisibility(View.VISIBLE);
        infoPanel.setVisibility(View.VISIBLE);
        infoPanel.bringToFront();
        // Because 2 is not -1, the privacy checkbox now needs the agreement box to enable
        // registering.
        codeStep = 2;

        // Stores the registration token and clears the real token, then marks the user logged in
        // with the phone as the mobile number.
        ConfigChecker sharedPrefs = new ConfigChecker(UserRegistActivity.this);
        sharedPrefs.setToken(token);
        sharedPrefs.setRealToken("");
        UserManager.getInstance().setMobilePhone(username);
        UserManager.getInstance().setLoggedIn(true);
    }
}
