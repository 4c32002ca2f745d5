/*
 * Shows the user's points and a list of point details, with a help button and an image button in
 * the title area. onCreate sets up the views and then sends two independent GET requests. One
 * fetches standard info keyed by this device's IMEI, the other fetches points details keyed by the
 * user's token, so the replies can arrive in either order. refreshData shows the loading view and
 * falls back to the error view when offline. Otherwise it clears pointItems, which
 * PointListAdapter shares, and reloads the details. extractField pulls one value out of a
 * ";"-separated key:value string.
 */
package com.talletia.handservice.ui.user.point;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.okhttp.CommonOkHttpClient;
import com.talletia.handservice.okhttp.listener.DisposeDataHandle;
import com.talletia.handservice.okhttp.request.CommonRequest;
import com.talletia.handservice.okhttp.request.RequestParams;
import com.talletia.handservice.ui.main.BaseActivity2;
import com.talletia.handservice.ui.user.data.CrmResponse;
import com.talletia.handservice.ui.user.data.UserManager;
import com.talletia.handservice.ui.online.util.DeviceInfo;
import com.talletia.handservice.config.AppConfig;
import com.talletia.handservice.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class UserPointActivity extends BaseActivity2 {

    TextView pointsText;
    private View helpButton;

    private View loadingView;
    private View errorView;
    private View contentView;

    private ListView detailListView;
    List<PointItem> pointItems = new ArrayList<>();
    PointListAdapter pointsAdapter = null;

    String currentState = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_user_point);

        initViews();
        // Standard info is requested only once, here; refreshData repeats only the points details
        // request.
        loadStandardInfo();
        refreshData();
    }

    private void loadStandardInfo() {
        String url = AppConfig.baseUrl.concat("/crm/app/standardinfo");

        RequestParams reqParams = new RequestParams();
        String imei = DeviceInfo.getDeviceId((Context) this);
        reqParams.put("imei", imei);

        Request loadPointReq = CommonRequest.createGetRequest(url, reqParams);
        CommonOkHttpClient.get4Json(loadPointReq, new DisposeDataHandle(new StandardInfoCallback(this), CrmResponse.class));
    }

    private void initViews() {
        setTitleText(R.string.point_manage);
        setBackKeyCallBack();

        ImageView imgHistory = (ImageView) findViewById(R.id.img_history);
        imgHistory.setImageDrawable(getResources().getDrawable(R.mipmap.more));
        imgHistory.setVisibility(View.VISIBLE);
        imgHistory.setOnClickListener(new ImageClickListener(this));

        loadingView = findViewById(R.id.loading_layout);
        errorView = findViewById(R.id.includeNoInternet);
        contentView = findViewById(R.id.content_layout);

        pointsText = (TextView) findViewById(R.id.text_points);
        detailListView = (ListView) findViewById(R.id.detailed_listview);
        pointsAdapter = new PointListAdapter(this, pointItems);
        detailListView.setAdapter(pointsAdapter);

        // The error view and the help button each hand this activity to their listener.
        errorView.setOnClickListener(new RetryClickListener(this));
        helpButton = findViewById(R.id.help_button);
        helpButton.setOnClickListener(new HelpButtonClickListener(this));
    }

    final void refreshData() {
        showLoading();

        if (!NetworkUtils.isNetworkAvailable(this)) {
            showErrorView();
            return;
        }

        // The list is cleared only when online, so an offline retry keeps the old rows hidden
        // behind the error view.
        pointItems.clear();
        loadPointDetails();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    /**
     * The empty state reuses the content layout, so it looks different from a loaded state only
     * through what the text and list hold.
     */
    final void showEmptyView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    final void showErrorView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    private void loadPointDetails() {
        String url = AppConfig.baseUrl.concat("/crm/app/pointsDetails");

        RequestParams reqParams = new RequestParams();
        String token = UserManager.getInstance().getToken();
        reqParams.put("token", token);

        Request loadPointReq = CommonRequest.createGetRequest(url, reqParams);
        // The reply is parsed as CrmResponse and passed to PointsDetailsCallback, which is given
        // this activity.
        CommonOkHttpClient.get4Json(loadPointReq, new DisposeDataHandle(new PointsDetailsCallback(this), CrmResponse.class));
    }

    /*
     *功能:取出result中";key:"之后、下一个";"之前的内容，否则返回result。
     *参数:String key标示关键字、String result数据源
     * */
    final String extractField(final String key, final String result) {
        // Example: for result "a:1;pts:20;lvl:3" and key "pts", conKey ";pts:" is found at 3, so
        // beg becomes 8. The next ";" is at 10, and the method returns "20".
        String conKey = ";" + key + ":";
        int beg = result.indexOf(conKey);
        if (beg >= 0) {
            beg += conKey.length();
        } else {
            // A key at the very start of result has no leading ";", so it is not found and the
            // whole result comes back.
            return result;
        }
        int end = result.indexOf(";", beg);
        // end must lie after beg, so an empty value (";k:;") or a missing closing ";" also returns
        // the whole result.
        if (end > beg) {
            return result.substring(beg, end);
        } else {
            return result;
        }
    }
}
