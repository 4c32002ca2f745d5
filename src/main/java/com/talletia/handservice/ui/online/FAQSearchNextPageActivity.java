/*
 * Lists FAQ search results passed in as a JSON array string through the faqNextPage extra, showing
 * them in pages of up to five. initViews parses the array, limits pageSize to the result count and
 * shows the first page through loadPage. loadedCount carries progress from one loadPage call to
 * the next. emptyView, which has retryListener attached, is visible only while results remain
 * unshown.
 */
package com.talletia.handservice.ui.online;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.ui.main.AutoHeightListView;
import com.talletia.handservice.ui.main.BaseActivity2;
import com.talletia.handservice.ui.online.faq.FaqItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FAQSearchNextPageActivity extends BaseActivity2 {

  private TextView hintView;
  private ImageView backButton;
  AutoHeightListView listView;
  TextView emptyView;

  private String TAG = "FAQSearchNextPageActivity";

  JSONArray faqArray = null;
  List<FaqItem> faqItems = new ArrayList<>();
  private int totalSize = 0;
  private int loadedCount = 0; // 当前加载多少
  private int pageSize = 5; // 单页加载多少

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.faq_search_page);
    initViews();
  }

  private void initViews() {
    emptyView = ((TextView) findViewById(R.id.tvFaqEmpty));
    listView = (AutoHeightListView) findViewById(R.id.lvFaqSearch);
    faqItems.clear();

    String nextPage = getIntent().getStringExtra("faqNextPage");
    try {
      faqArray = new JSONArray(nextPage);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    totalSize = faqArray.length();
    // Limits the page size to the total: 3 results make pageSize 3, while 12 keep it at 5.
    pageSize = totalSize > pageSize ? pageSize : totalSize;
    Log.e(TAG, "totalSize:" + totalSize);
    Log.e(TAG, "pageSize:" + pageSize);
    loadPage(faqArray);
    emptyView.setOnClickListener(retryListener);

    backButton = (ImageView) findViewById(R.id.ivCancle);
    backButton.setOnClickListener(new BackClickListener(this));
    hintView = (TextView) findViewById(R.id.tvSearchLoading);
    hintView.setText(getString(R.string.try_again));
  }

  final void loadPage(JSONArray array) {
    try {

      // With 12 results, successive calls give toSize 5, then 10, then 12; emptyView is hidden
      // only on the last of these.
      int endNum = loadedCount + pageSize;
      int toSize = totalSize > endNum ? endNum : totalSize;
      Log.e(TAG, "toSize:" + toSize);
      if (toSize >= totalSize) {
        emptyView.setVisibility(View.GONE);
      } else {
        emptyView.setVisibility(View.VISIBLE);
      }

      // The list is rebuilt from index 0 every time, so the new adapter holds the first toSize
      // items, not just the latest page.
      faqItems.clear();
      JSONObject faqObject;
      for (int i = 0; i < toSize; i++) {
        faqObject = array.getJSONObject(i);
        FaqItem faqItem = new FaqItem();
        // Only faq_id and faq_title are read; if either key is missing an exception is thrown, and
        // the catch leaves loadedCount and the current adapter unchanged.
        faqItem.setFaqId(faqObject.getInt("faq_id"));
        faqItem.setFaqTitle(faqObject.getString("faq_title"));
        faqItems.add(faqItem);
      }
      FaqAdapter faqAdapter = new FaqAdapter(this, faqItems);

      listView.setAdapter(faqAdapter);
      listView.setOnItemClickListener(new FaqItemClickListener2(this));

      // Updated only after the adapter has been set, so a failed pass does not advance the paging.
      loadedCount = toSize;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  View.OnClickListener retryListener = new FaqPageClickListener(this);

}
