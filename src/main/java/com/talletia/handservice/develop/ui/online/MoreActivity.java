/*
 * Hosts two embedded child activities (OnlineFaqListActivity and TypeListAct) as the pages of a
 * ViewPager, with a cursor under the two tab labels and a search bar that can slide in over the
 * title. A search starts from an explicit click, which calls doSearch. doSearch launches
 * SearchViaNetwork with mHandler. The handler takes the result list from the message, hides the
 * tab content and shows the results in pages of pageSize items. currentBackStatus is shared by the
 * back button, the title and the hardware back key, and decides whether a press finishes the
 * activity, collapses the search bar or hides the keyboard. resetSearchParams runs before each
 * search so the paging counters start over.
 */
package com.talletia.handservice.develop.ui.online;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.AutoHeightListView;
import com.talletia.handservice.develop.ui.main.GetScreenInfo;
import com.talletia.handservice.develop.ui.main.SuperActivity;
import com.talletia.handservice.develop.ui.main.SelfPagerAdapter;
import com.talletia.handservice.develop.ui.online.bean.FAQBean;
import com.talletia.handservice.develop.ui.online.bean.SearchKeyBean;
import com.talletia.handservice.develop.ui.online.common.ComContext;
import com.talletia.handservice.develop.ui.online.common.LogUtils;
import com.talletia.handservice.develop.ui.online.dao.FAQDao;
import com.talletia.handservice.develop.ui.online.dao.SearchKeyDao;
import com.talletia.handservice.develop.ui.online.task.FAQUpdateTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that combines the tabbed FAQ pages with keyword search over FAQs; it also handles
 * clicks for its own views.
 */
public class MoreActivity extends SuperActivity implements View.OnClickListener {

    /**
     * Message codes read in mHandler.handleMessage; SEARCH_OK is also posted by SearchDataThread.
     */
    public static final int SEARCH_OK = 8;
    public static final int SEARCH_FAILURE = 300;
    public static final int SEARCH_NORESULT = 301;
    public static final int SEARCH_SUCCESS = 302;
    /**
     * Complete result list of the last search. Code replaces this reference rather than editing
     * it, and refreshListView copies a prefix of it into the adapter.
     */
    List<FAQBean> searchFAQList = new ArrayList<FAQBean>();
    /**
     * Number of results from the last search; refreshListView uses it as the upper bound.
     */
    private int totalSize = 0;
    /**
     * How many results the adapter currently shows; grows by pageSize on each refreshListView
     * call.
     */
    private int currentShowSize = 0;
    /**
     * Items added per page. mHandler may lower it to totalSize, and resetSearchParams sets it back
     * to 5.
     */
    private int pageSize = 5;

    LinearLayout loading_data_progress_layout;
    LinearLayout network_failure_layout;
    ImageView loadingRound1;
    ImageView loadingRound2;

    EditText searchInput;
    InputMethodManager inputManager;
    LinearLayout editLayout;
    TextView online_searchcancelview;
    LinearLayout searchInputLayout;
    private TextView cursorOneButton;
    private TextView categoryButton;
    private LocalActivityManager localManager = null;

    private Context context;
    private ImageView cursor;

    private ViewPager viewPager;
    private int cursorWidth;
    private int currIndex;
    TextView moreTitle;
    ImageView searchButton;

    /**
     * Back-press states. A press in FINISH_ACTIVITY closes the screen. PACK_UP_SEARCHINPUTLAYOUT
     * collapses the search bar. PACK_UP_INPUTMETHOD is entered when the search bar opens with the
     * keyboard up.
     */
    int CURRENT_BACK_STATUS_FINISH_ACTIVITY = 0;
    int CURRENT_BACK_STATUS_PACK_UP_SEARCHINPUTLAYOUT = 1;
    int CURRENT_BACK_STATUS_PACK_UP_INPUTMETHOD = 2;
    int currentBackStatus = CURRENT_BACK_STATUS_FINISH_ACTIVITY;
    /**
     * Duration in milliseconds shared by every search-bar and title animation, so their paired
     * animations end together.
     */
    int searchLayoutAnimationTime = 600;
    public FAQDao faqDao;
    private LinearLayout backButtonLayout;
    ScrollView search_result_scrollview;
    AutoHeightListView searchResultListView;
    TitleAdapter searchAdapter;
    private TextView search_result_nextpage;
    private TextView specialText;


    /**
     * Broadcast action and extra key sent by sendPageBroad when the pager moves to its second
     * page.
     */
    public static final int PAGE_ONE = 1;
    public static final int PAGE_TWO = 2;
    public static final String START_PAGE = "startpage";
    public static final String PAGE_KEY = "page";

    RelativeLayout tabContentLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of the next line.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_tab_activity);

        // All view lookup and wiring happens in init, which needs the content view set above.
        init(savedInstanceState);
    }

    /**
     * Order matters here. localManager must exist and receive dispatchCreate before InitViewPager
     * starts the embedded activities. context is assigned before initCursor and InitViewPager,
     * which both read it. initCursor runs before InitViewPager so the page listener picks up the
     * computed cursorWidth.
     */
    private void init(Bundle savedInstanceState) {

        // With singleMode true, LocalActivityManager keeps at most one embedded activity resumed
        // at a time.
        localManager = new LocalActivityManager(this, true);
        localManager.dispatchCreate(savedInstanceState);
        context = MoreActivity.this;

        initTitle();
        initCursor();
        InitViewPager();

        tabContentLayout = (RelativeLayout)findViewById(R.id.tab_content_layout);


        search_result_scrollview = (ScrollView)findViewById(R.id.search_result_scrollview);
        searchResultListView = (AutoHeightListView)findViewById(R.id.search_result_listview);
        searchAdapter = new TitleAdapter(this, searchFAQList, true, true);
        searchResultListView.setAdapter(searchAdapter);
        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                FAQBean faqBean = (FAQBean) parent.getItemAtPosition(position);
                // Placeholder beans are skipped. Real items record a hit and a click under their
                // id, then open FAQDetailActivity with the id and title as extras.
                if (!faqBean.isNullFaqBean()) {
                    ComContext.addHit("faqHitArray", String.valueOf(faqBean.getFaq_id()));
                    ComContext.addClickFaqRecord(String.valueOf(faqBean.getFaq_id()));
                    Intent intent = new Intent();
                    intent.putExtra("faqid", faqBean.getFaq_id());
                    intent.putExtra("faqTitle", faqBean.getFaq_title());
                    intent.setClass(MoreActivity.this,
                            FAQDetailActivity.class);
                    startActivity(intent);
                }
            }
        });

        searchInput = (EditText) this.findViewById(R.id.online_editview);
        // The watcher restores the tab view when the field is emptied; onKey consumes enter.
        searchInput.addTextChangedListener(mTextWatcher);
        searchInput.setOnKeyListener(onKey);
        searchButton = (ImageView) this.findViewById(R.id.search_button);
        searchButton.setImageDrawable(this.getResources().getDrawable(R.drawable.search_hint_pic));
        searchButton.setOnClickListener(this);


        searchInputLayout = (LinearLayout) this.findViewById(R.id.input_edit_layout);
        moreTitle = (TextView) findViewById(R.id.title_text);
        moreTitle.setOnClickListener(this);
        inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        faqDao = new FAQDao(this);
        editLayout = (LinearLayout) findViewById(R.id.more_search_layout);

        online_searchcancelview = (TextView) findViewById(R.id.online_searchcancelview);
        online_searchcancelview.setOnClickListener(this);


        loading_data_progress_layout = (LinearLayout) this.findViewById(R.id.loading_data_progress_layout);
        network_failure_layout = (LinearLayout) this.findViewById(R.id.network_failure_layout);
        // Tapping the failure layout calls reTry, which hides it and searches again.
        network_failure_layout.setOnClickListener(this);
        loadingRound1 = (ImageView) this.findViewById(R.id.loading_round_1);
        loadingRound2 = (ImageView) this.findViewById(R.id.loading_round_2);

        search_result_nextpage = (TextView)findViewById(R.id.search_result_nextpage);
        search_result_nextpage.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Expands the key with getKeys, queries FAQDao with every resulting key, and stores the result
     * in searchFAQList, or a new empty list when nothing matches. clear() empties the old list
     * object first, so anything still holding that object sees it empty.
     */
    private void getSearchData(String key) {
        String[] keys = this.getKeys(key);
        // faqDao is created in init; this recreates it if it is ever null.
        if (null == faqDao) {
            faqDao = new FAQDao(this);
        }
        List<FAQBean> list = faqDao.getFaqInfoByKey(keys);
        if (list != null && list.size() > 0) {
            searchFAQList.clear();
            searchFAQList = list;
        } else {
            searchFAQList.clear();
            searchFAQList = new ArrayList<FAQBean>();
        }
    }

    /**
     * Builds the query keys with the raw input first, followed by the related keys from
     * SearchKeyDao. For input "wifi": a null list gives ["wifi"], and an empty list also gives
     * ["wifi"] because the loop does not run. A list [a, b] gives ["wifi", a, b]. A list holding
     * only "WiFi" gives ["wifi"], because a single related key equal to the input, ignoring case,
     * would only repeat it.
     */
    private String[] getKeys(String input) {
        String[] keys;
        SearchKeyDao sdao = new SearchKeyDao(this);
        List<SearchKeyBean> keyList = sdao.getFaqSearchKey(input);
        int keycount = (keyList == null) ? 1 : keyList.size() + 1;
        keys = new String[keycount];
        keys[0] = input;
        if (keyList != null) {
            if (keycount == 2 && input.equalsIgnoreCase(keyList.get(0).getKey())) {
                keys = new String[]{input};
            } else {
                for (int i = 0; i < keycount - 1; i++) {
                    keys[i + 1] = keyList.get(i).getKey();
                }
            }
        }
        return keys;
    }

    /**
     * Starts FAQUpdateTask on its own thread, passing mHandler so the task can report back.
     */
    private void requestData() {
        LogUtils.debug("start a thread to update all faq data", "MoreActivity");
        FAQUpdateTask task = new FAQUpdateTask(this, mHandler);
        task.start();
    }

    /**
     * Runs getSearchData off the UI thread, then posts SEARCH_OK to the given handler.
     */
    class SearchDataThread extends Thread {
        String key;
        Handler handler;

        public SearchDataThread(String key, Handler handler) {
            this.key = key;
            this.handler = handler;
        }

        @Override
        public void run() {
            getSearchData(key);
            handler.sendEmptyMessage(SEARCH_OK);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * main thread and may touch views.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH_OK:
                // SEARCH_OK and SEARCH_NORESULT share one branch; both are read as carrying the
                // result list in msg.obj.
                case SEARCH_NORESULT: {
                    searchFAQList = (ArrayList<FAQBean>) msg.obj;
                    totalSize = searchFAQList.size();
                    // Caps the page at the result count. With pageSize 5, 3 results make pageSize
                    // 3 and 12 results leave it at 5.
                    pageSize = totalSize > pageSize ? pageSize : totalSize;
                    // doSearch has reset currentShowSize to 0, so this call shows the first page.
                    refreshListView();
                    tabContentLayout.setVisibility(View.GONE);
                    search_result_scrollview.setVisibility(View.VISIBLE);
                    showLoadingPage(false);
                }
                break;
                // Failure hides the tabs and the spinner and shows the network failure layout.
                case SEARCH_FAILURE: {
                    tabContentLayout.setVisibility(View.GONE);
                    showLoadingPage(false);
                    showNetworkerrorPage(true);
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The embedded pager activities are destroyed as finishing before this activity's own
        // teardown.
        localManager.dispatchDestroy(true);
        hiddenSoftInputMethod();
        super.onDestroy();
    }

    /**
     * Wires the back layout and the two tab labels, which select pager pages 0 and 1; the third
     * label is hidden.
     */
    private void initTitle() {
        backButtonLayout = (LinearLayout) this.findViewById(R.id.back_image_layout);
        backButtonLayout.setOnClickListener(this);
        cursorOneButton = (TextView) this.findViewById(R.id.textview_one);
        categoryButton = (TextView) this.findViewById(R.id.textview_two);
        cursorOneButton.setText(getString(R.string.online_allfaq_button));
        categoryButton.setText(getString(R.string.online_category_button));
        cursorOneButton.setOnClickListener(new TextOnClickListener(0));
        categoryButton.setOnClickListener(new TextOnClickListener(1));
        specialText = (TextView) this.findViewById(R.id.textview_three);
        specialText.setVisibility(View.GONE);
    }

    /**
     * back_image_layout and title_text share one three-state rule. Press one in FINISH_ACTIVITY
     * hides the keyboard and finishes. PACK_UP_SEARCHINPUTLAYOUT collapses the search bar and
     * returns to FINISH_ACTIVITY. PACK_UP_INPUTMETHOD only hides the keyboard and moves to
     * PACK_UP_SEARCHINPUTLAYOUT. Closing an open search this way therefore takes two presses.
     */
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.back_image_layout: {
                if (currentBackStatus == CURRENT_BACK_STATUS_FINISH_ACTIVITY) {
                    hiddenSoftInputMethod();
                    finish();
                } else if (currentBackStatus == CURRENT_BACK_STATUS_PACK_UP_SEARCHINPUTLAYOUT) {
                    packUpSearchViewAnimation(editLayout);
                    currentBackStatus = CURRENT_BACK_STATUS_FINISH_ACTIVITY;
                } else if (currentBackStatus == CURRENT_BACK_STATUS_PACK_UP_INPUTMETHOD) {
                    hiddenSoftInputMethod();
                    currentBackStatus = CURRENT_BACK_STATUS_PACK_UP_SEARCHINPUTLAYOUT;
                }

            }
            break;
        // Swaps the search icon for the input layout, animates it in, focuses the field, raises
        // the keyboard, and records PACK_UP_INPUTMETHOD.
        case R.id.search_button: {
            searchButton.setVisibility(View.GONE);
            searchInputLayout.setVisibility(View.VISIBLE);
            startSearchViewAnimation(editLayout);
            searchInput.requestFocus();
            showSoftInputMethod(searchInput);
            currentBackStatus = CURRENT_BACK_STATUS_PACK_UP_INPUTMETHOD;
        }
        break;
        case R.id.title_text: {
            if (currentBackStatus == CURRENT_BACK_STATUS_FINISH_ACTIVITY) {
                hiddenSoftInputMethod();
                finish();
            } else if (currentBackStatus == CURRENT_BACK_STATUS_PACK_UP_SEARCHINPUTLAYOUT) {
                packUpSearchViewAnimation(editLayout);
                currentBackStatus = CURRENT_BACK_STATUS_FINISH_ACTIVITY;
            } else if (currentBackStatus == CURRENT_BACK_STATUS_PACK_UP_INPUTMETHOD) {
                hiddenSoftInputMethod();
                currentBackStatus = CURRENT_BACK_STATUS_PACK_UP_SEARCHINPUTLAYOUT;
            }
        }
        break;
        // Clicking online_searchcancelview runs doSearch with the field's current text.
        case R.id.online_searchcancelview: {
            doSearch();
        }
        break;

        // Each click on the next-page link appends another pageSize results.
        case R.id.search_result_nextpage:{
            refreshListView();
        }
        break;

        case R.id.network_failure_layout:{
            reTry();
        } break;
        default:
            break;
        }

    }


    /**
     * Works out how many results to show and gives the adapter a new list holding the first toSize
     * items, so each call shows all earlier pages plus one more. Example with totalSize 12 and
     * pageSize 5: calls give 5, then 10, then 15 capped to 12, and the third call hides the
     * next-page link. searchFAQList must hold at least totalSize items.
     */
    private void refreshListView(){
        int toSize = currentShowSize + pageSize;
        toSize = (totalSize > toSize ? toSize : totalSize);
        // Once every result is shown, there is no further page to offer.
        if(toSize >= totalSize){
            search_result_nextpage.setVisibility(View.GONE);
        }else{
            search_result_nextpage.setVisibility(View.VISIBLE);
        }
        ArrayList<FAQBean> showList = new ArrayList<FAQBean>();
        for(int i=0;i<toSize;i++){
            showList.add(searchFAQList.get(i));
        }
        searchAdapter.setSearchList(showList);
        currentShowSize = toSize;
    }

    /**
     * Clears the failure layout before running the same search again.
     */
    private void reTry(){
        showNetworkerrorPage(false);
        doSearch();
    }
    /**
     * Resets the paging counters and hides the keyboard. Empty input clears the results and shows
     * the tabs. Otherwise, if SearchViaNetwork.isSearch is false, it shows the spinner and starts
     * SearchViaNetwork with mHandler. While isSearch is true, the only effects are the reset and
     * the hidden keyboard.
     */
    private void doSearch(){
        resetSearchParams();
        hiddenSoftInputMethod();
        String key = searchInput.getText().toString();
        if(null == key || key.equalsIgnoreCase("")){
            searchFAQList = new ArrayList<FAQBean>();
            searchAdapter.setSearchList(searchFAQList);
            search_result_scrollview.setVisibility(View.GONE);
            tabContentLayout.setVisibility(View.VISIBLE);
        }else{
            if (SearchViaNetwork.isSearch == false) {
                showNetworkerrorPage(false);
                showLoadingPage(true);
                SearchViaNetwork search = new SearchViaNetwork(key,mHandler,MoreActivity.this);

                search.start();



            }

        }
    }

    /**
     * Sizes the cursor to half the screen width, one slot per tab; a 1080 px wide screen gives 540
     * px, which MyOnPageChangeListener uses as its slide distance.
     */
    private void initCursor() {
        cursor = (ImageView) findViewById(R.id.main_tab_cursor);
        int screenWidth = new GetScreenInfo().getWidth(context);
        LinearLayout.LayoutParams cursorParams = null;
        cursorWidth = screenWidth / 2;
        cursorParams = new LinearLayout.LayoutParams(cursorWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cursor.setLayoutParams(cursorParams);
    }

    /**
     * Each page is the decor view of an embedded activity started through localManager: "hot" for
     * OnlineFaqListActivity, "category" for TypeListAct. The views are added to viewList in pager
     * order 0 and 1.
     */
    private void InitViewPager() {
        viewPager = (ViewPager) findViewById(R.id.main_tab_vPager);
        List<View> viewList = new ArrayList<View>();
        android.support.v4.view.PagerAdapter mpAdapter = new SelfPagerAdapter(
                viewList);

        Intent intent = new Intent(context, OnlineFaqListActivity.class);
        View hotFaqView = getView("hot", intent);
        viewList.add(hotFaqView);

        Intent intent2 = new Intent(context, TypeListAct.class);
        View categoryView = getView("category", intent2);
        viewList.add(categoryView);


        viewPager.setAdapter(mpAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        titleSelected(0);
    }

    /**
     * Starts or fetches the embedded activity under the given id and returns its window's decor
     * view, so the pager can hold it like an ordinary view.
     */
    private View getView(String Id, Intent intent) {
        return localManager.startActivity(Id, intent).getDecorView();
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Copied once when the listener is built in InitViewPager; that happens after initCursor,
         * so it holds the real tab width rather than 0.
         */
        int one = cursorWidth;

        /**
         * Slides the cursor one tab width between the two positions, animating only when the page
         * changes from the other index. With width 540, moving from 0 to 1 translates 0→540, and
         * that move also broadcasts PAGE_ONE. currIndex is updated only when an animation is made.
         */
        public void onPageSelected(int index) {
            Animation mAnimation = null;
            switch (index) {
                case 0:
                    if (currIndex == 1) {
                        mAnimation = new TranslateAnimation(one, 0, 0, 0);
                    }

                    break;
                case 1:
                    if (currIndex == 0) {
                        mAnimation = new TranslateAnimation(0, one, 0, 0);
                        sendPageBroad(PAGE_ONE);
                    }
                    break;

                default:
                    break;
            }
            if (mAnimation != null) {
                currIndex = index;
                // View animations do not move the view itself, so fillAfter is what keeps the
                // cursor under the selected tab.
                mAnimation.setFillAfter(true);
                mAnimation.setDuration(300);
                cursor.startAnimation(mAnimation);
                viewPager.setCurrentItem(index);
                titleSelected(currIndex);
            }
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Selecting a page through the pager fires onPageSelected, which moves the cursor, so label
     * clicks and swipes share one path.
     */
    class TextOnClickListener implements View.OnClickListener {
        int page = 0;

        public TextOnClickListener(int page) {
            this.page = page;
        }

        public void onClick(View v) {
            viewPager.setCurrentItem(page);
        }

    }

    private void titleSelected(int titleid) {

    }


    /**
     * Broadcasts the START_PAGE action with the page number under PAGE_KEY.
     */
    private void sendPageBroad(int page) {
        Intent intent = new Intent(START_PAGE);
        intent.putExtra(PAGE_KEY, page);
        sendBroadcast(intent);
    }

    /**
     * Hides the keyboard through the focused view's window token. It does nothing when there is no
     * manager or no focused view, and it swallows any exception.
     */
    private void hiddenSoftInputMethod() {
        try {
            if (inputManager != null) {
                View view = getCurrentFocus();
                if (view != null) {
                    inputManager.hideSoftInputFromWindow(
                            view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
        }

    }

    private void showSoftInputMethod(EditText et) {
        try {
            if (inputManager != null) {
                // 1 is the value of InputMethodManager.SHOW_IMPLICIT.
                inputManager.showSoftInput(et, 1);
            }
        } catch (Exception e) {
        }
    }



    /**
     * Slides the search layout in from one own-width to the right while fading it from 0.1 to 0.8.
     * fillAfter on both the parts and the set keeps the end state once the animation stops.
     */
    public AnimationSet searchEditAnimation() {
        final AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation ani1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        ani1.setDuration(searchLayoutAnimationTime);
        ani1.setFillAfter(true);
        ani1.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(ani1);

        AlphaAnimation ani2 = new AlphaAnimation((float) 0.1, (float) 0.8);
        ani2.setDuration(searchLayoutAnimationTime);
        ani2.setFillAfter(true);
        ani2.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(ani2);

        animationSet.setFillAfter(true);

        return animationSet;

    }

    /**
     * Shrinks the title toward its left edge (pivot x 0, y at the middle) while fading it out.
     * fillAfter leaves it invisible, though it still takes its layout space.
     */
    public AnimationSet titleViewAnimation() {
        final AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation ani3 = new ScaleAnimation((float) 1.0, (float) 0.0, (float) 1.0,
                (float) 0.0, Animation.RELATIVE_TO_SELF, (float) 0.0, Animation.RELATIVE_TO_SELF,
                (float) 0.5);
        ani3.setDuration(searchLayoutAnimationTime);
        ani3.setFillAfter(true);
        ani3.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(ani3);

        AlphaAnimation ani4 = new AlphaAnimation((float) 1, (float) 0.0);
        ani4.setDuration(searchLayoutAnimationTime);
        ani4.setFillAfter(true);
        ani4.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(ani4);

        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        return animationSet;
    }

    /**
     * The translation runs from 0 to 0, so the search layout only fades from 0.8 to 0. When it
     * ends, the listener hides the input layout and shows the search icon again.
     */
    public AnimationSet packUpsearchEditAnimation() {
        final AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation ani1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        ani1.setDuration(searchLayoutAnimationTime);
        ani1.setFillAfter(true);
        ani1.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(ani1);

        AlphaAnimation ani2 = new AlphaAnimation((float) 0.8, (float) 0.0);
        ani2.setDuration(searchLayoutAnimationTime);
        ani2.setFillAfter(true);
        ani2.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(ani2);

        animationSet.setFillAfter(true);

        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                searchInputLayout.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);

                // A 1 ms animation with fillAfter leaves editLayout displaced one full width to
                // the right, the same place searchEditAnimation starts from.
                final AnimationSet animationSet = new AnimationSet(true);
                TranslateAnimation ani3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                ani3.setDuration(1);
                ani3.setFillAfter(true);
                ani3.setInterpolator(new AccelerateInterpolator());
                animationSet.addAnimation(ani3);
                animationSet.setFillAfter(true);
                editLayout.startAnimation(animationSet);

            }
        });

        return animationSet;

    }

    /**
     * Reverses titleViewAnimation, growing the title back from its left edge and fading it from 0
     * to 1.
     */
    public AnimationSet packUptitleViewAnimation() {
        final AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation ani3 = new ScaleAnimation((float) 0.0, (float) 1.0, (float) 0.0,
                (float) 1.0, Animation.RELATIVE_TO_SELF, (float) 0.0, Animation.RELATIVE_TO_SELF,
                (float) 0.5);
        ani3.setDuration(searchLayoutAnimationTime);
        ani3.setFillAfter(true);
        ani3.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(ani3);

        AlphaAnimation ani4 = new AlphaAnimation((float) 0.0, (float) 1.0);
        ani4.setDuration(searchLayoutAnimationTime);
        ani4.setFillAfter(true);
        ani4.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(ani4);

        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        return animationSet;
    }

    /**
     * Starts the bar and title animations together; their shared duration makes them end at once.
     */
    public void startSearchViewAnimation(LinearLayout vLayout) {
        vLayout.startAnimation(searchEditAnimation());
        moreTitle.startAnimation(titleViewAnimation());
    }

    public void packUpSearchViewAnimation(LinearLayout vLayout) {
        // Result, spinner and error views go back to the tab view before the bar collapses, so no
        // stale search output stays on screen.
        switchToOrigin();
        vLayout.startAnimation(packUpsearchEditAnimation());
        moreTitle.startAnimation(packUptitleViewAnimation());
    }

    // Consumes the enter key so the search field stays single-line
    View.OnKeyListener onKey = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_ENTER;
        }
    };

    /**
     * Hardware back differs from the on-screen back layout. From either search state it collapses
     * the bar straight to FINISH_ACTIVITY and consumes the event. In FINISH_ACTIVITY it hides the
     * keyboard, calls finish, and also falls through to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentBackStatus == CURRENT_BACK_STATUS_FINISH_ACTIVITY) {
                hiddenSoftInputMethod();
                finish();
            } else if (currentBackStatus == CURRENT_BACK_STATUS_PACK_UP_SEARCHINPUTLAYOUT) {
                packUpSearchViewAnimation(editLayout);
                currentBackStatus = CURRENT_BACK_STATUS_FINISH_ACTIVITY;
                return true;
            } else if (currentBackStatus == CURRENT_BACK_STATUS_PACK_UP_INPUTMETHOD) {
                packUpSearchViewAnimation(editLayout);
                currentBackStatus = CURRENT_BACK_STATUS_FINISH_ACTIVITY;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reacts only when the field becomes empty: it clears the results, hides the result, spinner
     * and error views, and brings back the tabs. Non-empty text triggers no search; searching
     * needs an explicit click.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            String key = searchInput.getText().toString();
            if(null == key || key.equalsIgnoreCase("")){
                searchFAQList = new ArrayList<FAQBean>();
                searchAdapter.setSearchList(searchFAQList);
                search_result_scrollview.setVisibility(View.GONE);
                showLoadingPage(false);
                showNetworkerrorPage(false) ;
                tabContentLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Starts or stops the two-ring loading animation together with the visibility of its layout,
     * so the animation never runs while the layout is hidden.
     */
    private void showLoadingPage(boolean showLoading) {
        if (showLoading) {
            OnlineAnimationUtil.startLoadingAnimation(loadingRound1,
                    loadingRound2);
            loading_data_progress_layout.setVisibility(View.VISIBLE);
        } else {
            OnlineAnimationUtil.stopLoadingAnimation(loadingRound1,
                    loadingRound2);
            loading_data_progress_layout.setVisibility(View.GONE);
        }
    }

    private void showNetworkerrorPage(boolean showLoading) {
        if (showLoading) {
            network_failure_layout.setVisibility(View.VISIBLE);

        } else {
            network_failure_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the content area to the tab pages by hiding the results, spinner and network error
     * layout.
     */
    private void switchToOrigin(){
        search_result_scrollview.setVisibility(View.GONE);
        showLoadingPage(false);
        showNetworkerrorPage(false);
        tabContentLayout.setVisibility(View.VISIBLE);
    }


    /**
     * pageSize needs resetting because mHandler may have lowered it to a small result count.
     * Without the reset, a search after a 2-result search would page by 2 instead of 5.
     */
    private void resetSearchParams(){
        totalSize = 0;
        currentShowSize = 0;
        pageSize = 5;
    }
}
