/*
 * Lists provinces and their cities from a local database as an expandable list and saves the city
 * the user picks. loadData fills the inherited group and child collections, one group per run of
 * same-province rows, optionally filtered by a search term, and then refreshes the adapter.
 * Picking a city stores it with its province and sets result code 1 only when it differs from the
 * stored city; the calling screen treats that code as its signal to reload. While no search text
 * is entered, group clicks resize the list and scroll so that an expanded group stays in view.
 */
package com.talletia.handservice.develop.ui.aftersale;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.talletia.handservice.develop.ui.aftersale.base.BaseReginChooseActivity;
import com.talletia.handservice.develop.ui.aftersale.function.DataBaseHelper;
import com.talletia.handservice.develop.ui.aftersale.function.MiscHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegionChooseActivity extends BaseReginChooseActivity {

    private static final String TAG = "RegionChooseActivity";

    /** {@inheritDoc} */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The child map's "NAME" key is the one loadData fills with the city string.
        String city = (String) ((Map) adapter.getChild(groupPosition, childPosition)).get("NAME");
        String province = DataBaseHelper.getProvince(getApplicationContext(), city);

        MiscHelper dataHelper = new MiscHelper(this);
        // Picking the stored city again writes nothing and sets no result, so the caller keeps its
        // current data.
        if (dataHelper.isCityChanged(city)) {
            dataHelper.writeProvinceCity(province, city);
            setResult(1);
        }
        Log.e("city", "onChildClick city: " + city + " province: " + province);
        anmiHelper.hideSoftInputMethod();
        finish();
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        // Height changes happen only while the search field is empty; with a search active the
        // list keeps its current size.
        if (searchCity != null && searchCity.getText().toString().equals("") == true) {
            if (listView.isGroupExpanded(groupPosition)) {
                // Collapsing passes the negative child count so the height shrinks by the rows
                // being hidden; expanding passes the positive count.
                MiscHelper.setListViewHeightBasedOnChildren(listView, -adapter.getChildrenCount(groupPosition));
            } else {
                MiscHelper.setListViewHeightBasedOnChildren(listView, adapter.getChildrenCount(groupPosition));
                // The scroll is posted so it runs after this click has been handled. It targets
                // the clicked group's y position plus the height of cityGridLayout.
                scrollView.post(new ScrollViewRunable(view));
            }
        }
        // Returning false lets ExpandableListView perform its own expand or collapse.
        return false;
    }

    class ScrollViewRunable implements Runnable {
        View view;
        int factor = 1;

        public ScrollViewRunable(View v) {
            view = v;
        }

        public ScrollViewRunable(View v, int f) {
            view = v;
            factor = f;
        }

        @Override
        public void run() {
            if (view != null) {
                scrollView.smoothScrollTo(0, (int) (view.getY() + cityGridLayout.getHeight()) * factor);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed here and routed to the inherited onBackKeyDown instead of the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackKeyDown();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void loadData(String search) {
        mGroupData.clear();
        mChildData.clear();

        SQLiteDatabase db = null;
        Cursor c = null;
        String condition = null;
        String[] conditionArgs = null;
        // An empty search string is treated like null, so no WHERE clause is built and every row
        // is returned.
        search = TextUtils.isEmpty(search)? null: search;
        if(search != null) {
            // Both columns are matched with the same pattern; for example, search "an" gives
            // "%an%" for province and for city.
            condition = "province LIKE ? or city LIKE ?";
            conditionArgs = new String[] {"%" + search + "%", "%" + search + "%"};
        }

        try {
            db = DataBaseHelper.getDb(getApplicationContext());
            if (db == null) {
                // no database: leave without refreshing the list
                return;
            }
            // The distinct query drops duplicate province-city pairs. There is no ORDER BY, so
            // rows arrive in whatever order the query returns them.
            c = db.query(true, "site_province_city", new String[] {"province", "city"}, condition, conditionArgs, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                List<Map<String, String>> children = null;
                String lastProvince = "";
                do {
                    // A new group starts whenever the province differs from the previous row's, so
                    // a province spread over non-adjacent rows yields more than one group.
                    if (children == null || !lastProvince.equals(c.getString(0))) {
                        lastProvince = c.getString(0);
                        children = addGroup(lastProvince);
                    }
                    String city = c.getString(1);
                    Map<String, String> curChildMap = new HashMap<String, String>();
                    curChildMap.put("NAME", city);
                    children.add(curChildMap);
                    // String.contains is case-sensitive. Only groups holding a city whose name
                    // contains the term are expanded, not groups that matched by province alone.
                    if (search != null && city != null && city.contains(search)) {
                        // The expanded group is the last entry of mGroupData, which the loop
                        // treats as the current province's group.
                        listView.expandGroup(mGroupData.size() - 1);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "load zte service centers failed", e);
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        adapter.notifyDataSetChanged();
    }    
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
    
}
