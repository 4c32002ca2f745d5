/*
 * Builds a contact screen: a pre-order website link, two hotline numbers from string resources,
 * and extra service items inflated from parallel title, address, type and icon arrays. Each
 * tappable entry gets a ViewClicker holding its index, type and address. On a click the clicker
 * looks up the tapped view's id, so each view's id is overwritten with the index it was registered
 * under: negative for the hotlines, 0 and up for list items. The type decides whether a tap opens
 * a browser, dials, composes an email or launches an app by package name. The icon TypedArray
 * stays open until onDestroy.
 */
package com.talletia.handservice.develop.ui.aftersale;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.aftersale.function.MiscHelper;
import com.talletia.handservice.develop.ui.main.SuperActivity;

/**
 * website information activity
 *
 */
public class HotlineActivity extends SuperActivity implements OnClickListener {

    private Context mContext;

    private LinearLayout otherItems;
    /**
     * Kept open because getOtherItemView reads it; recycled in onDestroy, and null if it was never
     * obtained.
     */
    TypedArray image;

    // main layout onCreate
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.as_layout_hotline);
        mContext = this;

        ((ScrollView) findViewById(R.id.as_hotline_scrollview)).setVisibility(View.VISIBLE);
        TextView back_icon = (TextView) findViewById(R.id.as_back_icon);
        back_icon.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.as_title);
        title.setText(getString(R.string.as_hotline_preorder));
        title.setOnClickListener(this);

        LinearLayout preOrderLayout = (LinearLayout) findViewById(R.id.as_web_preorder_layout_h);
        TextView preOrderAddr = (TextView) findViewById(R.id.as_web_preorder_addr_h);

        final String addr = mContext.getString(R.string.as_pre_order_website_addr);
        preOrderAddr.setText(addr);
        // A negative id outside the 0-and-up range of list items; its taps are handled by the
        // layout's own listener, not a ViewClicker.
        preOrderAddr.setId(-3);

        MiscHelper.addUnderlineForTextView(this, preOrderAddr);

        preOrderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new MiscHelper(mContext).openRMA(addr);
            }
        });

        // -1 and -2 become the hotline views' ids and their ViewClicker keys.
        initHotlineTelView(R.id.as_hotline_1_h, R.string.as_hotline_tel_1, -1);
        initHotlineTelView(R.id.as_hotline_2_h, R.string.as_hotline_tel_2, -2);

        otherItems = (LinearLayout) findViewById(R.id.as_other_items);
        initOtherServiceItems();
    }

    @Override
    protected void onDestroy() {
        if (image != null) {
            image.recycle();
        }
        super.onDestroy();
    }

    private void initHotlineTelView(int viewId, int addrId, int index) {
        TextView hotline = (TextView) findViewById(viewId);

        // Rendered from HTML, and the clicker gets the displayed plain text, so dial receives the
        // number without markup.
        Spanned telephone = Html.fromHtml(getString(addrId));
        hotline.setText(telephone);
        // Replaces the XML id, so findViewById with viewId no longer finds this view.
        hotline.setId(index);
        hotline.setOnClickListener(new ViewClicker(index, ViewClicker.TYPE_PHONE, hotline
                .getText().toString()));
        MiscHelper.addUnderlineForTextView(this, hotline);
    }

    private void initOtherServiceItems() {
        String titles[] = getResources().getStringArray(R.array.as_service_title);
        String addrs[] = getResources().getStringArray(R.array.as_service_addr);
        // Type values must match the ViewClicker TYPE_ constants; any other value makes a tap do
        // nothing.
        int types[] = getResources().getIntArray(R.array.as_service_type);
        image = getResources().obtainTypedArray(R.array.as_service_icon);

        // Bounded by titles; addresses, types and icons are read at the same index.
        for (int index = 0; index < titles.length; index++) {
            View websiteView = getOtherItemView(titles[index], addrs[index], index, types[index]);
            otherItems.addView(websiteView);
        }
    }

    public View getOtherItemView(String title, String addr, int index, int type) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the item's XML root layout params are not applied; addView
        // supplies defaults.
        View websiteView = inflater.inflate(R.layout.as_hotline_item, null);
        TextView otherTitle = (TextView) websiteView.findViewById(R.id.as_other_title);
        TextView otherAddr = (TextView) websiteView.findViewById(R.id.as_other_content);
        
        MiscHelper.addUnderlineForTextView(this, otherAddr);

        ImageView otherIcon = (ImageView) websiteView.findViewById(R.id.as_other_icon);
        otherIcon.setImageDrawable(MiscHelper.readDrawable(getApplicationContext(),
                image.getResourceId(index, -1)));
        // The id equals index so the clicker's lookup by view id finds this entry.
        websiteView.setId(index);
        websiteView.setOnClickListener(new ViewClicker(index, type, addr));
        otherTitle.setText(title);
        // The text shows rendered HTML, while the clicker keeps the raw address and strips the
        // markup itself for website and address types.
        otherAddr.setText(Html.fromHtml(addr));
        return websiteView;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.as_back_icon:
            case R.id.as_title:
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * Each instance holds one entry in its sparse arrays, keyed by the index it was built with. If
     * the tapped view's id does not match, the address lookup gives null and the type lookup gives
     * 0, which falls to default and does nothing.
     */
    class ViewClicker implements OnClickListener {
        static final int TYPE_WEBSITE = 1;
        static final int TYPE_PHONE = 2;
        static final int TYPE_ADRESS = 3;
        static final int TYPE_EMAIL = 4;
        static final int TYPE_QQ_ONLINE = 5;
        static final int TYPE_WEIXIN_COMMO = 6;

        SparseIntArray indexToType = new SparseIntArray();
        SparseArray<String> indexToAddr = new SparseArray<String>();

        ViewClicker(int index, int type, String addr) {
            Log.e("telphone", "index: " + index + " type: " + type + " addr: " + addr);
            indexToType.put(index, type);
            indexToAddr.put(index, addr);
        }

        @Override
        public void onClick(View view) {
            String content = indexToAddr.get(view.getId());
            switch (indexToType.get(view.getId())) {
                case TYPE_WEBSITE:
                case TYPE_ADRESS:
                    // Markup is stripped so the browser gets plain text.
                    String addr = Html.fromHtml(content).toString();
                    Log.d("addr", "addr: " + addr);
                    new MiscHelper(mContext).openExplorer(addr);
                    break;
                case TYPE_PHONE:
                    new MiscHelper(mContext).dial(content);
                    break;
                case TYPE_EMAIL:
                    try {
                        // Failures to start a mail app are caught and ignored.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + content));
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        startActivity(i);
                    } catch (Exception e) {
                    }
                    break;
                case TYPE_QQ_ONLINE:
                    // Package names come from string resources and are passed to openApps.
                    new MiscHelper(mContext).openApps(getString(R.string.as_packagename_qq));
                    break;
                case TYPE_WEIXIN_COMMO:
                    new MiscHelper(mContext).openApps(getString(R.string.as_packagename_tencent_weixin));
                    break;
                default:
                    break;
            }

        }
    }

}
