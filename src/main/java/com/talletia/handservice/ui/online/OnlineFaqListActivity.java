/*
 * Shows the hot FAQ list. On creation it registers for the faq_list_success and faq_list_error
 * broadcasts and starts a CategoryUpdateThread with the static handler. loadFaqList reads the list
 * from a FaqCache into a FaqAdapter and switches between the loading, empty and list views, and
 * tapping the empty view restarts the update. Scroll callbacks track a page number by pageSize
 * and, while canLoadMore is true, send handler messages 25 and 26.
 */
package com.talletia.handservice.ui.online;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talletia.handservice.R;
import com.talletia.handservice.ui.online.model.FaqItem;
import com.talletia.handservice.ui.online.service.FaqCache;
import com.talletia.handservice.ui.online.task.CategoryUpdateThread;

import java.util.ArrayList;
import java.util.List;

public class OnlineFaqListActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Static and replaced by createHandler in every onCreate, so code reaching it through the
	 * class gets the handler of the most recently created instance.
	 */
	public static Handler handler;
	FaqAdapter adapter;

	ListView listView;
	private ProgressBar progressBar; // loading...
	LinearLayout loadingView, emptyView;
	RelativeLayout listContainer;

	int lastVisibleItem = 0;
	public FaqCache faqLoader;
	int currentPage;

	public boolean canLoadMore = true;

	List<String> tags = new ArrayList<String>();

	int pageNumber = 1; // request which page of faq
	int maxPages = 0; // max number of current page
	int pageSize = 500;
	String sortType = "hottest";

	List<FaqItem> faqs = null;

	BroadcastReceiver resultReceiver = new FaqUpdateReceiver(this);

	private void startUpdateThread() {// start to update faqs
		Log.e("onlineFaqListActivity", "start a thread to update all faq data");
		new CategoryUpdateThread(this, handler).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.empty_view) { // click on empty view
			// Swaps to the loading view only while the empty view is showing; either way, every
			// click on it starts the update thread.
			if (emptyView.getVisibility() == View.VISIBLE) { // is currently
																// empty
				emptyView.setVisibility(View.GONE); // hide empty view
				listContainer.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
			}

			startUpdateThread();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_faq_list);

		initViews();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initViews.
		unregisterReceiver(resultReceiver);
		super.onDestroy();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!canLoadMore)
			return;
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		// Ceiling division: with pageSize 500, 500 visible items give page 1 and 501 give page 2.
		// Message 25 goes out only when that page number changes.
		int pageNum = lastVisibleItem % pageSize == 0 ? lastVisibleItem / pageSize : lastVisibleItem / pageSize + 1;
		if (pageNum != currentPage) {
			currentPage = pageNum;
			handler.sendEmptyMessage(25);
		}

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!canLoadMore)
			return;
		// Acts only once the last list item is visible. pageNumber grows on each such call even
		// past maxPages, and after message 26 is sent canLoadMore stays false until other code
		// sets it back.
		if (lastVisibleItem == faqs.size()) {
			if (++pageNumber <= maxPages) {
				listView.setSelection(lastVisibleItem);
				canLoadMore = false;
				handler.sendEmptyMessage(26);
			}
		}

	}

	final int loadFaqList() {
		if (faqs != null) {
			faqs.clear();
		}
		// Reads page 1 with up to 1000 items regardless of pageSize; a null result shows the empty
		// view, which the user can tap to retry.
		faqs = faqLoader.getFaqs(1, 1000, sortType);
		adapter = new FaqAdapter(this, faqs);
		listView.setAdapter(adapter);

		if (faqs == null) {
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			listContainer.setVisibility(View.GONE);
		} else {
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			listContainer.setVisibility(View.VISIBLE);
		}
		return 1;
	}

	private void createHandler() {
		handler = new FaqUpdateHandler(this);
	}

	public void initViews() {

		// empty view
		loadingView = (LinearLayout) findViewById(R.id.loading_view);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		emptyView = (LinearLayout) findViewById(R.id.empty_view);
		emptyView.setOnClickListener(this);

		// content listview
		listContainer = (RelativeLayout) findViewById(R.id.list_container);
		listView = (ListView) findViewById(R.id.faq_list);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new FaqItemClickListener3(this));

		// The handler must exist before startUpdateThread passes it to the thread.
		createHandler();
		faqLoader = new FaqCache(this);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("faq_list_success");
		intentFilter.addAction("faq_list_error");
		registerReceiver(resultReceiver, intentFilter);
		startUpdateThread();
	}

	public void broadcastAction(String action) {
		Intent actionIntent = new Intent(action);
		sendBroadcast(actionIntent);
	}

	/**
	 * Unlike loadFaqList, uses pageSize and changes no views or fields.
	 */
	public List<FaqItem> fetchFaqs(int pageNumber) {
		List<FaqItem> faqItems = faqLoader.getFaqs(pageNumber, pageSize, sortType);
		return faqItems;
	}

}
