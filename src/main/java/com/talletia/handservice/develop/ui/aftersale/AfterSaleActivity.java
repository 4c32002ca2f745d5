/*
 * Shows the after-sales site screen in one of two modes, picked once in onCreate from a
 * preference. In the domestic mode, layout views go to a MessageHandler that requests and shows
 * service-site data; picker screens opened for result send their returns back into that handler.
 * In the international mode, a ListView is filled from resource arrays, and a tap opens the
 * entry's address in a browser. onWhichScreen decides whether to refresh from connectivity,
 * location and the last refresh time, and the AccountHelper service binding is released in
 * onDestroy and rebound in onResume.
 */
package com.talletia.handservice.develop.ui.aftersale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.aftersale.base.ASInterAdapter;
import com.talletia.handservice.develop.ui.aftersale.common.ASConstant;
import com.talletia.handservice.develop.ui.aftersale.common.InternationalInfo;
import com.talletia.handservice.develop.ui.aftersale.common.ServiceSiteInfo;
import com.talletia.handservice.develop.ui.aftersale.function.AccountHelper;
import com.talletia.handservice.develop.ui.aftersale.function.DataBaseHelper;
import com.talletia.handservice.develop.ui.aftersale.function.MessageHandler;
import com.talletia.handservice.develop.ui.aftersale.function.MiscHelper;
import com.talletia.handservice.develop.ui.aftersale.function.TimeHelper;
import com.talletia.handservice.develop.ui.main.SuperActivity;
import com.talletia.handservice.develop.util.NetUtil;
import com.talletia.handservice.develop.util.Preferences;

import java.util.ArrayList;

/**
 * After Sales service information entry
 *
 */
public class AfterSaleActivity extends SuperActivity implements OnClickListener {
    private TextView super_title;
    private ImageView back;

    private LinearLayout afterSalesTopView;
    private LinearLayout websiteLayout;

    private TextView siteMoreView;

    /**
     * Created only in baseLine, so this and handler stay null in international mode; onDestroy and
     * onResume null-check accountHelper for that reason.
     */
    private AccountHelper accountHelper;
    private MessageHandler handler;
    
    private Context mContext;
    
    /**
     * Last screen index passed to onWhichScreen; starting at 0 means the first call with 1 is
     * never skipped.
     */
    private int screen = 0;

    /**
     * Set true only by international(); while true, onWhichScreen returns at once, which keeps it
     * away from the null handler.
     */
    private boolean international = false;

    // main layout onCreate
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.as_layout_main);

        mContext = this;

        super_title = (TextView) findViewById(R.id.title_text);
        back = (ImageView) findViewById(R.id.back_image);
        super_title.setText(getString(R.string.as_new_sitequery));

        back.setOnClickListener(AfterSaleActivity.this);

        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        Log.d("maxmemory", "Max memory is " + maxMemory + "KB");

        // The mode is fixed for the activity's lifetime; nothing switches it later.
        if (new Preferences(getApplicationContext()).isSupportedCN()) {
            baseLine();
        } else {
            international();
        }
    }

    private void international() {
        international = true;

        // find scroll view and set invisible
        ScrollView scrollView = (ScrollView) findViewById(R.id.as_scrollview);
        scrollView.setVisibility(View.GONE);

        // find list view and init
        ListView asListView = (ListView) findViewById(R.id.as_inter_listview);
        // Final so the anonymous click listener below can read the same list the adapter shows.
        final ArrayList<InternationalInfo> interInfos = new ArrayList<InternationalInfo>();
        String names[] = getResources().getStringArray(R.array.as_inter_name);
        String addrs[] = getResources().getStringArray(R.array.as_inter_addr);
        TypedArray icons = getResources().obtainTypedArray(R.array.as_inter_icon);
        // The loop is bounded by names, so the address and icon arrays are read at the same
        // indexes and must hold at least as many entries.
        for (int index = 0; index < names.length; index++) {
            Drawable icon = MiscHelper.readDrawable(getApplicationContext(), icons.getResourceId(index, -1));
            InternationalInfo internationalInfo = new InternationalInfo(names[index], addrs[index], icon);
            interInfos.add(internationalInfo);
        }
        // Recycled only after every resource id has been read; the TypedArray must not be touched
        // afterwards.
        icons.recycle();
        asListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (interInfos != null && interInfos.size() != 0) {
                    // Position indexes the list directly because the adapter is built from the
                    // same list in the same order.
                    InternationalInfo info = interInfos.get(position);
                    String addr = info.getAddr();
                    new MiscHelper(getApplicationContext()).openExplorer(addr);
                }
            }
        });

        asListView.setAdapter(new ASInterAdapter(getApplicationContext(), interInfos));
    }

    private void baseLine() {
        handler = new MessageHandler(this);
        accountHelper = new AccountHelper(this);
        // The handler needs the account helper before init and requestData run.
        handler.setAccountHelper(accountHelper);

        afterSalesTopView = (LinearLayout) findViewById(R.id.as_website_main_layout);

        RelativeLayout provinceCityLayout = (RelativeLayout) findViewById(R.id.as_province_city_layout);
        provinceCityLayout.setOnClickListener(this);

        // website information layout
        websiteLayout = (LinearLayout) findViewById(R.id.as_website_layout_embeded);
        handler.init(afterSalesTopView, websiteLayout, false);
        siteMoreView = (TextView) findViewById(R.id.as_website_more);
        siteMoreView.setOnClickListener(this);

        // set split line height
        TextView splitSite = (TextView) findViewById(R.id.split_view_site);
        splitSite.setHeight(2);
        TextView splitHotline = (TextView) findViewById(R.id.split_view_hotline);
        splitHotline.setHeight(2);

        // hotline information
        TextView hotlineMoreView = (TextView) findViewById(R.id.as_hotline_more);
        hotlineMoreView.setOnClickListener(this);

        // Issued last, after every view and click listener is wired.
        handler.requestData();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (ASConstant.AS_ACCOUNT_REQUEST_CODE == requestCode) {
            Log.d("Test", "onActivityResult resultCode: " + resultCode + ", data: " + data);
            // A cancel with no data returns quietly; any result other than OK with data also ends
            // with no action.
            if (resultCode == Activity.RESULT_CANCELED && data == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only a value of 0 opens the RMA website for the handler's current site code; a
                // missing extra reads as -1 and is just logged.
                int result = data.getIntExtra("add_account_result", -1);
                if (result == 0) {
                    if (accountHelper != null) {
                        String code = handler.getSiteCode();
                        accountHelper.openRMAWebsite(code, true);
                    }
                } else {
                    Log.d("Test", "onActivityResult add_account_result: " + result);
                }
            }
        } else if (ASConstant.AS_COMMON_REQUEST_CODE == requestCode) {
            // Both pickers return under the common request code, so resultCode tells them apart: 1
            // reloads region data, and 2 carries a site list and its total size.
            if (1 == resultCode) {
                Log.d("result", "come as REGION");
                handler.loadData();
            }
            if (2 == resultCode) {
                Log.d("result", "come as SITE");
                ArrayList<ServiceSiteInfo> mHeaders = data.getParcelableArrayListExtra("AS_DATA_FROM_SITES");
                // Defaults to -1 when the extra is absent; the list and size are passed to the
                // handler as message 1.
                int siteTotalSize = data.getIntExtra("AS_DATA_SIZE_FROM_SITES", -1);
                handler.setSiteTotalSize(siteTotalSize);
                handler.sendMessage(1, mHeaders);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.back_image:
                finish();
                break;
            case R.id.as_website_more:
                // Syncs the stored city with the handler's before leaving, so the picker starts
                // from the same city.
                correctCity();

                siteMoreView.setTextColor(getResources().getColor(R.color.black));
                Intent service = new Intent(getApplicationContext(), ServiceSiteActivity.class);
                // The site screen gets the handler's current coordinates.
                service.putExtra("AS_LONGI_LATI_PAIR", handler.getLongiLatiPair());
                startActivityForResult(service, ASConstant.AS_COMMON_REQUEST_CODE);
                break;

            case R.id.as_hotline_more:
                Intent hotline = new Intent(getApplicationContext(), HotlineActivity.class);
                startActivity(hotline);
                break;

            case R.id.as_province_city_layout:
            case R.id.city_name:
                correctCity();

                Intent i = new Intent(mContext.getApplicationContext(), RegionChooseActivity.class);
                startActivityForResult(i, ASConstant.AS_COMMON_REQUEST_CODE);
                break;

            default:
                break;
        }

    }

    /**
     * Compares the handler's city with the stored one (empty string if none stored), ignoring
     * case; if they differ, it looks up the province in the database and writes both, e.g. holder
     * "X" with nothing stored writes X's province and "X".
     */
    private void correctCity() {
        MiscHelper datHelper = new MiscHelper(getApplicationContext());
        String cityHolder = handler.getCityHolder();
        String curCity = datHelper.readCity("");
        if (cityHolder != null && !cityHolder.equalsIgnoreCase(curCity)) {
            String province = DataBaseHelper.getProvince(getApplicationContext(), cityHolder);
            datHelper.writeProvinceCity(province, cityHolder);
        }
    }

    /**
     * Only screen 1 can trigger a refresh check, and only on a switch to it: 0→1 checks, 1→1
     * returns early, and 1→0→1 checks again.
     */
    public void onWhichScreen(int whichScreen) {
        if (!international) {
            if (screen == whichScreen && whichScreen == 1) {
                return;
            }
            screen = whichScreen;

            if (whichScreen == 1) {
                Log.d("screen", "isRequesting: " + handler.isRequesting());
                // Skips the check while a request is already in flight.
                if (!handler.isRequesting()) {
                    // {-1, -1} is the "no location" value that needRequest tests for.
                    double[] longiLatiPair = {-1, -1};
                    if (handler != null) {
                        longiLatiPair = handler.getLongiLatiPair();
                    }
                    Log.d("screen", "longiLatiPair[0] && longiLatiPair[1]: " + longiLatiPair[0] + " " + longiLatiPair[1] + " " +
                            (longiLatiPair[0] == -1 && longiLatiPair[1] == -1));
                    MiscHelper dateHelper = new MiscHelper(mContext);
                    // Falls back to the default city string; the city is the key for the last
                    // refresh time.
                    String mCurCity = dateHelper.readCity(mContext.getString(R.string.as_default_city));

                    // read last refreshed time
                    String lastDate = DataBaseHelper.readTime(mContext, mCurCity);
                    boolean needRequest = needRequest(longiLatiPair, lastDate);
                    Log.d("screen", "needRequest: " + needRequest);
                    if (needRequest) {
                        handler.requestData();
                    }
                }
            }
        }
    }

    /**
     * No network gives false whatever else holds; with a network, a missing location gives true,
     * otherwise the result follows the time check. E.g. connected and (-1, -1) is true; connected,
     * a real fix and a recent refresh is false.
     */
    private boolean needRequest(double[] longiLatiPair, String lastDate) {
        boolean needRequest;
        boolean isConnect = NetUtil.isConnected(mContext);
        boolean isLocationError = longiLatiPair[0] == -1 && longiLatiPair[1] == -1;
        "".equals(lastDate);
        // Computed up front even when an earlier branch decides; interval 3 is passed to
        // TimeHelper as is.
        boolean isExceedTime = new TimeHelper().exceedTheDefaultTimeInterval(lastDate, 3L);

        if (!isConnect) {
            needRequest = false;
        } else if (isLocationError) {
            needRequest = true;
        } else if (isExceedTime) {
            needRequest = true;
        } else {
            needRequest = false;
        }

        return needRequest;
    }

    @Override
    public void onDestroy() {
        // Paired with rebindService in onResume; skipped in international mode, where no helper
        // exists.
        if (accountHelper != null)
            accountHelper.bindService(false);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        if (accountHelper != null) {
            accountHelper.rebindService();
        }
        super.onResume();
    }
}
