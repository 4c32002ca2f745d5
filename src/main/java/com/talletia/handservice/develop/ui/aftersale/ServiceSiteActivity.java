package com.talletia.handservice.develop.ui.aftersale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.aftersale.common.ASConstant;
import com.talletia.handservice.develop.ui.aftersale.common.ServiceSiteInfo;
import com.talletia.handservice.develop.ui.aftersale.function.AccountHelper;
import com.talletia.handservice.develop.ui.aftersale.function.MessageHandler;
import com.talletia.handservice.develop.ui.aftersale.function.MiscHelper;
import com.talletia.handservice.develop.ui.main.SuperActivity;

import java.util.ArrayList;

public class ServiceSiteActivity extends SuperActivity implements View.OnClickListener {
    private Activity mContext;
    /**
     * Created in onCreate and shared with the handler. It is rebound on resume and released on
     * destroy.
     */
    private AccountHelper accountHelper;

    private LinearLayout websiteLayout;

    private MessageHandler handler;
    /**
     * City read from storage at the end of onCreate; sendData compares the stored city against it
     * to detect a region change during this visit.
     */
    private String city;
    //longitude and latitude
    double[] longiLatiPair = { -1, -1 };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.as_layout_website_h);

        mContext = this;
        handler = new MessageHandler(this);
        accountHelper = new AccountHelper(ServiceSiteActivity.this);
        handler.setAccountHelper(accountHelper);

        LinearLayout websiteTopView = (LinearLayout) findViewById(R.id.website_top_view);
        // This is null when the caller passes no coordinates; the handler then requests the data
        // itself. Otherwise the sites of the stored city are loaded with the given position.
        longiLatiPair = getIntent().getDoubleArrayExtra("AS_LONGI_LATI_PAIR");

        TextView backTextView = (TextView) findViewById(R.id.as_back_icon);
        backTextView.setOnClickListener(this);

        TextView mTitle = (TextView) findViewById(R.id.as_title);
        mTitle.setText(getString(R.string.as_service_site_title));
        mTitle.setOnClickListener(this);

        LinearLayout mTitleContainer = (LinearLayout) findViewById(R.id.as_province_city_layout);
        mTitleContainer.setOnClickListener(this);

        websiteLayout = (LinearLayout) findViewById(R.id.as_website_layout_scroll);
        handler.init(websiteTopView, websiteLayout, true);

        if (longiLatiPair != null) {
            handler.setLongiLatiPair(longiLatiPair);
            handler.loadData();
        } else {
            handler.requestData();
        }
        
        city = new MiscHelper(mContext).readCity("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (ASConstant.AS_ACCOUNT_REQUEST_CODE == requestCode) {
            Log.d("Test", "onActivityResult resultCode: " + resultCode + ", data: " + data);
            // A cancel without data is ignored, and so is any other result that is not RESULT_OK.
            if ((RESULT_CANCELED == resultCode) && (null == data)) {

            } else if (RESULT_OK == resultCode) {
                if(null != data) {
                    // A missing extra gives -1, which goes to the log branch like any other
                    // non-zero result.
                    int result = data.getIntExtra("add_account_result", -1);
                    if(0 == result) {
                        if(accountHelper != null) {
                            // The site code is read from the handler when the result arrives, so
                            // the website opens for the site the handler holds at that moment.
                            String code = handler.getSiteCode();
                            accountHelper.openRMAWebsite(code, true);
                        }
                    }else {
                        Log.d("Test", "onActivityResult add_account_result: " + result);
                    }
                }
            }
        }else if(ASConstant.AS_COMMON_REQUEST_CODE == requestCode){
            // Result code 1 is what RegionChooseActivity sets when a different city was saved.
            if(1 == resultCode){
                Log.d("result", "come site");
                handler.loadData();
            }
        }
    }

    private void sendData() {
        // No result is set when the city is unchanged or a request is still running, so the caller
        // gets its default result.
        if (new MiscHelper(mContext).isCityChanged(city)) {
            if (!handler.isRequesting()) {
                Intent intent = new Intent();
                Log.d("result", "service site exit and send data to AfterSaleActivity");
                
                
                ArrayList<ServiceSiteInfo> mHeaders = handler.getSiteList();
                if(mHeaders != null){
                    ArrayList<ServiceSiteInfo> siteListTemp = new ArrayList<ServiceSiteInfo>();
                    // At most the first two sites are returned. With 5 sites the list holds sites
                    // 0 and 1 and the size extra is 5; with 2 or fewer the handler's own list is
                    // passed as is.
                    if(mHeaders.size() <= 2){
                        siteListTemp = mHeaders;
                    }else{
                        for(int i = 0; i < 2; i++){
                            siteListTemp.add(mHeaders.get(i));
                        }
                    }
                    
                    
                    
                    Log.d("result", "after size: " + siteListTemp.size());
                    intent.putParcelableArrayListExtra("AS_DATA_FROM_SITES", siteListTemp);
                    intent.putExtra("AS_DATA_SIZE_FROM_SITES", mHeaders.size());
                    // Result code 2 carries both extras back to the caller.
                    setResult(2, intent);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.as_back_icon:
            case R.id.as_title:
                // sendData runs before finish so that the result is already set when the activity
                // closes.
                sendData();
                finish();
                break;
            case R.id.city_name:
            case R.id.as_province_city_layout:
                // Both ids open the region chooser under AS_COMMON_REQUEST_CODE, so its result
                // reaches the reload branch in onActivityResult.
                Intent intent = new Intent(mContext.getApplicationContext(), RegionChooseActivity.class);
                startActivityForResult(intent, ASConstant.AS_COMMON_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result is set before the superclass handles the back key.
            sendData();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (accountHelper != null) {
            // Calls bindService(false) on the helper before the superclass teardown; onResume
            // calls rebindService on the same helper.
            accountHelper.bindService(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (accountHelper != null) {
            accountHelper.rebindService();
        }
        super.onResume();
    }
}
