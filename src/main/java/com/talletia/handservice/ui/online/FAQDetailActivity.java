/*
 * Shows one FAQ entry: its title comes from the launching intent, and its content is loaded on a
 * background thread from the network or a local cache. While it loads, the screen switches between
 * loading, error and content layouts. The worker thread writes the shared faqItem field and
 * reports the outcome to a handler as message 1 or 2. showFaqDetail renders faqItem and turns the
 * URLs in its content into tappable links. Tapping the error layout runs the load again.
 */
package com.talletia.handservice.ui.online;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.util.LayoutStyleUtil;
import com.talletia.handservice.ui.main.BaseActivity2;
import com.talletia.handservice.ui.online.net.FaqFetcher;
import com.talletia.handservice.ui.online.net.FaqNetworkUtil;
import com.talletia.handservice.ui.online.cache.FaqCache;
import com.talletia.handservice.ui.online.faq.FaqItem;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FAQDetailActivity extends BaseActivity2 implements View.OnClickListener {
	/**
	 * Receives the result codes that loadFaq posts from its worker thread; it is built with a
	 * reference to this activity.
	 */
	private Handler handler = new FaqHandler(this);
	private TextView contentView;
	private TextView titleView;
	private RelativeLayout emptyLayout;
	private LinearLayout loadingLayout;
	private LinearLayout errorLayout;
	/**
	 * Written by the loading thread and read by showFaqDetail and hasContent; it stays null when
	 * neither the network nor the cache yields an entry.
	 */
	private FaqItem faqItem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (LayoutStyleUtil.useAlternateLayout()){
			setContentView(R.layout.activity_faq_detail_style2);
		}else {
			setContentView(R.layout.activity_faq_detail);
		}

		
		this.setBackKeyCallBack();
		setTitleText(R.string.faq_detail_title);
		
		emptyLayout = findViewById(R.id.rlFaq);
		titleView = findViewById(R.id.title);
		contentView = findViewById(R.id.detail);
		
		// getExtras() is used without a null check, so the activity must be started with extras; a
		// missing title keeps the layout's own text.
		String s = getIntent().getExtras().getString("faqTitle");
		if (s != null) {
			titleView.setText(s);
		}
		
		loadingLayout = this
				.findViewById(R.id.loading_layout);
		errorLayout = this.findViewById(R.id.retryLayout);
		errorLayout.setOnClickListener(this);
		showLoadingState();
		startLoad();
	}

	public void startLoad() {
		LoadFaqThread loadThread = new LoadFaqThread();
		loadThread.start();
	}

	/**
	 * Each of the three view-state methods leaves exactly one of the loading, error and content
	 * layouts visible.
	 */
	private void showContent() {
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
	}

	private void showLoadingState() {
		loadingLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
	}

	final void showErrorState() {
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
	}

	public void showFaqDetail() {
		if (faqItem != null) {
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
			String content = faqItem.getContent();
			// Null or empty content is treated the same as a failed load.
			if (content != null && !"".equals(content)) {
				// make every URL found in the content clickable
				Matcher matcher = Pattern.compile("http[s]{0,1}://[0-9a-zA-Z./]+").matcher(content);
				ArrayList<String> urls = new ArrayList<>();
				SpannableString spannable = new SpannableString(content);
				while (matcher.find()) {
					String url = matcher.group(0);
					Log.d("msghand", "matchedString: " + url);
					urls.add(url);
				}
				int from = 0;
				for (String url : urls) {
					if (content.contains(url)) {
						int start = content.indexOf(url, from);
						int end = url.length() + start;
						spannable.setSpan(new URLSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						from = end;
					}
				}
				contentView.setText(spannable);
				showContent();
			} else {
				showErrorState();
			}
		} else {
			showErrorState();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.retryLayout) {
			showLoadingState();
			startLoad();
		}
	}

	class LoadFaqThread extends Thread {
		@Override
		public void run() {
			loadFaq();
		}
	}

	/**
	 * When offline, the entry is read from the cache; a cached entry with empty content posts 2
	 * and stops. When online, a fetched entry with content is saved to the cache, and otherwise
	 * the cache is used. Any exception falls back to the cache and posts 2. All other paths post
	 * 1, even when faqItem ends up null.
	 */
	private void loadFaq() {
		Bundle  bundle = this.getIntent().getExtras();
		// Bundle.getInt returns 0 if the extra is absent; the id is turned into a string to serve
		// as the cache key.
		int faqid = bundle.getInt("faqid");
		FaqCache faqCache = new FaqCache(FAQDetailActivity.this);
		try {
			if (!FaqNetworkUtil.isNetworkAvailable(this)) {
				faqItem = faqCache.getFaq(faqid + "");
				if (faqItem != null && !hasContent()) {
					handler.sendEmptyMessage(2);
					return;
				}
			} else {
				faqItem = FaqFetcher.fetchFaqDetail(faqid, null, this);
				if (faqItem != null) {
					if (hasContent()) {
						faqCache.saveFaq(faqItem);
					} else {
						faqItem = faqCache.getFaq(faqid + "");
					}
				} else {
					faqItem = faqCache.getFaq(faqid + "");
				}
			}
		} catch (Exception ex) {
			faqItem = faqCache.getFaq(faqid + "");
			handler.sendEmptyMessage(2);
			return;
		}
		handler.sendEmptyMessage(1);
	}

	/**
	 * Applies the same null-or-empty test that showFaqDetail uses.
	 */
	private boolean hasContent() {
		boolean bHasContent = false;
		if (faqItem != null) {
			String str = faqItem.getContent();
			if (str != null && !"".equals(str))
				bHasContent = true;
		}
		return bHasContent;
	}

}
