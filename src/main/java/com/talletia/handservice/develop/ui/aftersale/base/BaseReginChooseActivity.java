/*
 * Base screen for picking a city from a province-grouped expandable list, with a hot-city grid and
 * a search box above it. Subclasses fill mGroupData and mChildData in loadData, which can use
 * addGroup, and handle group and child clicks; the adapter reads these same list objects. onCreate
 * must build listView before loadData(null) runs, because addGroup collapses groups on it. Each
 * edit in the search box calls loadData with the text and shows the hot-city grid only while the
 * text is empty. The back icon and back key reset the animated search header, scroll to the top
 * and remeasure the list height.
 */
package com.talletia.handservice.develop.ui.aftersale.base;

import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.aftersale.function.AnmiHelper;
import com.talletia.handservice.develop.ui.aftersale.function.CityGridHelper;
import com.talletia.handservice.develop.ui.aftersale.function.MiscHelper;
import com.talletia.handservice.develop.ui.main.SuperActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 售后服务定位
 */
public abstract class BaseReginChooseActivity extends SuperActivity implements ExpandableListView.OnChildClickListener
        , View.OnClickListener, ExpandableListView.OnGroupClickListener {

    /**
     * Key under which both group and child maps store their display name; ReignChooseAdapter reads
     * names with it too.
     */
    public static final String NAME = "NAME";
    private TextView title;
    private CityGridHelper cityGridHelper;
    protected LinearLayout cityGridLayout;
    private ImageView searchCityButton;
    private ImageView clear_button;
    private LinearLayout eidtlayout;

    // define some global data
    protected final List<Map<String, String>> mGroupData = new ArrayList<>();
    /**
     * Index i holds the children of group i in mGroupData; addGroup appends to both lists together
     * so they stay the same length.
     */
    protected final List<List<Map<String, String>>> mChildData = new ArrayList<>();

    //  declare some global view objects
    protected ExpandableListView listView;
    protected ScrollView scrollView;
    protected RelativeLayout as_search_lyt;
    protected EditText searchCity;
    protected ReignChooseAdapter adapter;
    protected AnmiHelper anmiHelper;

    /**
     * Called with null from onCreate and with the search box text after every edit, including an
     * empty string when the box is cleared.
     */
    abstract protected void loadData(String searchWord);

    abstract public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id);

    abstract public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.as_region_list);
        scrollView = (ScrollView) findViewById(R.id.as_scrollview);
        listView = (ExpandableListView) findViewById(R.id.list);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        listView.setDividerHeight(1);
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // initialize and load List Data
        adapter = new ReignChooseAdapter(BaseReginChooseActivity.this, mGroupData, mChildData);
        listView.setAdapter(adapter);

        //initialize title and it's listener
        title = (TextView) findViewById(R.id.as_title);
        title.setText(getString(R.string.as_choose_city));
        title.setOnClickListener(this);
        // add back button
        ((TextView) findViewById(R.id.as_back_icon)).setOnClickListener(this);

        // Runs after listView and the adapter exist, since addGroup uses listView; searchCity has
        // not been looked up yet at this point, so it is still null.
        loadData(null);
        /**
         * inflate the hot city grid view
         */
        cityGridLayout = (LinearLayout) findViewById(R.id.as_hot_city_layout);
        cityGridHelper = new CityGridHelper(this, cityGridLayout);
        GridView gridView = cityGridHelper.inflateCityGrid();

        /**
         * get the search edit and it checks the search button
         */
        eidtlayout = (LinearLayout) findViewById(R.id.as_search_edit_layout);
        eidtlayout.setVisibility(View.VISIBLE);
        searchCityButton = (ImageView) findViewById(R.id.search_button);
        searchCityButton.setOnClickListener(this);

        clear_button = (ImageView) findViewById(R.id.clear_button);
        clear_button.setOnClickListener(this);
        searchCity = (EditText) findViewById(R.id.as_search_edittext);

        // From here on every edit reloads the data through mTextWatcher.
        searchCity.addTextChangedListener(mTextWatcher);
        //the anmiation layout
        as_search_lyt = (RelativeLayout) findViewById(R.id.as_search_lyt);
        // init anmi layout
        anmiHelper = new AnmiHelper(this, as_search_lyt, searchCity, title,
                searchCityButton, eidtlayout);

        //the on search action listener
        searchCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done action or an Enter key closes the keyboard and consumes the event;
                // anything else returns false so default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    anmiHelper.hideSoftInputMethod();
                    return true;
                }
                return false;
            }
        });

        // to set the two lists height based on it's children
        MiscHelper.setListViewHeightBasedOnChildren(gridView);
        MiscHelper.setListViewHeightBasedOnChildren(listView, 0);
        // The same call the search button makes, issued once at the end of setup.
        anmiHelper.onSearchButtonClicked();
    }


    /**
     * hide the hot cities title and grid
     */
    public void setHotCityVisible() {
        TextView mHotCityTitle = (TextView) findViewById(R.id.as_hot_city_title);
        GridView mHotCitiesGrid = (GridView) findViewById(R.id.as_citys_grid);
        if (null != mHotCityTitle) {
            mHotCityTitle.setVisibility(View.GONE);
        }
        if (null != mHotCitiesGrid) {
            mHotCitiesGrid.setVisibility(View.GONE);
        }
    }

    public void setCityGridVisible(boolean visible) {
        // Does nothing until onCreate has assigned cityGridLayout.
        if (null != cityGridLayout) {
            if (visible) {
                cityGridLayout.setVisibility(View.VISIBLE);
            } else {
                cityGridLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * TextWatcher callback
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String searchWord = editable.toString();
            // The grid shows only for empty text: typing "a" hides it and calls loadData("a");
            // deleting back to nothing shows it again and calls loadData with an empty string.
            setCityGridVisible("".equalsIgnoreCase(searchWord));
            loadData(searchWord);
            if (searchWord.isEmpty()) {
                clear_button.setVisibility(View.GONE);
            } else {
                clear_button.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.as_back_icon:
                anmiHelper.onBackTitleClicked();
                // Scrolling up and remeasuring the list are the same steps onBackKeyDown takes
                // after its header reset.
                scrollToTop();
                MiscHelper.setListViewHeightBasedOnChildren(listView, 0);
                break;
            case R.id.search_button:
                anmiHelper.onSearchButtonClicked();
                break;
            case R.id.clear_button:
                // Clearing the text fires mTextWatcher, which reloads the data, shows the grid and
                // hides this button.
                searchCity.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Appends a group with the given name and an empty child list at the same index, then returns
     * that child list for the caller to fill; the adapter reads it directly. Needs listView to be
     * set, so it only works once onCreate has reached setContentView and the lookups.
     */
    protected List<Map<String, String>> addGroup(String name) {
        // Create group data
        final Map<String, String> curGroupMap = new HashMap<>();
        mGroupData.add(curGroupMap);
        curGroupMap.put(NAME, name);
        List<Map<String, String>> children = new ArrayList<Map<String, String>>();
        mChildData.add(children);
        // size - 1 is the index of the group just added; for the third group that is 2.
        listView.collapseGroup(mGroupData.size() - 1);
        return children;
    }

    public void onBackKeyDown() {
        anmiHelper.onBackKeyDown();
        scrollToTop();
        MiscHelper.setListViewHeightBasedOnChildren(listView, 0);
    }

    public void scrollToTop() {
        if (scrollView != null) {
            // Posting queues the scroll to run after work already queued on the UI thread, such as
            // layout requested by the height change just before.
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.fullScroll(View.FOCUS_UP);
                }
            });
        }
    }
}
