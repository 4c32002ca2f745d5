/*
 * Runs an online help chat screen: it switches between loading, empty and content states, shows a
 * row of quick FAQ shortcuts, sends typed questions to background AnswerThread workers and draws
 * their FAQ answers as chat bubbles, and pages stored history from DetectRecordDao into the
 * pull-down header area. Clicks are routed through onClick by the ViewTag stored on each view:
 * header tags carry an action code, while FAQ tags carry an id and title that open
 * FAQDetailActivity. Each live or unsent question gets an index from questionIndex, and that same
 * index keys loadingIcons, statusViews, pendingQuestions and itemLayouts so a later retry can find
 * its bubble, spinner and text. Background threads are handed uiHandler, and initViews must bind
 * every view before any state switch or thread runs, which onCreate guarantees by calling it
 * first.
 */
package com.talletia.handservice.ui.online;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.ui.main.BaseActivity;
import com.talletia.handservice.ui.main.RetryListener;
import com.talletia.handservice.util.ActivityTransitions;
import com.talletia.handservice.util.NetworkUtils;
import com.talletia.handservice.ui.online.util.DeviceInfo;
import com.talletia.handservice.ui.online.util.LanguageUtils;
import com.talletia.handservice.ui.online.db.DetectRecord;
import com.talletia.handservice.ui.online.db.DetectRecordDao;
import com.talletia.handservice.ui.online.faq.FaqItem;
import com.talletia.handservice.ui.online.service.FaqCache;
import com.talletia.handservice.ui.online.thread.AnswerThread;
import com.talletia.handservice.ui.online.thread.FaqUpdateThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for header shortcuts, FAQ rows and the search button, and as the
 * RetryListener that re-fetches FAQ data when it is not in detected mode.
 */
public class OnlineServiceActivity extends BaseActivity implements
        View.OnClickListener, RetryListener {
    /**
     * Exactly one of loadingLayout, emptyLayout and scrollView is visible after showLoading,
     * showContent or showEmpty, and the search bar is shown only together with scrollView.
     */
    LinearLayout loadingLayout;
    private ProgressBar progressBar;
    LinearLayout emptyLayout;
    TextView titleView;
    ScrollView scrollView;
    private RelativeLayout searchBar;
    private EditText searchInput;
    private ImageView searchButton;
    private LinearLayout chatLayout;
    private RelativeLayout footerLayout;
    // 顶部扩展滚动
    ElasticScrollView elasticScrollView;

    // 快捷检测
    private LinearLayout refreshLayout;
    private TextView refreshHint;
    TextView bottomText;
    TextView hintText;
    private TextView faqItem1;
    private TextView faqItem2;
    private TextView faqItem3;
    private TextView faqItem4;
    private TextView faqItem5;

    // 缓存faq
    public FaqCache faqLoader;

    // 最多显示5条回答
    private int maxItems = 5;

    /**
     * Only read here: updateQuickFaq takes titles from positions 0 to 2, and openFaqDetail opens
     * the entry at a given position.
     */
    List<FaqItem> faqList = new ArrayList<FaqItem>();
    /**
     * Page size passed to FaqCache.getFaqList in loadFaqList; separate from maxItems, which caps
     * answer rows.
     */
    int pageSize = 5;

    // faq排序方式
    private String sortType = "hottest";

    // 最后一条回答序号
    int loadIndex = 0;
    // 活跃的回答序号
    int activeIndex = 0;
    // header类型
    int headerType = 0;
    // faq item类型
    int faqType = 1;

    // 开始加载页号
    int pageIndex = 0;
    // 第一次加载时，取该时间之前的历史内容
    long startTime = 0;
    // 每个问题对应的logo
    HashMap<Integer, ImageView> loadingIcons = new HashMap<Integer, ImageView>();
    // 每条问题对应一个JSONObject，包含问题内容
    HashMap<Integer, JSONObject> pendingQuestions = new HashMap<Integer, JSONObject>();
    // 每个问题对应的messageview
    HashMap<Integer, TextView> statusViews = new HashMap<Integer, TextView>();
    HashMap<Integer, LinearLayout> itemLayouts = new HashMap<Integer, LinearLayout>();
    // 问题序号
    int questionIndex = 0;

    /**
     * Handed to FaqUpdateThread and AnswerThread, and used here to post scrollDownTask and
     * refreshDoneTask so they run after the views just added are queued.
     */
    public Handler uiHandler = new UiHandler(this);
    private Html.ImageGetter imageGetter = new FaqImageGetter(this);
    Runnable hideTask = new HideTask(this);
    /**
     * Posted after a bubble is appended to chatLayout by addQuestion, addAnswer or
     * addPendingQuestion.
     */
    Runnable scrollDownTask = new ScrollDownTask(this);
    /**
     * Posted after history or FAQ answers are inserted into the elastic header, by addFaqAnswer
     * and at the end of every loadHistory call.
     */
    private Runnable refreshDoneTask = new RefreshDoneTask(this);
    Handler messageHandler = new MessageHandler(this);

    /**
     * Used while the first FAQ fetch runs and when a manual refresh starts from the empty state.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        searchBar.setVisibility(View.GONE);
    }

    final void showContent() {
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.VISIBLE);
    }

    final void showEmpty() {
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        searchBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the search button (id chat_clear) is handled below; every other view that uses this
        // listener must carry a ViewTag, since the tag is cast and read without a check.
        if (R.id.chat_clear != v.getId()) {
            ViewTag info = (ViewTag) v.getTag();
            int type = info.getType();
            int action = info.getAction();
            int id = info.getFaqId();
            String title = info.getTitle();

            // Header tags carry an action code and no FAQ id; FAQ tags carry the faq id and title
            // set in addFaqAnswer and addAnswer.
            if (type == headerType) {
                switch (action) {
                // These two codes are accepted but have no effect.
                case 99999999:
                case 99999998:
                    break;
                // Set on refreshLayout in bindFaqViews; passing loadIndex always satisfies the
                // check in updateQuickFaq, so this refills the shortcut titles.
                case 99999997:
                    updateQuickFaq(loadIndex);
                    break;

                case 99999995:
                    // The quick entries act only while activeIndex equals loadIndex, which
                    // updateQuickFaq sets; codes 99999994 to 99999992 open faqList positions 0 to
                    // 2, matching the titles written to faqItem2 to faqItem4.
                    if (activeIndex == loadIndex)
                        startSystemUpdate();
                    break;
                case 99999994:
                    if (activeIndex == loadIndex)
                        openFaqDetail(0);
                    break;

                case 99999993:
                    if (activeIndex == loadIndex)
                        openFaqDetail(1);
                    break;

                case 99999992:
                    if (activeIndex == loadIndex)
                        openFaqDetail(2);
                    break;

                case 99999991:
                    if (activeIndex == loadIndex)
                        startActivity(new Intent(OnlineServiceActivity.this,
                                MoreActivity.class));
                    break;
                // pageIndex is incremented before the query, so starting from 0 the first click
                // loads page 1.
                case 99999990:
                    pageIndex += 1;
                    loadHistory(pageIndex, true);
                    break;
                // Tag of the empty layout: swaps the empty view for the spinner before refetching
                // so the tap shows progress.
                case 99999989:
                    if (emptyLayout.getVisibility() == View.VISIBLE) {
                        emptyLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                    refreshFaqData();
                    break;
                }
            } else if (type == faqType) {
                // Opens the tapped answer row using the faq id and title kept in its ViewTag.
                Intent intent = new Intent();
                intent.putExtra("faqid", id);
                intent.putExtra("faqTitle", title);
                intent.setClass(this, FAQDetailActivity.class);
                startActivity(intent);
            }
            return;
        }
        // 点击搜索，隐藏键盘
        hideKeyboard();

        // An empty input only shows a toast; a non-empty input is cleared after the attempt, both
        // when the question is sent and when the offline toast is shown instead.
        if (searchInput.getText() == null
                || searchInput.getText().toString().length() == 0) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.noContent), Toast.LENGTH_SHORT).show();
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.unnetwork), Toast.LENGTH_SHORT)
                        .show();
            } else {
                askQuestion(searchInput.getText().toString());
            }
            searchInput.setText("");
        }
    }

    /**
     * Order matters: the window feature is requested before setContentView as Android requires,
     * initViews needs the inflated layout for findViewById, and showLoading needs the views that
     * initViews binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.online_service);

        initViews();
        showLoading();
        // 初始化，将hasNoAuthority标志设为false
        getSharedPreferences("file_name", Context.MODE_PRIVATE).edit()
                .putBoolean("hasNoAuthority", false).commit();
        // In detected mode no fetch is started here; onStart shows the content directly instead.
        if (!ActivityTransitions.isDetected()) {
            // 初始化刷新前四条信息
            refreshFaqData();
        }
    }

    /**
     * Re-run on each start, so in detected mode the content state replaces the loading state set
     * in onCreate.
     */
    @Override
    protected void onStart() {
        if (ActivityTransitions.isDetected()) {
            showContent();
        }
        super.onStart();
    }

    /**
     * An index beyond faqList's size throws inside the try and is swallowed, so the tap does
     * nothing.
     */
    private void openFaqDetail(int index) {
        try {
            FaqItem item = faqList.get(index);
            Intent intent = new Intent();
            intent.putExtra("faqid", item.getId());
            intent.putExtra("faqTitle", item.getTitle());
            intent.setClass(this, FAQDetailActivity.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * One full turn per second around the view's center with linear speed; a repeat count of 100
     * plays it 101 times, about 101 seconds in all, before it stops unless cleared earlier.
     */
    public static Animation createRotateAnimation() {

        RotateAnimation rotate = new RotateAnimation(0, 359,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(100);
        rotate.setRepeatMode(Animation.RESTART);

        return rotate;
    }

    /**
     * Time of day for new bubbles, for example 14:05, in the default time zone; a new formatter is
     * built per call.
     */
    final String currentTime() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String time = format.format(new Date());
        return time;
    }

    /**
     * Binds the shortcut panel: refreshLayout and the five entries get header tags whose codes
     * onClick maps to actions, entries 1 and 5 get fixed text, and entries 2 to 4 are filled later
     * by updateQuickFaq.
     */
    private void bindFaqViews() {

        // 快捷检测
        refreshLayout = (LinearLayout) findViewById(R.id.line_refresh);
        refreshLayout.setTag(new ViewTag(headerType, 99999997, -1,
                ""));
        refreshHint = (TextView) findViewById(R.id.text_refresh);
        faqItem1 = (TextView) findViewById(R.id.faq_item1);
        faqItem2 = (TextView) findViewById(R.id.faq_item2);
        faqItem3 = (TextView) findViewById(R.id.faq_item3);
        faqItem4 = (TextView) findViewById(R.id.faq_item4);
        faqItem5 = (TextView) findViewById(R.id.faq_item5);
        faqItem1.setTag(new ViewTag(headerType,
                99999995, -1, ""));
        faqItem2.setTag(new ViewTag(headerType, 99999994, -1,
                ""));
        faqItem3.setTag(new ViewTag(headerType, 99999993, -1,
                ""));
        faqItem4.setTag(new ViewTag(headerType, 99999992, -1,
                ""));
        faqItem5.setTag(new ViewTag(headerType, 99999991, -1,
                ""));
        String text = "1. " + getString(R.string.faq_system_upgrade);
        LanguageUtils.markTranslatable(text);
        faqItem1.setText(text);
        text = "5. " + getString(R.string.more);
        LanguageUtils.markTranslatable(text);
        faqItem5.setText(text);
        bottomText = (TextView) findViewById(R.id.bottom_text);
        hintText = (TextView) findViewById(R.id.more);

        refreshLayout.setOnClickListener(this);
        faqItem1.setOnClickListener(this);
        faqItem2.setOnClickListener(this);
        faqItem3.setOnClickListener(this);
        faqItem4.setOnClickListener(this);
        faqItem5.setOnClickListener(this);

    }

    /**
     * Language from LanguageUtils after normalizeLanguage; used only when no language has been
     * saved yet.
     */
    private String currentLanguage() {
        String language = LanguageUtils.getLanguage(this);
        language = LanguageUtils.normalizeLanguage(language);
        return language;
    }

    private void startSystemUpdate() {
        startActivity(new Intent(this, SystemUpdateActivity.class));
    }

    /**
     * Starts a new FaqUpdateThread on every call, so repeated taps can run several fetches at
     * once, each reporting to uiHandler.
     */
    private void refreshFaqData() {
        Log.e("OnlineServiceActivity",
                "start a thread to update first 4 faq data");
        new FaqUpdateThread(this, uiHandler).start();
    }

    /**
     * Binds all views, wires touch and refresh listeners, builds the chat header, then sets up
     * language and device info; it must run after setContentView.
     */
    public void initViews() {
        startTime = System.currentTimeMillis();

        loadingLayout = (LinearLayout) findViewById(R.id.ll_server_loading);
        progressBar = (ProgressBar) findViewById(R.id.pb_server_progress);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_service_empty);
        titleView = (TextView) findViewById(R.id.online_service_title);

        // Tapping the empty view triggers the refetch path in onClick.
        emptyLayout.setOnClickListener(this);
        emptyLayout.setTag(new ViewTag(headerType,
                99999989, -1, ""));
        searchBar = (RelativeLayout) findViewById(R.id.chat_search);
        searchInput = (EditText) findViewById(R.id.chat_search_input);
        // The input field gets its own click listener rather than this activity's onClick, which
        // would cast its missing ViewTag.
        searchInput.setOnClickListener(new SearchClickListener(this));

        searchInput.setCompoundDrawables(null, null, null, null);
        // The view whose id onClick treats as the search action.
        searchButton = (ImageView) findViewById(R.id.chat_clear);
        searchButton.setOnClickListener(this);

        // 底部的mainView
        scrollView = (ScrollView) findViewById(R.id.chat_scrollview);
        scrollView.setVerticalScrollBarEnabled(false);
        footerLayout = (RelativeLayout) findViewById(R.id.service_footer);

        // 顶部的引用view
        elasticScrollView = (ElasticScrollView) findViewById(R.id.service_header_view);
        // 顶部下拉监听
        elasticScrollView.setonRefreshListener(new RefreshListener(this));
        // 设置顶部滚动view的touch监听事件
        elasticScrollView.setOnTouchListener(new ElasticTouchListener(this));
        // 设置mainView的touch监听事件
        scrollView.setOnTouchListener(new ScrollTouchListener(this));

        // 设置连接底部mainView的滑动事件
        elasticScrollView.setScrollView(scrollView);

        // The header layout variant depends on ActivityTransitions.isTransition(); its root
        // becomes chatLayout, where live questions and answers are appended.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if (ActivityTransitions.isTransition()) {
            view = inflater.inflate(R.layout.service_chat_header_trans, null);
        } else {
            view = inflater.inflate(R.layout.service_chat_header, null);
        }

        TextView text = (TextView) view.findViewById(R.id.chat_item_text);
        String title = getString(R.string.online_service_title);
        LanguageUtils.markTranslatable(title);
        text.setText(title);

        // Requires the root of both header layouts to be a LinearLayout.
        chatLayout = (LinearLayout) view;

        // Inserted at position 1, the same position that history views and addFaqAnswer use.
        elasticScrollView.addChild(view, 1);

        // Runs after the header is added, since the shortcut views are looked up in the activity
        // layout.
        bindFaqViews();

        // A language is saved only when none is stored; if getting or saving it throws, "en-us" is
        // saved instead.
        try {
            String language = LanguageUtils.getSavedLanguage(this);
            if (language == null) {
                language = currentLanguage();
                Log.e("WelcomeActivity", "language=" + language);
                LanguageUtils.saveLanguage(this, language);
            }
        } catch (Exception e) {
            LanguageUtils.saveLanguage(this, "en-us");
        }

        // A failure in DeviceInfo.init is only printed, and setup continues.
        try {
            // 初始化设备信息
            DeviceInfo.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls the main chat view to its last child.
     */
    public void scrollToBottom() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Acts only when actionType equals loadIndex; writes titles from the first three faqList
     * entries into faqItem2 to faqItem4 and breaks at i == 3. With two entries, faqItem2 and
     * faqItem3 are updated and faqItem4 keeps its earlier text.
     */
    private void updateQuickFaq(int actionType) {
        // 更新快捷信息
        if (actionType == loadIndex) {
            activeIndex = loadIndex;
            int count = faqList.size();
            for (int i = 0; i < count; i++) {
                if (i == 0) {

                    String title = faqList.get(i).getTitle();
                    LanguageUtils.markTranslatable(title);
                    faqItem2.setText("2. " + title);
                } else if (i == 1) {
                    String title = faqList.get(i).getTitle();
                    LanguageUtils.markTranslatable(title);
                    faqItem3.setText("3. " + title);
                } else if (i == 2) {
                    String title = faqList.get(i).getTitle();
                    LanguageUtils.markTranslatable(title);
                    faqItem4.setText("4. " + title);
                } else {
                    break;
                }
            }// end for
        }
    }

    /**
     * Same fetch as onCreate, skipped in detected mode.
     */
    @Override
    public void onRetry() {
        if (!ActivityTransitions.isDetected()) {
            refreshFaqData();
        }
    }

    /**
     * Builds a new FaqCache on each call and keeps it in faqLoader; a null list is only logged and
     * then returned, so callers must handle null.
     */
    public List<FaqItem> loadFaqList(int index) {
        faqLoader = new FaqCache(this);
        List<FaqItem> list = faqLoader
                .getFaqList(index, pageSize, sortType);
        if (list == null) {
            Log.e("OnlineServiceActivity", "list == null");
        }
        return list;
    }

    /**
     * Hides the keyboard opened for searchInput, using that field's window token; it does nothing
     * without an application context or an input manager.
     */
    public void hideKeyboard() {
        Context context = getApplicationContext();
        if (context == null)
            return;
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    /**
     * Builds a question bubble for an unsent history record: the icon shows the static retry image
     * without animation, a tap retries it under this index, and the status line keeps the original
     * ask time. It registers the index in all four maps, like buildQuestionView.
     */
    private View buildPendingView(String title, String timeString, int index) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.service_chat_question, null);
        LinearLayout l = (LinearLayout) view.findViewById(R.id.question);
        TextView text = (TextView) view.findViewById(R.id.question_text);
        LanguageUtils.markTranslatable(title);
        text.setText(title);
        QuestionTag info = new QuestionTag(title);
        info.setIndex(index);
        info.setPending(true);
        l.setTag(info);
        l.setOnLongClickListener(new PendingLongClickListener(this));
        itemLayouts.put(index, l);
        // Setting message info
        TextView statusView = (TextView) view.findViewById(R.id.question_time);
        statusView.setText(timeString);

        ImageView imageView = (ImageView) view.findViewById(R.id.loading);
        imageView.setBackgroundResource(R.drawable.retry);
        imageView.setOnClickListener(new RetryClickListener(this, index));

        loadingIcons.put(index, imageView);
        statusViews.put(index, statusView);
        JSONObject question = new JSONObject();
        try {
            question.put("text", title);
            pendingQuestions.put(index, question);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Appends the message as a plain chat item, built by buildAnswerView, with the current time
     * and no index, so it cannot be retried.
     */
    public void addQuestion(String message) {
        View view = buildAnswerView(message, currentTime());
        chatLayout.addView(view);
        uiHandler.post(scrollDownTask);
    }

    /**
     * Builds one response block of at most maxItems numbered FAQ rows and inserts it at position 1
     * in the elastic header, using the given time. Any JSON error aborts the whole block, because
     * the insert follows the loop, and the error is swallowed. With 7 entries, rows 1 to 5 are
     * shown, the last divider stays because a show-all link follows, and all 7 entries go to that
     * link; with 3 entries, the divider under row 3 is hidden.
     */
    public void addFaqAnswer(JSONArray array, String time) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rview = inflater.inflate(R.layout.service_chat_response, null);
            LinearLayout layout = (LinearLayout) rview
                    .findViewById(R.id.response_parent);
            int count = array.length();
            if (count > maxItems) {
                count = maxItems;
            }
            for (int i = 0; i < count; i++) {
                JSONObject o = array.getJSONObject(i);
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = mInflater.inflate(R.layout.service_chat_faq, null);
                TextView text = (TextView) view
                        .findViewById(R.id.chat_faq_title);
                ViewTag info = new ViewTag(faqType, -1,
                        o.getInt("faq_id"), o.getString("faq_title"));
                text.setTag(info);
                // Evaluated left to right, so the int sum comes first: i = 0 gives "1. ".
                String s = i + 1 + ". ";
                LanguageUtils.markTranslatable(s);
                s = s + o.getString("faq_title");

                text.setText(s);

                text.setLineSpacing(5, 1.2f);
                text.getPaint().setAntiAlias(true);
                text.setOnClickListener(this);
                text.setOnLongClickListener(new FaqLongClickListener(this));

                if ((i == count - 1) && (array.length() <= maxItems)) {
                    view.findViewById(R.id.chat_divider).setVisibility(
                            View.GONE);
                }
                layout.addView(view);
            }
            // 显示更多答案的view
            if (array.length() > maxItems) {
                // Copies every entry, including the five already shown, for the show-all listener.
                JSONArray new_array = new JSONArray();
                for (int i = 0; i < array.length(); i++) {
                    new_array.put(array.get(i));
                }
                View v = inflater.inflate(R.layout.show_all_answer, null);
                TextView tv = (TextView) v.findViewById(R.id.show_all_answer);
                tv.setLineSpacing(5, 1.2f);
                tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                tv.getPaint().setAntiAlias(true);
                tv.setOnClickListener(new MoreAnswersClickListener(this,
                        new_array));
                layout.addView(v);
            }

            // 设置响应的时间
            TextView st = (TextView) rview.findViewById(R.id.response_time);
            st.setText(time);
            elasticScrollView.addChild(rview, 1);
            uiHandler.post(refreshDoneTask);
        } catch (Exception e) {
        }
    }

    /**
     * Any exception from clearAnimation is swallowed.
     */
    public void stopLoadingAnim(ImageView view) {
        // 取消加载动画
        if (view != null) {
            try {
                view.clearAnimation();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads the next history page, then calls finishLoading on the elastic header.
     */
    protected void loadMore() {
        pageIndex += 1;
        loadHistory(pageIndex, true);
        elasticScrollView.finishLoading();
    }

    /**
     * Post-increment gives the first question index 0; the bubble and its map entries exist before
     * the thread starts, so the reply can find them by index.
     */
    public void askQuestion(String message) {
        int id = questionIndex++;
        addPendingQuestion(message, id);
        // 开辟新线程
        new AnswerThread(this, uiHandler, message, id).start();
    }

    /**
     * Works only for indexes registered in pendingQuestions and loadingIcons; bubbles built with
     * index -1 never are, so they return here. It switches the icon to the retrying image,
     * restarts the spinner and status text, and starts a new AnswerThread under the same index; if
     * the stored text is missing, the icon goes back to retry.
     */
    final void retryAnswer(int index) {
        JSONObject object = pendingQuestions.get(index);
        if (object == null) {
            return;
        }
        if (loadingIcons.containsKey(index)) {
            ImageView view = loadingIcons.get(index);
            view.setBackgroundResource(R.drawable.retrying);
            startLoadingAnim(view);
            if (statusViews.containsKey(index)) {
                statusViews.get(index).setText(getString(R.string.loading));
            }
            try {
                String text = object.getString("text");
                new AnswerThread(this, uiHandler, text, index).start();
            } catch (Exception e) {
                view.setBackgroundResource(R.drawable.retry);
                stopLoadingAnim(view);
            }
        }
    }

    /**
     * Same row building as addFaqAnswer, but the block is appended to chatLayout with the current
     * time, uses different long-click and show-all listeners, and scrolls down instead of posting
     * refreshDoneTask.
     */
    public void addAnswer(JSONArray array) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rview = inflater.inflate(R.layout.service_chat_response, null);
            LinearLayout layout = (LinearLayout) rview
                    .findViewById(R.id.response_parent);
            int count = array.length();
            if (count > maxItems) {
                count = maxItems;
            }
            for (int i = 0; i < count; i++) {
                JSONObject o = array.getJSONObject(i);
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = mInflater.inflate(R.layout.service_chat_faq, null);
                TextView text = (TextView) view
                        .findViewById(R.id.chat_faq_title);
                ViewTag info = new ViewTag(faqType, -1,
                        o.getInt("faq_id"), o.getString("faq_title"));
                text.setTag(info);

                String s = i + 1 + ". ";
                LanguageUtils.markTranslatable(s);
                s = s + o.getString("faq_title");
                text.setText(s);

                text.setLineSpacing(5, 1.2f);
                text.getPaint().setAntiAlias(true);
                text.setOnClickListener(this);
                text.setOnLongClickListener(new AnswerLongClickListener(this));

                if ((i == count - 1) && (array.length() <= maxItems)) {
                    view.findViewById(R.id.chat_divider).setVisibility(
                            View.GONE);
                }
                layout.addView(view);
            }
            // 显示更多答案的view
            if (array.length() > maxItems) {
                JSONArray new_array = new JSONArray();
                for (int i = 0; i < array.length(); i++) {
                    new_array.put(array.get(i));
                }
                View v = inflater.inflate(R.layout.show_all_answer, null);
                TextView tv = (TextView) v.findViewById(R.id.show_all_answer);
                tv.setLineSpacing(5, 1.2f);
                tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                tv.getPaint().setAntiAlias(true);
                tv.setOnClickListener(new ShowAllAnswersListener(this, new_array));
                layout.addView(v);
            }

            // 设置响应的时间
            TextView st = (TextView) rview.findViewById(R.id.response_time);
            st.setText(currentTime());
            chatLayout.addView(rview);

            uiHandler.post(scrollDownTask);
        } catch (Exception e) {
        }
    }

    /**
     * A bubble with a real index starts as loading, with a spinning icon, via buildQuestionView.
     */
    public void addPendingQuestion(String message, int index) {
        View view = buildQuestionView(message, currentTime(), index);
        chatLayout.addView(view);
        uiHandler.post(scrollDownTask);
    }

    /**
     * Reads one page of records stored before startTime and adds each record's answer and then its
     * question to the elastic header at position 1. The answer is parsed in its own try, so a
     * missing or malformed answer drops only the answer; a bad ask part skips the rest of that
     * record. An empty or null page toasts only when toast is true.
     */
    public void loadHistory(int index, boolean toast) {
        ArrayList<DetectRecord> records = DetectRecordDao.query(this, index,
                startTime);
        View view = null;
        if (records != null && records.size() != 0) {
            int length = records.size();
            Log.e("OnlineServiceActivity", "length=" + length);
            for (int i = 0; i < length; i++) {
                DetectRecord record = records.get(i);
                String message = record.getContent();
                int status = record.getType();
                try {
                    JSONObject obj = new JSONObject(message);
                    try {
                        JSONObject answer = obj.getJSONObject("answer");
                        if (answer == null) {
                            Log.e("OnlineServiceActivity", "answer == null");
                        } else {
                            Log.e("OnlineServiceActivity", "answer != null");
                        }
                        long answerTime = answer.getLong("answer_time");
                        JSONArray array = answer.getJSONArray("answer_faqlist");
                        // An answer with no FAQ rows shows a single norecords text item instead.
                        if (array == null || array.length() == 0) {
                            view = buildAnswerView(getString(R.string.norecords),
                                    formatTime(answerTime));
                            elasticScrollView.addChild(view, 1);
                        } else {
                            addFaqAnswer(array, formatTime(answerTime));
                        }
                    } catch (Exception e) {
                    }
                    JSONObject question = obj.getJSONObject("ask");
                    String title = question.getString("ask_title");
                    long askTime = question.getLong("ask_time");
                    String time = formatTime(askTime);
                    // Records of type 99 are rebuilt as retryable bubbles under a fresh
                    // questionIndex; all others get index -1, with no spinner and no retry
                    // entries.
                    if (status == 99) {
                        view = buildPendingView(title, time, questionIndex++);
                    } else {
                        view = buildQuestionView(title, time, -1);
                    }
                    elasticScrollView.addChild(view, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }
        } else {
            if (toast) {
                Toast.makeText(this, getString(R.string.allRecordsLoaded),
                        Toast.LENGTH_SHORT).show();
            }
        }

        // Posted even when the page was empty, so the refresh display always gets its completion
        // task.
        uiHandler.post(refreshDoneTask);
    }

    /**
     * Formats with two spaces between date and time, in the default time zone; 0 ms under UTC
     * gives 1970-01-01  00:00.
     */
    private String formatTime(long timeInMillis) {
        Date date = new Date(timeInMillis);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        String time = format.format(date);
        return time;
    }

    /**
     * Copies the trimmed text with the older android.text clipboard API; it does nothing without a
     * context.
     */
    public static void copyToClipboard(String str, Context context) {
        if (context == null)
            return;
        ClipboardManager c = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        c.setText(str.trim());
    }

    /**
     * Shows a copy or cancel dialog two thirds of the screen wide and centered; on a
     * 1080-pixel-wide display, that is 1080 - 360 = 720 pixels.
     */
    private void showFaqDialog(Context context, String title) {
        if (context == null)
            return;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (width - width / 3), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        // 对话框
        Dialog dialog = new Dialog(context,
                R.style.CustomProgressDialog);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.online_service_faqdialog, null);
        dialog.setContentView(v, params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        LinearLayout btnCopy = (LinearLayout) v.findViewById(R.id.copy);
        LinearLayout btnCancel = (LinearLayout) v.findViewById(R.id.cancel);
        btnCopy.setOnClickListener(new CopyClickListener(this, title, context,
                dialog));
        btnCancel.setOnClickListener(new CancelClickListener(this, dialog));
        dialog.show();
    }

    /**
     * Same dialog as showFaqDialog, but it also reveals the retry button and its divider, and the
     * retry button is bound to the bubble's index.
     */
    private void showAnswerDialog(Context context, String title, int index) {
        if (context == null)
            return;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (width - width / 3), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        // 对话框
        Dialog dialog = new Dialog(context,
                R.style.CustomProgressDialog);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.online_service_faqdialog, null);
        dialog.setContentView(v, params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        LinearLayout btnRetry = (LinearLayout) v.findViewById(R.id.retry);
        View divider = v.findViewById(R.id.divider);
        btnRetry.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        btnRetry.setOnClickListener(new RetryDialogClickListener(this, index,
                dialog));

        LinearLayout btnCopy = (LinearLayout) v.findViewById(R.id.copy);
        LinearLayout btnCancel = (LinearLayout) v.findViewById(R.id.cancel);
        btnCopy.setOnClickListener(new CopyDialogClickListener(this, title,
                context, dialog));
        btnCancel.setOnClickListener(new CancelDialogClickListener(this, dialog));
        dialog.show();
    }

    /**
     * With index -1 the bubble shows only its time and hides the loading icon; otherwise it
     * registers the index in the maps, replaces the time with the loading text and starts the
     * spinner. itemLayouts gets an entry in both cases, so every -1 bubble overwrites the same
     * key.
     */
    @SuppressLint("NewApi")
    private View buildQuestionView(String title, String timeString, int index) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.service_chat_question, null);
        LinearLayout l = (LinearLayout) view.findViewById(R.id.question);
        TextView text = (TextView) view.findViewById(R.id.question_text);
        LanguageUtils.markTranslatable(title);
        text.setText(title);
        QuestionTag info = new QuestionTag(title);
        info.setIndex(index);
        l.setTag(info);

        l.setOnLongClickListener(new QuestionLongClickListener(this));
        itemLayouts.put(index, l);
        // Setting message info
        TextView statusView = (TextView) view.findViewById(R.id.question_time);
        statusView.setText(timeString);
        if (index == -1) {
            view.findViewById(R.id.loading).setVisibility(View.GONE);
        } else {
            ImageView imageView = (ImageView) view.findViewById(R.id.loading);
            loadingIcons.put(index, imageView);
            statusView.setText(getString(R.string.loading));
            statusViews.put(index, statusView);
            JSONObject question = new JSONObject();
            try {
                question.put("text", title);
                pendingQuestions.put(index, question);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startLoadingAnim(imageView);
        }

        return view;
    }

    /**
     * Any exception, including a null view, is swallowed, so a missing icon just shows no spinner.
     */
    public void startLoadingAnim(ImageView view) {
        // 开启加载动画
        try {
            view.startAnimation(createRotateAnimation());
        } catch (Exception e) {
        }
    }

    /**
     * Builds a plain chat item that carries only its text in a QuestionTag, with no index, so
     * long-press actions can read the text.
     */
    private View buildAnswerView(String title, String time) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.service_chat_item, null);
        RelativeLayout item = (RelativeLayout) view
                .findViewById(R.id.chat_item);
        TextView text = (TextView) view.findViewById(R.id.chat_item_text);
        LanguageUtils.markTranslatable(title);
        text.setText(title);
        item.setTag(new QuestionTag(title));
        item.setOnLongClickListener(new ItemLongClickListener(this));
        // Setting message info
        TextView statusView = (TextView) view
                .findViewById(R.id.chat_item_status);
        statusView.setText(time);
        return view;
    }

    /**
     * Only a manual refresh acts: it leaves the empty state for the spinner and starts a new FAQ
     * fetch.
     */
    public void setRefreshing(boolean isManual) {
        if (isManual) {
            if (emptyLayout.getVisibility() == View.VISIBLE) {
                showLoading();
            }
            refreshFaqData();
        }
    }

}
