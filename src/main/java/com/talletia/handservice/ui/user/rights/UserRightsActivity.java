/*
 * Shows the user's service rights in a list, switching between three panes: a loading view, an
 * error view, and the list content. The error view serves both the no-network case and the no-data
 * case. onCreate builds the views once and then calls loadRights, which checks connectivity and
 * sends a GET to the CRM right endpoint with the user's token, the device IMEI and the language.
 * The response is parsed as CrmResponse and passed to RightsRequestCallback together with this
 * activity. showContent and showEmptyState are package-visible, so other classes in the package
 * can switch panes when results arrive.
 */
package com.talletia.handservice.ui.user.rights;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.config.AppConfig;
import com.talletia.handservice.okhttp.CommonOkHttpClient;
import com.talletia.handservice.okhttp.listener.DisposeDataHandle;
import com.talletia.handservice.okhttp.request.CommonRequest;
import com.talletia.handservice.okhttp.request.RequestParams;
import com.talletia.handservice.ui.main.BaseActivity2;
import com.talletia.handservice.ui.online.util.DeviceInfo;
import com.talletia.handservice.ui.user.data.CrmResponse;
import com.talletia.handservice.ui.user.data.UserManager;
import com.talletia.handservice.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class UserRightsActivity extends BaseActivity2 {
    private ListView rightsList;
    // 列表中显示的数据
    List<UserRight> rights = new ArrayList<>();
    // 展示服务权益列表
    RightsAdapter adapter = null;

    private View loadingView;
    private View errorView;

    private TextView statusText;
    private ImageView statusIcon;

    private View contentView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_rights);
        // Views are bound before loadRights because loadRights immediately toggles the loading and
        // error panes.
        initViews();
        loadRights();
    }

    private void requestRights() {
        String url = AppConfig.baseUrl.concat("/crm/app/right");
        RequestParams params = new RequestParams();
        params.put("token", UserManager.getInstance().getToken());
        params.put("imei", DeviceInfo.getImei(this));
        // Lower-cased with the default locale, so a code such as EN is sent as en.
        params.put("lan", DeviceInfo.getLanguage(this).toLowerCase());  // 小写
        CommonOkHttpClient.get4Json(
                CommonRequest.createGetRequest(url,params),
                new DisposeDataHandle(new RightsRequestCallback(this), CrmResponse.class));
    }

    private void initViews() {
        setTitleText(R.string.user_rights);
        setBackKeyCallBack();

        loadingView = findViewById(R.id.loading_layout);
        errorView = findViewById(R.id.error_layout);
        statusText = (TextView) findViewById(R.id.statusText);
        statusIcon = (ImageView) findViewById(R.id.statusIcon);

        contentView = findViewById(R.id.rights_layout);

        rightsList = (ListView) findViewById(R.id.rights_list);

        adapter = new RightsAdapter(this, rights);
        rightsList.setAdapter(adapter);
        rightsList.setOnItemClickListener(new RightItemClickListener(this));
        // The error pane is the retry target for both failure and empty states, since
        // showNetworkError and showEmptyState reuse it and change only its icon and text.
        errorView.setOnClickListener(new RetryClickListener(this));
    }

    final void loadRights() {
        showLoading();
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNetworkError();
            return;
        }
        // Clearing in place keeps the same list instance that was given to the adapter. The clear
        // happens only after the network check passes, so an offline retry leaves the earlier
        // items in the list.
        rights.clear();
        requestRights();
    }

    final void showContent() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        contentView.setVisibility(View.VISIBLE);
    }

    final void showEmptyState() {
        statusIcon.setImageResource(R.drawable.loading_no_data);
        statusText.setText(R.string.no_data);

        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);

        contentView.setVisibility(View.GONE);
    }

    private void showNetworkError() {
        statusIcon.setImageResource(R.drawable.loading_network_error);
        statusText.setText(R.string.load_failure);

        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);

        contentView.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        contentView.setVisibility(View.GONE);
    }

}
