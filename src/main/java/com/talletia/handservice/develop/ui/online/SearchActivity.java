/*
 * Searches the local FAQ data as the user types and shows the matching titles in a list whose rows
 * open FAQDetailActivity. Each edit records the text as currentKey and, if the text is not empty,
 * starts a SearchDataThread. That thread widens the text with related keys from SearchKeyDao and
 * queries FAQDao. Only if its text is still currentKey does it store the result and signal the
 * static mHandler, whose main-thread handler pushes the list into the adapter. Clearing the text
 * empties the list at once on the main thread, and the soft keyboard is shown shortly after
 * creation and hidden on back.
 */
package com.talletia.handservice.develop.ui.online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;
import com.talletia.handservice.develop.ui.online.bean.FAQBean;
import com.talletia.handservice.develop.ui.online.bean.SearchKeyBean;
import com.talletia.handservice.develop.ui.online.common.ComContext;
import com.talletia.handservice.develop.ui.online.dao.FAQDao;
import com.talletia.handservice.develop.ui.online.dao.SearchKeyDao;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends SuperActivity implements View.OnClickListener {

    String TAG = "SearchActivity";
    List<FAQBean> searchFAQList = new ArrayList<FAQBean>();
    TitleAdapter searchAdapter;
    ListView searchResultListView;
    EditText searchInput;

    private TextView searchCancelButton;

    public static final int SEARCH_OK = 8;
    public FAQDao faqDao;
    /**
     * Static so the worker thread reaches the most recently created search screen. searchHandler
     * keeps this instance's own handler so that onDestroy can tell whether a newer instance has
     * replaced it.
     */
    public static Handler mHandler = null;
    private Handler searchHandler;
    /**
     * The latest input text; it is written and compared only while holding the activity's lock, so
     * a finished search can tell whether it is stale.
     */
    private String currentKey;

    private ImageView backButton;

    InputMethodManager inputManager;
    EditText focus;
    /**
     * Main-thread handler used only for the delayed keyboard request.
     */
    public Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.searchlayout);
        init();
    }

    public void init() {
        backButton = (ImageView) findViewById(R.id.search_back_image);
        backButton.setOnClickListener(this);
        searchResultListView = (ListView) findViewById(R.id.search_result_listview);
        searchAdapter = new TitleAdapter(this, searchFAQList, true, true);
        searchResultListView.setAdapter(searchAdapter);
        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                FAQBean faqBean = (FAQBean) parent.getItemAtPosition(position);
                ComContext.addHit("faqHitArray",
                        String.valueOf(faqBean.getFaq_id()));
                ComContext.addClickFaqRecord(String.valueOf(faqBean.getFaq_id()));
                Intent intent = new Intent();
                intent.putExtra("faqid", faqBean.getFaq_id());
                Log.e(TAG, "id=" + faqBean.getFaq_id());
                intent.putExtra("faqTitle", faqBean.getFaq_title());
                Log.e(TAG, "title=" + faqBean.getFaq_title());
                intent.setClass(SearchActivity.this, FAQDetailActivity.class);
                startActivity(intent);
            }
        });
        searchInput = (EditText) findViewById(R.id.online_editview);
        searchInput.addTextChangedListener(mTextWatcher);
        searchCancelButton = (TextView) findViewById(R.id.online_searchcancelview);
        searchCancelButton.setText(getString(R.string.faq_search_cancel));
        searchCancelButton.setOnClickListener(this);

        // Must run before any text change, since afterTextChanged passes mHandler to the search
        // thread.
        messageDone();
        faqDao = new FAQDao(this);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        focus = searchInput;
        onSoftInputMethod();
    }

    private Runnable inputMethodRunnable = new Runnable() {
        @Override
        public void run() {
            showSoftInputMethod(focus);
        }
    };

    private void onSoftInputMethod() {
        try {
            // Deferred by 300 ms so the keyboard request is made after onCreate has returned
            // rather than during it.
            handler.postDelayed(inputMethodRunnable, 300);
        } catch (Exception e) {
            // nothing
        }
    }

    private void showSoftInputMethod(EditText et) {
        try {
            if (inputManager != null) {
                // SHOW_IMPLICIT marks this as an implicit request, which the system may decline.
                inputManager.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception e) {
            // nothing
        }
    }

    private void hiddenSoftInputMethod() {
        try {
            if (inputManager != null) {
                // The window token comes from whichever view holds focus; with no focused view,
                // nothing is hidden.
                View currentView = this.getCurrentFocus();
                if (currentView != null) {
                    inputManager.hideSoftInputFromWindow(
                            currentView.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            // nothing
        }
    }

    /**
     * Searches off the main thread and, while its text is still the current one, writes
     * searchFAQList and posts SEARCH_OK so the adapter is updated on the main thread. One thread
     * starts per edit and none is cancelled. Each message shows whatever searchFAQList holds when
     * it is handled.
     */
    class SearchDataThread extends Thread {
        Handler handler;
        String key;

        public SearchDataThread(String key, Handler handler) {
            this.key = key;
            this.handler = handler;
        }

        public void run() {
            if (getSearchData(key)) {
                handler.sendEmptyMessage(SEARCH_OK);
            }
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private CharSequence temp;
        private int editEnd;

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            String key = searchInput.getText().toString();
            // currentKey is set before any new thread starts, so a thread begun for earlier text
            // sees a mismatch when it finishes.
            synchronized (SearchActivity.this) {
                currentKey = key;
            }
            // Empty text is handled on the main thread with a fresh empty list and no query. A
            // thread still running for older text then finds its key stale and sends nothing.
            if (key == null || key.equalsIgnoreCase("")) {
                searchFAQList = new ArrayList<FAQBean>();
                searchAdapter.setSearchList(searchFAQList);
            } else {
                new SearchDataThread(key, mHandler).start();
            }
        }
    };

    /**
     * Runs on the worker thread. The query runs outside the lock, and only the staleness check and
     * the assignment of searchFAQList are locked, so a slow query for old text does not block
     * newer ones. It returns false if the text changed in the meantime; otherwise it stores the
     * result, or an empty list when the DAO returned null or nothing, and returns true.
     */
    private boolean getSearchData(String key) {
        String[] keys = getKeys(key);
        if (faqDao == null)
            faqDao = new FAQDao(this);
        List<FAQBean> list = faqDao.getFaqInfoByKey(keys);
        synchronized (this) {
            if (!key.equals(currentKey)) {
                return false;
            }
            if (list != null && list.size() > 0) {
                searchFAQList = list;
            } else {
                searchFAQList = new ArrayList<FAQBean>();
            }
        }
        return true;
    }

    /**
     * Builds the query terms: the input first, then each key SearchKeyDao returns for it, but only
     * the input when the DAO returns exactly one key equal to it ignoring case. For example, wifi
     * with keys [WiFi] gives [wifi], with [wlan, net] gives [wifi, wlan, net], and with null gives
     * [wifi].
     */
    private String[] getKeys(String input) {
        SearchKeyDao sdao = new SearchKeyDao(this);
        List<SearchKeyBean> keyList = sdao.getFaqSearchKey(input);
        int keycount = keyList == null ? 1 : keyList.size() + 1;
        String keys[] = new String[keycount];
        keys[0] = input;
        if (keyList != null) {
            if (keycount == 2
                    && input.equalsIgnoreCase(keyList.get(0).getKey())) {
                keys = new String[] { input };
            } else {
                for (int i = 0; i < keycount - 1; i++) {
                    keys[i + 1] = keyList.get(i).getKey();
                }
            }
        }
        return keys;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static field only while it still holds this instance's handler, leaving a
        // newer instance's handler in place.
        if (mHandler == searchHandler) {
            mHandler = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_back_image:
            try {
                hiddenSoftInputMethod();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            break;
        case R.id.online_searchcancelview:
            // Setting empty text fires afterTextChanged, which empties the result list.
            searchInput.setText("");
            break;
        default:
            break;
        }
    }

    private void messageDone() {

        // Both fields receive the same handler. It is created on the main thread and applies
        // searchFAQList to the adapter for any message it receives.
        mHandler = searchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                searchAdapter.setSearchList(searchFAQList);
            }
        };
    }
}
