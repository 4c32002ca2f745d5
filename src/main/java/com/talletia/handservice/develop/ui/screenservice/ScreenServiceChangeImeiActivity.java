/*
 * Lets the user replace the IMEI registered for this device with a remote service. It shows the
 * model and current IMEI passed in the launching intent and collects a phone number, a
 * verification code and the new IMEI typed twice. A text watcher copies the four inputs into
 * string fields, which the verify-code request, the validation in doChange and the background
 * update request all read. Worker threads report back through one Handler, whose messages either
 * toast or switch between the form, loading and no-network layouts via showPage.
 */
package com.talletia.handservice.develop.ui.screenservice;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;
import com.talletia.handservice.develop.ui.online.OnlineAnimationUtil;
import com.talletia.handservice.develop.ui.vas.VASMainActivity;
import com.talletia.handservice.develop.ui.vas.VASConstant;
import com.talletia.handservice.develop.ui.vas.VASUtils;

import java.util.HashMap;

public class ScreenServiceChangeImeiActivity extends SuperActivity implements View.OnClickListener {
    private static String TAG = ScreenServiceChangeImeiActivity.class.getSimpleName();

    private TextView title;
    private ImageView back;
    private TextView model;
    private TextView imei;
    private Button cancel;
    private Button change;
    private Button getVerifyNum;
    private LinearLayout loading_lyt;
    private LinearLayout no_network_lyt;
    private RelativeLayout main_lyt;
    private ImageView loadingRound1;
    private ImageView loadingRound2;
    private String origin_imei = "";
    /**
     * These strings are snapshots that checkEditText refreshes on every keystroke; the click
     * handlers and the background runnable read them instead of the EditTexts.
     */
    private String new_imei = "";
    private String new_imei_repeat = "";
    private String phonenum = "";
    private String verify = "";
    private EditText phonenum_edit;
    private EditText verify_edit;
    private EditText new_imei_edit;
    private EditText new_repeat_imei_edit;
    /**
     * Page ids accepted by showPage; any other value leaves every layout hidden.
     */
    private final int MAIN_PAGE = 1;
    private final int CHANGEING_PAGE = 2;
    private final int NONETWORK_PAGE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_service_change_imei);
        init();
    }

    private void init() {
        title = (TextView) findViewById(R.id.title_text);
        back = (ImageView) findViewById(R.id.back_image);
        model = (TextView) findViewById(R.id.ss_change_imei_model);
        imei = (TextView) findViewById(R.id.ss_change_imei_imei);
        cancel = (Button) findViewById(R.id.ss_change_imei_cancel);
        change = (Button) findViewById(R.id.ss_change_imei_ok);
        getVerifyNum = (Button) findViewById(R.id.ss_change_imei_verify_button);
        phonenum_edit = (EditText) findViewById(R.id.ss_change_imei_phonenum_edit);
        verify_edit = (EditText) findViewById(R.id.ss_change_imei_verify_edit);
        new_imei_edit = (EditText) findViewById(R.id.ss_change_imei_new_imei_edit);
        new_repeat_imei_edit = (EditText) findViewById(R.id.ss_change_imei_new_imei_repeat_edit);
        loading_lyt = (LinearLayout) findViewById(R.id.screen_service_change_imei_loading);
        no_network_lyt = (LinearLayout) findViewById(R.id.screen_service_change_imei_no_network);
        main_lyt = (RelativeLayout) findViewById(R.id.ss_change_imei_main_lyt);
        loadingRound1 = (ImageView) findViewById(R.id.screen_loading_round_1);
        loadingRound2 = (ImageView) findViewById(R.id.screen_loading_round_2);
        back.setOnClickListener(this);
        getVerifyNum.setOnClickListener(this);
        cancel.setOnClickListener(this);
        change.setOnClickListener(this);
        no_network_lyt.setOnClickListener(this);
        phonenum_edit.addTextChangedListener(edit_watcher);
        verify_edit.addTextChangedListener(edit_watcher);
        new_imei_edit.addTextChangedListener(edit_watcher);
        new_repeat_imei_edit.addTextChangedListener(edit_watcher);

        title.setText(getString(R.string.screen_service_change_imei));
        TextView textView = (TextView) findViewById(R.id.screen_service_loading_text);
        textView.setText(getString(R.string.screen_service_changing));
        change.setEnabled(false);

        // The intent must carry a ScreenServiceData under this key. An empty model string is
        // replaced by Build.MODEL before it is displayed.
        ScreenServiceData ssData = (ScreenServiceData) this.getIntent().getSerializableExtra(
                "com.talletia.handservice.screenservice");
        Log.e(TAG, "setData------------>" + ssData.toString());
        if (ssData.getModel().equals("")) {
            ssData.setModel(Build.MODEL);
        }
        model.setText(ssData.getModel());
        imei.setText(ssData.getImei());
        // The displayed IMEI is kept as origin_imei. It is sent with both the verify-code request
        // and the update URL, and it must pass the same IMEI check as the new one.
        origin_imei = ssData.getImei();
    }

    @Override
    protected void onPause() {
        // Stops the countdown thread so it does not keep posting ticks while the screen is not
        // visible.
        MinitueDown.stopMinitueDown();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The countdown stopped in onPause would leave the button disabled with a stale number, so
        // the label and enabled state are reset here.
        MinitueDown.stopMinitueDown();
        getVerifyNum.setText(getString(R.string.screen_service_get_verify_number));
        getVerifyNum.setEnabled(true);
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.back_image:
            case R.id.ss_change_imei_cancel:
                finish();
                break;
            case R.id.ss_change_imei_verify_button:
                sendVerifyNum();
                break;
            case R.id.ss_change_imei_ok:
            // Tapping the no-network layout retries the whole change, including every validation
            // step.
            case R.id.screen_service_change_imei_no_network:
                doChange();
                break;
            default:
                break;
        }
    }

    protected void checkEditText() {
        new_imei = new_imei_edit.getText().toString();
        new_imei_repeat = new_repeat_imei_edit.getText().toString();
        phonenum = phonenum_edit.getText().toString();
        verify = verify_edit.getText().toString();
        // The confirm button is enabled only while all four fields are non-empty. Clearing any one
        // of them disables it again.
        if (!phonenum.isEmpty() && !verify.isEmpty() && !new_imei.isEmpty() && !new_imei_repeat.isEmpty()) {
            change.setEnabled(true);
        } else {
            change.setEnabled(false);
        }
    }

    /**
     * One watcher is shared by all four fields, so an edit to any of them re-evaluates the confirm
     * button.
     */
    private TextWatcher edit_watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e(TAG, "onTextChanged:" + s);
            checkEditText();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void sendVerifyNum() {

        // Only the length is checked here. A 10-character entry shows a toast and sends nothing;
        // the full phone check happens later in doChange.
        if (phonenum.length() < 11) {
            Toast.makeText(this, getString(R.string.vas_query_wrong_info3),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The button stays disabled until a COUNT_DOWN message with value 0 arrives or onResume
        // resets it.
        getVerifyNum.setEnabled(false);
        int type = 3;
        // The countdown and the request run on separate threads, and both post their results to
        // the same handler.
        new MinitueDown(handler).start();
        new SendVerifyNumThread(type, phonenum, origin_imei, handler).start();
    }

    private void doChange() {
        ScreenServiceUtitls.hideInputMethod(ScreenServiceChangeImeiActivity.this);
        // Showing the form first means a retry from the no-network page returns to the form. A
        // failed check below then leaves the form visible with its toast.
        showPage(MAIN_PAGE);
        // A mismatch between the two IMEI entries is reported before any format check runs.
        if (!new_imei_repeat.equals(new_imei)) {
            Toast.makeText(this, getString(R.string.screen_service_repeat_imei_uncorrect),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // All four values must pass their ScreenServiceUtitls checks, otherwise a single generic
        // error toast is shown.
        if (!(ScreenServiceUtitls.checkValidImei(origin_imei) && ScreenServiceUtitls.checkValidImei(new_imei)
                && ScreenServiceUtitls.checkValidPhonenum(phonenum) && ScreenServiceUtitls
                .checkValidVerify(verify))) {
            Toast.makeText(this, getString(R.string.vas_query_wrong_infos),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Log.e(TAG, "origin_imei:" + origin_imei);
        Log.e(TAG, "new_imei:" + new_imei);
        Log.e(TAG, "phonenum:" + phonenum);
        Log.e(TAG, "verify: <hidden>");

        // The loading page and its animation are shown before the request thread starts, so they
        // stay up until the handler receives a result.
        showPage(CHANGEING_PAGE);
        new Thread(doChangeThread).start();
    }

    // Message codes: 9 no network, 20/21 verify code send result, 30/31 change result, 60 countdown tick
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VASConstant.NETWORK_ERROR:
                    showPage(NONETWORK_PAGE);
                    break;
                case VASConstant.VERIFY_SEND_FAIL:
                    // An empty text means there is no server message, so the generic send-failure
                    // string is shown instead.
                    if (((String) msg.obj).isEmpty()) {
                        Toast.makeText(ScreenServiceChangeImeiActivity.this,
                                getString(R.string.screen_service_verify_number_send_fail),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ScreenServiceChangeImeiActivity.this, (String) msg.obj,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case VASConstant.VERIFY_SEND_OK:
                    Toast.makeText(ScreenServiceChangeImeiActivity.this,
                            getString(R.string.screen_service_verify_number_send),
                            Toast.LENGTH_SHORT).show();
                    break;
                case VASConstant.CHANGE_FAIL:
                    // A failed change returns to the form and shows the server's message, which is
                    // empty when the response had none.
                    showPage(MAIN_PAGE);
                    Toast.makeText(ScreenServiceChangeImeiActivity.this, (String) msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                case VASConstant.CHANGE_SUCCESS:
                    // On success the new IMEI is formatted into the toast. This activity then
                    // closes and VASMainActivity is started.
                    Toast.makeText(ScreenServiceChangeImeiActivity.this,
                            String.format(getString(R.string.screen_service_change_phone_succ), new_imei),
                            Toast.LENGTH_SHORT).show();
                    finish();
                    Intent intent_ok = new Intent(ScreenServiceChangeImeiActivity.this, VASMainActivity.class);
                    startActivity(intent_ok);
                    break;
                case VASConstant.COUNT_DOWN:
                    int num = ((Integer) msg.obj).intValue();
                    // A value of 0 ends the countdown and restores the plain label. Any other
                    // value is appended in parentheses, so 45 shows as the label followed by
                    // "(45)".
                    if (num == 0) {
                        MinitueDown.stopMinitueDown();
                        String text = getResources().getString(R.string.screen_service_get_verify_number);
                        getVerifyNum.setText(text);
                        getVerifyNum.setEnabled(true);
                    } else {
                        String time_text = getResources().getString(R.string.screen_service_get_verify_number)
                                + "(" + num + ")";
                        getVerifyNum.setText(time_text);
                    }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void showPage(int type) {
        // The animation is stopped and all three layouts hidden first, so exactly one layout is
        // visible afterwards and the spinner only runs on the loading page.
        OnlineAnimationUtil.stopLoadingAnimation(loadingRound1, loadingRound2);
        main_lyt.setVisibility(View.GONE);
        loading_lyt.setVisibility(View.GONE);
        no_network_lyt.setVisibility(View.GONE);
        switch (type) {
            case MAIN_PAGE:
                main_lyt.setVisibility(View.VISIBLE);
                break;
            case CHANGEING_PAGE:
                OnlineAnimationUtil.startLoadingAnimation(loadingRound1, loadingRound2);
                loading_lyt.setVisibility(View.VISIBLE);
                break;
            case NONETWORK_PAGE:
                no_network_lyt.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private Runnable doChangeThread = new Runnable() {

        @Override
        public void run() {
            // The query values are concatenated directly onto the endpoint URL. The request itself
            // goes through VASUtils.HttpPostMethod.
            String URL = "https://rma.service.example/portal/".concat("updateImei.html");
            URL += "?imei=" + origin_imei + "&newImei=" + new_imei + "&validationCode=" + verify;
            // The logged URL is cut just before the validationCode parameter so the code itself is
            // not written to the log.
            Log.e(TAG, "URL:" + URL.substring(0, URL.indexOf("&validationCode=")));
            String res = VASUtils.HttpPostMethod(URL);
            // The message defaults to code 30 with an empty text. It becomes 31 only when the
            // server answers with code "1"; a missing "code" entry stays 30. A null response or a
            // parse failure ends as 9, the no-network page.
            Message message = new Message();
            message.what = VASConstant.CHANGE_FAIL;
            message.obj = "";
            if (res != null) {
                try {
                    // The response is parsed with the same parser used for the verify-code result.
                    // Its "message" entry becomes the toast text for both the failure and the
                    // success path.
                    HashMap<String, String> resMap = ScreenServiceUtitls.parseSendVerifyResult(res);
                    message.obj = resMap.get("message");
                    if ("1".equals(resMap.get("code"))) {
                        // The broadcast is sent from this worker thread before the success message
                        // is posted.
                        sendBroadcast(new Intent("com.talletia.handservice.screenservice.activatesuccess"));
                        message.what = VASConstant.CHANGE_SUCCESS;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = VASConstant.NETWORK_ERROR;
                }
            } else {
                message.what = VASConstant.NETWORK_ERROR;
            }
            // The result is always delivered through the handler, so every UI change happens on
            // the main thread.
            handler.sendMessage(message);
            Log.e(TAG, "res:" + res);
        }
    };

}
