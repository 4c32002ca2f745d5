package com.talletia.handservice.develop.ui.aftersale.function;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.map.LocationInfo;
import com.talletia.handservice.develop.map.MapUtil;
import com.talletia.handservice.develop.ui.aftersale.common.ASConstant;
import com.talletia.handservice.develop.ui.aftersale.common.ServiceSiteInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Small helpers of the after-sale pages: the stored province and city, opening links, the dialer
 * and other apps, the rating stars, site checks, list heights and the map. The context may be an
 * Activity or the application context, so every start adds FLAG_ACTIVITY_NEW_TASK.
 */
public class MiscHelper {
    private static final String TAG = "MiscHelper";

    private Context mContext;

    public MiscHelper(Context context) {
        this.mContext = context;
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(DataBaseHelper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String readCity(String defaultCity) {
        return getPrefs().getString(DataBaseHelper.PREF_CITY, defaultCity);
    }

    public String readProvince(String defaultProvince) {
        return getPrefs().getString(DataBaseHelper.PREF_PROVINCE, defaultProvince);
    }

    public void writeProvinceCity(String province, String city) {
        getPrefs().edit().putString(DataBaseHelper.PREF_PROVINCE, province)
                .putString(DataBaseHelper.PREF_CITY, city).commit();
    }

    /**
     * True when the city differs from the stored one (none stored counts as "").
     */
    public boolean isCityChanged(String city) {
        return !readCity("").equals(city == null ? "" : city);
    }

    /**
     * Opens the link in the browser; a banner without a link (the built-in ones) opens nothing.
     */
    public void openExplorer(String url) {
        if (url != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Opens the repair pre-order website in the browser.
     */
    public void openRMA(String url) {
        openExplorer(url);
    }

    public void dial(String number) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public void openApps(String packageName) {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null || !startActivity(intent)) {
            Toast.makeText(mContext, mContext.getString(R.string.as_open_app_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + intent, e);
            return false;
        }
    }

    /**
     * Shows the site's star rating (0 to 5) in the frame: grey stars with the gold ones clipped to
     * the rating. An empty or unreadable rating shows no gold star.
     */
    public void setRateView(FrameLayout layout, String rate) {
        if (layout == null) {
            return;
        }
        float stars = 0;
        try {
            stars = Float.parseFloat(rate.trim());
        } catch (Exception e) {
            stars = 0;
        }
        stars = Math.max(0, Math.min(5, stars));
        layout.removeAllViews();
        View rateView = LayoutInflater.from(mContext).inflate(R.layout.as_rate_star, layout, false);
        ImageView star = (ImageView) rateView.findViewById(R.id.as_rate_star);
        star.setImageLevel((int) (stars * 10000 / 5));
        layout.addView(rateView);
    }

    public boolean isSupportOrder(ServiceSiteInfo site) {
        return site != null && ASConstant.AS_PREORDER_CHAR_Y.equalsIgnoreCase(site.getReciveServiceAble());
    }

    /**
     * A site is shown when it is enabled and not marked out of operation.
     */
    public boolean isEffectiveSite(ServiceSiteInfo site) {
        return site != null && ASConstant.AS_PREORDER_CHAR_Y.equalsIgnoreCase(site.getEnabled())
                && !ASConstant.AS_PREORDER_CHAR_N.equalsIgnoreCase(site.getIsOperation());
    }

    public static Drawable readDrawable(Context context, int resId) {
        if (resId == -1) {
            return null;
        }
        return context.getResources().getDrawable(resId);
    }

    public static void addUnderlineForTextView(Context context, TextView textView) {
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Gives the grid (inside a scroll view) the height of all its rows of
     * ASConstant.AS_CITYS_COL cells.
     */
    public static void setListViewHeightBasedOnChildren(GridView gridView) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        int rows = (adapter.getCount() + ASConstant.AS_CITYS_COL - 1) / ASConstant.AS_CITYS_COL;
        int height = 0;
        if (rows > 0) {
            View item = adapter.getView(0, null, gridView);
            item.measure(0, 0);
            height = rows * item.getMeasuredHeight() + (rows - 1) * gridView.getVerticalSpacing();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = height + gridView.getPaddingTop() + gridView.getPaddingBottom();
        gridView.setLayoutParams(params);
    }

    /**
     * Gives the list (inside a scroll view) the height of its shown rows plus deltaRows rows: the
     * children of a group about to expand (positive) or collapse (negative).
     */
    public static void setListViewHeightBasedOnChildren(ExpandableListView listView, int deltaRows) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int height = 0;
        int rowHeight = 0;
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            rowHeight = item.getMeasuredHeight();
            height += rowHeight;
        }
        int rows = count + deltaRows;
        height += deltaRows * rowHeight + Math.max(0, rows - 1) * listView.getDividerHeight();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = Math.max(0, height);
        listView.setLayoutParams(params);
    }

    /**
     * Nearest first; sites of unknown distance (Double.MAX_VALUE) go last.
     */
    public static void sortSites(ArrayList<ServiceSiteInfo> sites) {
        if (sites == null) {
            return;
        }
        Collections.sort(sites, new Comparator<ServiceSiteInfo>() {
            @Override
            public int compare(ServiceSiteInfo a, ServiceSiteInfo b) {
                return Double.compare(a.getDistance(), b.getDistance());
            }
        });
    }

    /**
     * A site without coordinates (-1) gets a toast instead of the map.
     */
    public static void openMapView(Context context, double longitude, double latitude, String province,
            String city, String addr) {
        if (longitude == -1 || latitude == -1) {
            Toast.makeText(context, context.getString(R.string.as_no_map_info), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            MapUtil.openMap(context, new LocationInfo(longitude, latitude, province, city, addr));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no map", e);
        }
    }
}
