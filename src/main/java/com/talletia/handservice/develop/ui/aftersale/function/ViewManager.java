/*
 * Builds and refreshes the after-sale service-site screen inside one root view: a hotline header,
 * a list of site rows, the city label and a loading overlay. Each site row is inflated from
 * ServiceSiteInfo with name, address, rating, distance, phone links and optional order and map
 * icons. Every clickable child gets a distinct view id and a WebsiteClicker keyed by that same id,
 * and a click is routed by reading the id back. The isDisplayAllSite flag switches between a
 * collapsed list (two sites, one phone each, one-line names) and a full one. The shared
 * MessageHandler receives the chosen city, the clicked site code and the total site count.
 */
package com.talletia.handservice.develop.ui.aftersale.function;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.map.MapUtil;
import com.talletia.handservice.develop.ui.aftersale.SiteDetailActivity;
import com.talletia.handservice.develop.ui.aftersale.common.ServiceSiteInfo;
import com.talletia.handservice.develop.ui.online.OnlineAnimationUtil;

import java.util.ArrayList;

public class ViewManager {
    /**
     * Host activity, used for resources, inflation, preferences and starting the detail screen.
     */
    Activity mContext;

    private View mainView;

    private TextView loadingHint;

    private ImageView loadingRound1;

    private ImageView loadingRound2;

    private LinearLayout loadingRoundLayout;

    private ScrollView websiteContentLayout;

    /**
     * Set through setDisplayAllSite before building rows; every row-building method reads it, so
     * changing it only affects rows built afterwards.
     */
    boolean isDisplayAllSite = false;

    MessageHandler handler;

    /**
     * Runnable form of scrollViewUp.
     */
    private Runnable ScrollViewTop = new Runnable() {
        public void run() {
            scrollViewUp();
        }
    };

    public ViewManager(Activity context, MessageHandler handler, View websiteView) {
        this.mContext = context;
        this.handler = handler;
        this.mainView = websiteView;
    }

    public void setDisplayAllSite(boolean isDisplayAllSite) {
        this.isDisplayAllSite = isDisplayAllSite;
    }

    /**
     * Requires the hotline views to exist in mainView, since none of the lookups here are
     * null-checked.
     */
    public void initHotline() {
        LinearLayout hotlineLayout = mainView.findViewById(R.id.as_hotline_head);
        hotlineLayout.setVisibility(View.VISIBLE);
        LinearLayout preorderLayout = (LinearLayout) mainView.findViewById(R.id.as_web_preorder_layout_h);
        TextView preOrderAddr = (TextView) mainView.findViewById(R.id.as_web_preorder_addr_h);
        // The resource text is parsed as HTML and flattened to plain text, so the same string
        // serves as the visible label and as the address opened on click.
        final String addr = Html.fromHtml(mContext.getString(R.string.as_pre_order_website_addr)).toString();
        preOrderAddr.setText(addr);
        MiscHelper.addUnderlineForTextView(mContext, preOrderAddr);// underline
        preorderLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                new MiscHelper(mContext).openRMA(addr);
            }
        });
        // Negative ids keep the two hotline numbers apart from site-row ids, which start at zero
        // or far above.
        initHotlineTelView(R.id.as_hotline_1_h, R.string.as_hotline_tel_1, -1);
        initHotlineTelView(R.id.as_hotline_2_h, R.string.as_hotline_tel_2, -2);
    }

    /**
     * The view's id is replaced with viewId before the clicker is attached, because WebsiteClicker
     * finds its phone by the clicked view's id; the id must not be changed again afterwards.
     */
    private void initHotlineTelView(int resId, int strId, int viewId) {
        TextView hotline = (TextView) mainView.findViewById(resId);
        Spanned telephone = Html.fromHtml(mContext.getString(strId));
        hotline.setText(telephone);
        hotline.setId(viewId);
        hotline.setOnClickListener(new WebsiteClicker(viewId, telephone, ViewType.TEL_VIEW));
        MiscHelper.addUnderlineForTextView(mContext, hotline);
    }

    /**
     * Inflates one site row and wires every clickable child to a clicker keyed by a derived id.
     * For index 3 the row id is 3, the order icon 100004, the map icon 300004 and the first phone
     * 2000040, so ids from different rows and roles do not meet while index stays below 100000.
     */
    public View getWebsiteView(ServiceSiteInfo header, int index) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View websiteView = inflater.inflate(R.layout.as_website_item, null);
        TextView websiteName = (TextView) websiteView.findViewById(R.id.website_name);
        TextView websiteAddr = (TextView) websiteView.findViewById(R.id.website_addr);
        ImageView websiteOrder = (ImageView) websiteView.findViewById(R.id.website_order);
        TextView websiteDistance = (TextView) websiteView.findViewById(R.id.website_distance);
        TextView websiteRate = (TextView) websiteView.findViewById(R.id.as_website_rate);
        ImageView websiteMap = (ImageView) websiteView.findViewById(R.id.website_map_view);

        // In collapsed mode long names are cut to one line ending in an ellipsis; in full mode
        // they wrap.
        if (!isDisplayAllSite) {
            websiteName.setSingleLine();
            websiteName.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        }
        CharSequence name = header.getName();
        CharSequence addr = header.getAddr();
        websiteName.setText(name);
        websiteAddr.setText(addr);
        String rateString = header.getRate();
        // The rating label is formatted with an empty argument; the rating itself is drawn by
        // setRateView into the frame below.
        websiteRate.setText(mContext.getString(R.string.as_website_service_rate, ""));
        FrameLayout relativeLayout = (FrameLayout) websiteView.findViewById(R.id.as_rate_relative_layout);
        new MiscHelper(mContext).setRateView(relativeLayout, rateString);
        websiteView.setId(index);
        websiteView.setOnClickListener(new WebsiteClicker(index, header, ViewType.WEBSITE_VIEW));

        // The order icon's layout stays in its inflated visibility unless MiscHelper says the site
        // accepts orders.
        boolean isSupportOrder = new MiscHelper(mContext).isSupportOrder(header);
        if (isSupportOrder) {
            int websitOrderId = index + 100001;
            websiteOrder.setId(websitOrderId);
            websiteOrder.setOnClickListener(new WebsiteClicker(websitOrderId, header.getCode(), ViewType.ORDER_VIEW));
            // TouchHelper is given the id just assigned, so setId must run before this line.
            websiteOrder.setOnTouchListener(new TouchHelper(mContext.getApplicationContext(), websiteOrder.getId(),
                    mContext.getString(R.string.as_tip_order)));
            Drawable drawable = MiscHelper.readDrawable(mContext.getApplicationContext(), R.drawable.as_order);
            websiteOrder.setImageDrawable(drawable);
            LinearLayout layout = (LinearLayout) websiteView.findViewById(R.id.website_order_layout);
            layout.setVisibility(View.VISIBLE);
        }
        // map view
        int websitOrderId = index + 300001;
        websiteMap.setId(websitOrderId);
        websiteMap.setOnClickListener(new WebsiteClicker(websitOrderId, header, ViewType.MAP_VIEW));
        Drawable drawable = MiscHelper.readDrawable(mContext.getApplicationContext(), R.drawable.as_map);
        websiteMap.setImageDrawable(drawable);
        websiteMap.setOnTouchListener(new TouchHelper(mContext.getApplicationContext(), websiteMap.getId(),
                mContext.getString(R.string.as_tip_map)));

        double distance = header.getDistance();
        // The distance is left blank when it is zero, negative, or within 1e-6 of
        // Double.MAX_VALUE.
        if (distance > 0.0 && Math.abs(distance - Double.MAX_VALUE) > 0.000001) {
            websiteDistance.setText(MapUtil.distanceFormat(distance));
        }
        addTelephonesView(header, index, websiteView);
        return websiteView;
    }

    /**
     * Adds phone links under the row's phone layout. A null list adds nothing; in collapsed mode
     * only the first number is shown, in full mode all of them. For index 2 with three phones the
     * ids are 2000030, 2000031 and 2000032, which stay distinct while a site has fewer than ten
     * phones.
     */
    private void addTelephonesView(ServiceSiteInfo header, int index, View websiteView) {
        LinearLayout hotLineLayout = (LinearLayout) websiteView.findViewById(R.id.website_phone_layout);
        ArrayList<CharSequence> phoneList = header.getPhoneList();
        if (phoneList != null) {
            int size = phoneList.size();
            if (size > 0) {
                size = isDisplayAllSite ? size : 1;
            } else {
                size = 0;
            }
            for (int count = 0; count < size; count++) {
                int telId = (200001 + index) * 10 + count;
                LinearLayout telView = (LinearLayout) getSingleTelView(telId, phoneList.get(count));
                hotLineLayout.addView(telView);
            }
        }
    }

    /**
     * The index parameter is the click id for the phone text, not a list position; the inflated
     * wrapper is returned so callers add the whole item.
     */
    public View getSingleTelView(int index, CharSequence phone) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View websiteView = inflater.inflate(R.layout.as_hotline_phone_item, null);
        TextView telphone = (TextView) websiteView.findViewById(R.id.as_telephone);
        telphone.setId(index);
        telphone.setOnClickListener(new WebsiteClicker(index, phone, ViewType.TEL_VIEW));
        telphone.setText(phone);
        MiscHelper.addUnderlineForTextView(mContext, telphone);// underline
        return websiteView;
    }

    /**
     * Reads the stored province and city; the label and the handler's city are only updated when
     * both are non-empty, otherwise the previous text remains.
     */
    public void updateCity() {
        TextView mCityText = (TextView) mainView.findViewById(R.id.city_name);
        MiscHelper preference = new MiscHelper(mContext);
        String province = preference.readProvince("");
        String mCurCity = preference.readCity("");
        Log.e("city", "updateCity  prov:" + province + " city: " + mCurCity);
        if (!"".equals(province) && !"".equals(mCurCity)) {
            mCityText.setText(mContext.getString(R.string.split_dot, province, mCurCity));
            handler.setCityHolder(mCurCity);
        }
    }

    /**
     * Rebuilds the list from scratch: the layout is cleared, at most two rows are added in
     * collapsed mode, and the scroll view is moved to the top. A null list leaves the current rows
     * and the more link untouched.
     */
    public void addWebsiteView(LinearLayout websiteLayout, ArrayList<ServiceSiteInfo> mHeaders) {
        if (mHeaders != null) {
            int size = mHeaders.size();
            setWebsiteMoreVisible(size);
            int viewNum = isDisplayAllSite ? size : Math.min(size, 2);
            websiteLayout.removeAllViews();
            for (int index = 0; index < viewNum; index++) {
                // Each row is built in its own try, so one site that fails to render is skipped
                // and the rest are still shown.
                try {
                    ServiceSiteInfo header = mHeaders.get(index);
                    addSingleView(websiteLayout, header, index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            scrollViewUp();
        }
    }

    /**
     * Shows the more link and its divider only when more than two sites exist. The count is the
     * larger of the list size and the handler's stored total, e.g. size 2 with stored total 5
     * gives 5 and the link appears.
     */
    private void setWebsiteMoreVisible(int size) {
        if (mainView != null) {
            View dividedLineView = mainView.findViewById(R.id.as_divided_line);
            TextView websiteMoreView = (TextView) mainView.findViewById(R.id.as_website_more);
            if (websiteMoreView != null) {
                int currentSize = Math.max(size, handler.getSiteTotalSize());
                // The stored total is cleared after one use, so a later call with no new total
                // falls back to the list size alone.
                handler.setSiteTotalSize(0);
                if (currentSize <= 2) {
                    websiteMoreView.setVisibility(View.GONE);
                    if (dividedLineView != null) {
                        dividedLineView.setVisibility(View.GONE);
                    }
                } else {
                    websiteMoreView.setVisibility(View.VISIBLE);
                    if (dividedLineView != null) {
                        dividedLineView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void addSingleView(LinearLayout websiteLayout, ServiceSiteInfo header, int index) {
        View websiteView = getWebsiteView(header, index);
        // Clamping the position to the child count keeps the insert in range when an earlier row
        // failed; with row 1 skipped, index 2 is inserted at position 1.
        websiteLayout.addView(websiteView, Math.min(index, websiteLayout.getChildCount()));
    }

    private void scrollViewUp() {
        ScrollView scrollView = (ScrollView) mainView.findViewById(R.id.as_scrollview);
        if (scrollView != null) {
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }

    }

    /**
     * Each instance is built by one constructor, so it holds one entry in the type map plus one
     * entry in the matching data map, keyed by the view id it was created for.
     */
    class WebsiteClicker implements View.OnClickListener {
        SparseArray<ViewType> indexToViewTypeMap = new SparseArray<ViewType>();

        SparseArray<CharSequence> PhoneMap = new SparseArray<CharSequence>();

        SparseArray<String> siteCodeMap = new SparseArray<String>();

        SparseArray<ServiceSiteInfo> websiteInfoMap = new SparseArray<ServiceSiteInfo>();

        WebsiteClicker(int index, ServiceSiteInfo header, ViewType viewType) {
            websiteInfoMap.put(index, header);
            indexToViewTypeMap.put(index, viewType);
        }

        WebsiteClicker(int index, CharSequence phone, ViewType viewType) {
            PhoneMap.put(index, phone);
            indexToViewTypeMap.put(index, viewType);
        }

        WebsiteClicker(int index, String siteCode, ViewType viewType) {
            siteCodeMap.put(index, siteCode);
            indexToViewTypeMap.put(index, viewType);
        }

        @Override
        public void onClick(View view) {
            // The clicked view's id selects both the action and its data, so the view must carry
            // the id the clicker was built with.
            int viewId = view.getId();

            switch (indexToViewTypeMap.get(viewId)) {
                case WEBSITE_VIEW:
                    showSiteDetail(websiteInfoMap.get(viewId));
                    break;
                case ORDER_VIEW:
                    String code = siteCodeMap.get(viewId);
                    handler.setSiteCode(code);
                    Log.e("city", "ORDER_VIEW code: " + code);
                    // The site code is stored in the handler before the booking page is opened.
                    RMAUrlUtil.openRMAUrlSiteBooking(mContext, 1, code);
                    break;
                case TEL_VIEW:
                    Log.e("city", "TEL_VIEW: " + PhoneMap.get(viewId));
                    new MiscHelper(mContext).dial(PhoneMap.get(viewId).toString());
                    break;
                case MAP_VIEW:
                    ServiceSiteInfo siteInfo = websiteInfoMap.get(viewId);
                    MiscHelper.openMapView(mContext, siteInfo.getLongitude(), siteInfo.getLatitude(),
                            siteInfo.getProvince(), siteInfo.getCity(), siteInfo.getAddr());
                    break;
            }
        }

        /**
         * The whole ServiceSiteInfo is passed as an intent extra under AS_WEBSITE_DETAIL_INFO; a
         * missing activity is only logged.
         */
        private void showSiteDetail(ServiceSiteInfo siteInfo) {
            try {
                Intent intent = new Intent(mContext.getApplicationContext(), SiteDetailActivity.class);
                intent.putExtra("AS_WEBSITE_DETAIL_INFO", siteInfo);
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The parameter is not read; the list mode still comes from the field. Looks up the overlay
     * views and keeps them in fields that stopWaitingAnimation later uses, so this must be called
     * first.
     */
    public void startWaitingAnimation(boolean isDisplayAllSite) {
        loadingRound1 = (ImageView) mainView.findViewById(R.id.loading_round_1);
        loadingRound2 = (ImageView) mainView.findViewById(R.id.loading_round_2);
        loadingRoundLayout = (LinearLayout) mainView.findViewById(R.id.loading_data_progress_layout);
        loadingHint = (TextView) mainView.findViewById(R.id.loading_text);

        if (loadingRoundLayout != null) {
            loadingRoundLayout.setBackgroundColor(mContext.getResources().getColor(R.color.as_background));
            // A clickable overlay takes taps itself, so touches do not reach the hidden content
            // underneath.
            loadingRoundLayout.setClickable(true);
        }
        if (loadingHint != null) {
            loadingHint.setText(mContext.getString(R.string.as_loading_service_site));
        }

        websiteContentLayout = (ScrollView) mainView.findViewById(R.id.as_scrollview);
        if (websiteContentLayout != null) {
            websiteContentLayout.setVisibility(View.GONE);
        }
        startLoadingAnimation(loadingRoundLayout);
    }

    /**
     * Shows the content again and hides the overlay; if startWaitingAnimation never ran, the
     * fields are null and the null checks make this do nothing.
     */
    public void stopWaitingAnimation() {
        if (websiteContentLayout != null) {
            websiteContentLayout.setVisibility(View.VISIBLE);
        }
        stopLoadingAnimation(loadingRoundLayout);
    }

    /**
     * True only when the first loading ring was found and is in the activated state.
     */
    public boolean isAnimationStart() {
        return loadingRound1 != null && loadingRound1.isActivated();
    }

    private void startLoadingAnimation(View parentView) {
        if (parentView != null) {
            parentView.setVisibility(View.VISIBLE);
        }
        // The rings are animated only when both are present in the layout.
        if (loadingRound1 != null && loadingRound2 != null) {
            OnlineAnimationUtil.startLoadingAnimation(loadingRound1, loadingRound2);
        }
    }

    private void stopLoadingAnimation(View parentView) {
        if (parentView != null) {
            parentView.setVisibility(View.GONE);
        }
        if (loadingRound1 != null && loadingRound2 != null) {
            OnlineAnimationUtil.stopLoadingAnimation(loadingRound1, loadingRound2);
        }
    }

    /**
     * Tells WebsiteClicker which action a view id stands for.
     */
    private enum ViewType {
        WEBSITE_VIEW, ORDER_VIEW, TEL_VIEW, MAP_VIEW
    }
}
