package com.talletia.handservice.develop.ui.aftersale;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.map.MapUtil;
import com.talletia.handservice.develop.ui.aftersale.common.ASConstant;
import com.talletia.handservice.develop.ui.aftersale.common.ServiceSiteInfo;
import com.talletia.handservice.develop.ui.aftersale.function.AccountHelper;
import com.talletia.handservice.develop.ui.aftersale.function.MiscHelper;
import com.talletia.handservice.develop.ui.aftersale.function.RMAUrlUtil;
import com.talletia.handservice.develop.ui.aftersale.function.TouchHelper;
import com.talletia.handservice.develop.ui.main.SuperActivity;

import java.util.ArrayList;

public class SiteDetailActivity extends SuperActivity implements View.OnClickListener {

    /**
     * Null unless the site supports ordering, which is why the result and lifecycle callbacks
     * check for null.
     */
    private AccountHelper accountHelper;
    
    private ImageView orderBtn;
    /**
     * Decides whether the booking icon and its label are shown and whether accountHelper is
     * created.
     */
    private boolean hasOrder;
    /**
     * Replaced by the site's own list in onCreate; updateView adds one row per entry, in order.
     */
    ArrayList<CharSequence> phoneList = new ArrayList<CharSequence>();
    private LinearLayout telLayout;

    private ImageView mViewMap = null;
    private TextView mAddr = null;
    private String name = "";
    private double longitude;
    private double latitude;

    private String addr;
    private String rate;
    private String introduce;
    private String code;
    /**
     * Shown only when positive and not equal to Double.MAX_VALUE.
     */
    private double distance;
    private String province;
    private String city;
    private String businessHours;
    private String serviceObject;

    private Context mContext;
    private TextView distanceView;
    private TextView siteName;
    private TextView serviceType;
    private TextView siteRate;
    private TextView siteIntroduce;
    private TextView siteBusinessHours;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.as_site_detail);
        mContext = this;
        ServiceSiteInfo site = getIntent().getParcelableExtra("AS_WEBSITE_DETAIL_INFO");
        // Every view lookup and listener below sits inside this check. Without the extra, none of
        // the fields updateView reads are set, and updateView is not called.
        if (site != null) {
            hasOrder = new MiscHelper(this).isSupportOrder(site);
                code = site.getCode();
                distance = site.getDistance();
                addr = site.getAddr();
                name = site.getName();
                longitude = site.getLongitude();
                latitude = site.getLatitude();
                province = site.getProvince();
                city = site.getCity();
                serviceObject = site.getObject();
                phoneList = site.getPhoneList();
                rate = site.getRate();
                introduce = site.getIntroduce();
                businessHours = site.getBusinessHours();

                Log.e("loaddata", "1 province: " + province + " city: " + city + "addr: " + addr + "mTitle: " + name);
                Log.e("loaddata", "1 longitude: " + longitude + " latitude: " + latitude);

                mAddr = (TextView) findViewById(R.id.addr);
                serviceType = (TextView) findViewById(R.id.as_service_object);

                mViewMap = (ImageView) findViewById(R.id.view_map);
                mViewMap.setImageDrawable(MiscHelper.readDrawable(getApplicationContext(), R.drawable.as_map));
                mViewMap.setOnClickListener(this);
                // The map and booking icons each get a TouchHelper holding their own view id and a
                // tip string.
                mViewMap.setOnTouchListener(new TouchHelper(getApplicationContext(), mViewMap.getId(), getString(R.string.as_tip_map)));

                TextView mTitle = (TextView) findViewById(R.id.as_title);
                mTitle.setText(getString(R.string.as_site_detail));
                mTitle.setOnClickListener(this);
                TextView backTextView = (TextView) findViewById(R.id.as_back_icon);
                backTextView.setOnClickListener(this);

                orderBtn = (ImageView) findViewById(R.id.as_web_preorder_status);
                // Icon and label always match: both are visible when ordering is supported and
                // both are gone otherwise.
                orderBtn.setVisibility(hasOrder ? View.VISIBLE : View.GONE);
                TextView preorder_status_text = (TextView) findViewById(R.id.as_web_preorder_status_text);
                preorder_status_text.setVisibility(!hasOrder ? View.GONE : View.VISIBLE);
                orderBtn.setImageDrawable(MiscHelper.readDrawable(getApplicationContext(), R.drawable.as_order));
                orderBtn.setOnClickListener(this);
                orderBtn.setOnTouchListener(new TouchHelper(getApplicationContext(), orderBtn.getId(), getString(R.string.as_tip_order)));

                distanceView = (TextView) findViewById(R.id.as_detail_distance);
                telLayout = (LinearLayout) findViewById(R.id.as_tel_layout);
                siteName = (TextView) findViewById(R.id.name_site);
                siteRate = (TextView) findViewById(R.id.as_rate);
                siteIntroduce = (TextView) findViewById(R.id.as_introduce);
                siteBusinessHours = (TextView) findViewById(R.id.as_businesshour);
                if (hasOrder) {
                    // Created here and nowhere else, once hasOrder is known.
                    accountHelper = new AccountHelper(SiteDetailActivity.this);
                }
                mAddr.setTextIsSelectable(true);
                siteName.setTextIsSelectable(true);
                // Runs last because it reads the views and fields assigned above.
                updateView();
        }
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (ASConstant.AS_ACCOUNT_REQUEST_CODE == requestCode) {
			Log.d("Test", "onActivityResult resultCode: " + resultCode + ", data: " + data);
			// A cancel without data is ignored, and so is any other result that is not RESULT_OK.
			if ((RESULT_CANCELED == resultCode) && (null == data)) {

			} else if (RESULT_OK == resultCode) {
				if(null != data) {
					// A missing extra gives -1 and goes to the log branch. Only 0 opens the
					// website, using the code copied from the site.
					int result = data.getIntExtra("add_account_result", -1);
					if(0 == result) {
						if(accountHelper != null) {
							accountHelper.openRMAWebsite(code, true);
						}
					}else {
						Log.d("Test", "onActivityResult add_account_result: " + result);
					}
				}
			}
		}
	}

    public void addView(int index, CharSequence tel) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and then appended to telLayout, so each number gets its own row
        // after the previous one.
        View websiteView = layoutInflater.inflate(R.layout.as_hotline_phone_item, null);

        TextView telphone = (TextView) websiteView.findViewById(R.id.as_telephone);
        // The row's view id is replaced by its index so that ViewClicker can map the clicked view
        // back to its number; for three numbers the ids are 0, 1 and 2.
        telphone.setId(index);
        // Each row gets its own ViewClicker holding only that row's index and number.
        telphone.setOnClickListener(new ViewClicker(index, tel));
        telphone.setText(tel);
        MiscHelper.addUnderlineForTextView(this, telphone);
        telphone.setTextIsSelectable(true);

        telLayout.addView(websiteView);
    }

    /**
     * On a click, looks up the number in indexToTel by the clicked view's id and dials it through
     * MiscHelper.
     */
    class ViewClicker implements View.OnClickListener {
        SparseArray<PreferenceActivity.Header> indexToHeader = new SparseArray<PreferenceActivity.Header>();
        SparseArray<CharSequence> indexToTel = new SparseArray<CharSequence>();

        ViewClicker(int index, PreferenceActivity.Header header) {
            indexToHeader.put(index, header);
        }

        ViewClicker(int index, CharSequence header) {
            indexToTel.put(index, header);
        }

        @Override
        public void onClick(View view) {
            // The lookup matches because addView sets the view id to the same index this listener
            // was built with.
            new MiscHelper(mContext).dial(indexToTel.get(view.getId()).toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_map:
                // Opens the map with the coordinates, province, city and address copied in
                // onCreate.
                MiscHelper.openMapView(mContext, longitude, latitude, province, city, addr);
                break;
            case R.id.as_web_preorder_status:
                Log.e("city", "ORDER_VIEW code: " + code);
                // The booking request uses the site code copied in onCreate.
                RMAUrlUtil.openRMAUrlSiteBooking(mContext, 1, code);
                break;
            case R.id.as_back_icon:
            case R.id.as_title:
                finish();
                break;
            default:
                break;
        }
    }

    private void updateView() {
        int len = phoneList.size();
        // For a list of n numbers, rows are added with indexes 0 to n-1 in list order.
        for (int index = 0; index < len; index++) {
            addView(index, phoneList.get(index));
        }

        siteName.setText(name);
        serviceType.setText(serviceObject);
        mAddr.setText(addr);

        FrameLayout relativeLayout = (FrameLayout) findViewById(R.id.as_rate_relative_layout);
        // The rate string is handed to MiscHelper, which fills the rate layout.
        new MiscHelper(getApplicationContext()).setRateView(relativeLayout, rate);

        // introduce is trimmed before display, while businessHours below is shown as received.
        siteIntroduce.setText(introduce.trim());
        try {
            // Blank hours leave the layout's text in place. A null value throws on trim, the
            // exception is caught, and the text is again left unchanged.
            if (!businessHours.trim().isEmpty()) {
                siteBusinessHours.setText(businessHours);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Double.MAX_VALUE is compared with a tolerance of 0.000001. For example, 1500.0 passes
        // both tests and is formatted by MapUtil.distanceFormat, while 0 or MAX_VALUE leaves the
        // view as laid out.
        if (distance > 0 && Math.abs(distance - Double.MAX_VALUE) > 0.000001) {
            distanceView.setText(MapUtil.distanceFormat(distance));
        }
    }
    
    private void modifyHeight(LinearLayout layoutItem, CharSequence text) {
        Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int len = (int) mTextPaint.measureText(text.toString());
        Log.d("region", "addr len: " + len);
        int chlen = len / text.length();
        int textLen = text.length();
        int zhLen = 17;
        int heightIncrease = 0;
        Log.d("region", "factor: " + chlen + " textLen: " + textLen + " zhLen: " + zhLen);
        Log.d("region", "textLen/zhLen: " + (textLen / zhLen));
        if (chlen % 12 == 0 && textLen > zhLen) { // chinese characters
            heightIncrease = textLen / zhLen * getResources().getDimensionPixelSize(R.dimen.as_height_line_increase);
        } else if (textLen > zhLen + 1) {
            heightIncrease = textLen / (zhLen + 1) * getResources().getDimensionPixelSize(R.dimen.as_height_line_increase);
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutItem.getLayoutParams();
        lp.height = getResources().getDimensionPixelSize(R.dimen.as_height_double_line) + heightIncrease;
        layoutItem.setLayoutParams(lp);
    }

    @Override
    protected void onDestroy() {
        if (accountHelper != null) {
            // Calls bindService(false) before super.onDestroy; this only happens when ordering
            // support created the helper.
            accountHelper.bindService(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (accountHelper != null) {
            // Rebinds before super.onResume, again only when the helper exists.
            accountHelper.rebindService();
        }
        super.onResume();
    }
}
