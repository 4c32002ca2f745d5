/*
 * Lists the phones bound to the current user and lets the user unbind one. onCreate builds the
 * views and calls refreshData, which shows the loading view. When offline it switches to the retry
 * view; otherwise it sends a GET request carrying the user's token. phoneList is shared with
 * PhoneListAdapter and is cleared before each load. Tapping a row opens a confirm dialog, and its
 * positive button leads on to unbindPhone with that row's IMEI.
 */
package com.talletia.handservice.ui.user.phone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.talletia.handservice.R;
import com.talletia.handservice.okhttp.CommonOkHttpClient;
import com.talletia.handservice.okhttp.listener.DisposeDataHandle;
import com.talletia.handservice.okhttp.request.CommonRequest;
import com.talletia.handservice.okhttp.request.RequestParams;
import com.talletia.handservice.ui.main.BaseActivity2;
import com.talletia.handservice.ui.user.data.CrmResponse;
import com.talletia.handservice.ui.user.data.UserManager;
import com.talletia.handservice.config.AppConfig;
import com.talletia.handservice.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class UserPhoneManagerActivity extends BaseActivity2 implements View.OnClickListener,PhoneListAdapter.OnPhoneItemClickListener {

    private View loadingView;
    private View retryView;
    private View emptyView;

    private ListView phoneListView;
    /**
     * Backing list for the adapter. Each map is expected to hold "phone" and "imei" strings, as
     * click reads them.
     */
    List<Map<String, Object>> phoneList = new ArrayList<>();
    PhoneListAdapter phoneAdapter = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_user_phone_mananger);
        initViews();

        refreshData();
    }


    private void initViews() {
        setTitleText(R.string.manage_phones);
        setBackKeyCallBack();

        loadingView = findViewById(R.id.loading_layout);
        retryView = findViewById(R.id.includeNoInternet);
        // The field named emptyView is the content layout, so showEmptyView reveals
        // layout_content.
        emptyView = findViewById(R.id.layout_content);
        phoneListView = (ListView) findViewById(R.id.phones_listview);
        phoneAdapter = new PhoneListAdapter(this, phoneList,this);
        phoneListView.setAdapter(phoneAdapter);

        // A tap on the retry view goes to RetryClickListener, which is given this activity.
        retryView.setOnClickListener(new RetryClickListener(this));
    }

    final void refreshData() {
        showLoading();

        if (!NetworkUtils.isNetworkAvailable(this)) {
            showRetryView();
            return;
        }

        loadBoundPhones();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    final void showRetryView() {
        loadingView.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    final void showEmptyView() {
        loadingView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }


    private void loadBoundPhones() {
        // Clearing here drops the old rows before the request goes out; the adapter is not
        // notified at this point.
        phoneList.clear();

        String url = AppConfig.baseUrl.concat("/crm/app/bindedmobileinfo");

        RequestParams reqParams = new RequestParams();
        String token = UserManager.getInstance().getToken();
        reqParams.put("token", token);

        // A GET request with the token as a query parameter. get4Json parses the reply as
        // CrmResponse and passes it to BoundPhonesCallback, which is given this activity.
        Request loadPointReq = CommonRequest.createGetRequest(url, reqParams);
        CommonOkHttpClient.get4Json(loadPointReq,
                new DisposeDataHandle(new BoundPhonesCallback(this), CrmResponse.class));
    }

    @Override
    public void click(View v) {
        // The adapter must store the row position as an Integer tag on the clicked view. The cast
        // unboxes it, and the value then indexes phoneList.
        int position = (int) v.getTag();
        Map<String,Object> phoneItem = phoneList.get(position);
        String imei = (String) phoneItem.get("imei");
        String mobileNumber = (String) phoneItem.get("phone");
        String msg = this.getResources().getString(R.string.sure_to_unbind_mobile_number_s_of_imei_s);
        // The string resource takes two %s placeholders, filled with the phone number first and
        // then the IMEI.
        String dia_Msg = String.format(msg, mobileNumber, imei);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.phome_number);
        builder.setMessage(dia_Msg);
        // The IMEI is captured in the listener, so confirming acts on the IMEI shown in the dialog
        // rather than re-reading phoneList.
        builder.setPositiveButton(R.string.order_ensure, new ConfirmUnbindListener(this,imei));
        builder.setNegativeButton(R.string.cancel, new CancelUnbindListener(this));
        builder.show();
    }

    final void unbindPhone(String imei) {
        String token = UserManager.getInstance().getToken();
        String url = AppConfig.baseUrl.concat("/crm/app/unbindmobileinfo");

        RequestParams reqParams = new RequestParams();
        reqParams.put("token", token);
        reqParams.put("imei", imei);

        // Unbinding is also a GET request, carrying both token and imei, and UnbindCallback
        // receives the IMEI as well.
        Request bindingRequest = CommonRequest.createGetRequest(url, reqParams);
        CommonOkHttpClient.get4Json(bindingRequest,
                new DisposeDataHandle(new UnbindCallback(this, imei), CrmResponse.class));
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
