/*
 * Hosts a two-page FAQ screen in which each page is the window of an activity started through a
 * LocalActivityManager: OnlineFaqListActivity for the hot page and TypeListAct for the category
 * page. Two tab labels and a ViewPager keep the shown page and the selected tab in step. A search
 * panel animates in over the screen, and viewState records whether it is hidden, open, or open
 * with the keyboard requested. The cancel button, the search bar and the back key step back
 * through those states. initViews must run after setContentView, and its init steps must keep
 * their order, because initViewPager needs context and localActivityManager already set.
 */
package com.talletia.handservice.ui.online;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.ui.main.BaseActivity2;
import com.talletia.handservice.ui.online.model.FaqItem;
import com.talletia.handservice.ui.online.service.FaqCache;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends BaseActivity2 implements View.OnClickListener {
	/**
	 * Created in initViews; loadFaqs creates one itself if it is still null when a search runs.
	 */
	public FaqCache faqLoader;

	private LocalActivityManager localActivityManager;
	private ViewPager viewPager;
	private TextView hotTab, categoryTab;// tabs
	private int screenWidth;// 屏幕宽度
	BarView barView;
	/**
	 * Index of the page last reported by onPageSelected.
	 */
	private int currentPage;
	private int lastPage;
	private Context context;

	LinearLayout tabLayout;
	ListView listView;
	FaqAdapter faqAdapter;
	List<FaqItem> faqs = new ArrayList<FaqItem>();

	/**
	 * Values of viewState: 0 means the panel is hidden, 1 means the panel is open without the
	 * keyboard, and 2 means the panel is open with the edit field focused and the keyboard
	 * requested.
	 */
	int stateNormal = 0;
	int stateSearchPanel = 1;
	int stateSearchActive = 2;
	int viewState = stateNormal;
	private LinearLayout searchBar;
	// search view
	ImageView searchButton, clearButton;
	RelativeLayout searchPanel;
	TextView cancelButton;

	EditText searchEdit;
	InputMethodManager inputMethodManager;
	/**
	 * Shared length in milliseconds of every search and cancel animation below.
	 */
	int animationDuration = 600;

	View firstView, secondView;


	View.OnKeyListener keyListener = new SearchKeyListener(this);

	TextWatcher textWatcher = new SearchTextWatcher(this);

	public Handler handler = new MoreHandler(this);

	/**
	 * Only screenWidth is read later: onPageScrolled multiplies the page index by it to turn
	 * scroll callbacks into a pixel offset.
	 */
	private void initBarView() {
		barView = (BarView) findViewById(2131231007);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		screenWidth = dm.widthPixels;
	}

	private void initTabs() {
		tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		hotTab = (TextView) findViewById(R.id.hot);
		categoryTab = (TextView) findViewById(R.id.category);
		hotTab.setText(getString(R.string.online_faq_hot_button));
		categoryTab.setText(getString(R.string.online_faq_category_button));

		// Indexes 0 and 1 match the order in which initViewPager adds the pages.
		hotTab.setOnClickListener(new TabClickListener(0));
		categoryTab.setOnClickListener(new TabClickListener(1));

	}

	private void initSearchViews() {

		searchBar = (LinearLayout) findViewById(R.id.searchbar);
		searchBar.setOnClickListener(this);

		cancelButton = (TextView) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);

		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.setHintTextColor(getResources().getColor(R.color.gray_light));
		searchEdit.addTextChangedListener(textWatcher);
		searchEdit.setOnKeyListener(keyListener);

		searchButton = (ImageView) findViewById(R.id.search_indicator);
		searchButton.setOnClickListener(this);
		clearButton = (ImageView) findViewById(R.id.clear_button);
		clearButton.setOnClickListener(this);

		searchPanel = (RelativeLayout) findViewById(R.id.search_panel);
		// The panel starts hidden so the screen opens in stateNormal; the search indicator makes
		// it visible before animating it in.
		searchPanel.setVisibility(View.GONE);
		firstView = findViewById(R.id.footer);
		secondView = findViewById(R.id.header);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Opens the panel straight into stateSearchActive and skips stateSearchPanel.
		case R.id.search_indicator:
			// show searchPanel first
			searchPanel.setVisibility(View.VISIBLE);
			showSearchPanel(searchPanel);
			searchEdit.requestFocus();
			showKeyboard(searchEdit);
			viewState = stateSearchActive;
			break;
		// Cancel and the search bar step back one state per click: from the active state only the
		// keyboard goes away, a second click hides the panel, and a click with the panel hidden
		// closes the activity.
		case R.id.cancel_button:
		case R.id.searchbar:
			if (viewState == stateNormal) {
				hideKeyboard();
				finish();
			} else if (viewState == stateSearchPanel) {
				hideSearchPanel(searchPanel);
				viewState = stateNormal;
			} else if (viewState == stateSearchActive) {
				hideKeyboard();
				viewState = stateSearchPanel;

			}
			break;
		case R.id.clear_button:
			// setText fires the TextWatcher registered in initSearchViews, as typed edits do.
			searchEdit.setText("");
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_more);
		initViews(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Tears down the two page activities started in initViewPager; true marks them as
		// finishing.
		localActivityManager.dispatchDestroy(true);
		hideKeyboard();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the cancel button, back from stateSearchActive hides the whole panel at once. In
		// stateNormal the activity finishes and the event still falls through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (viewState == stateNormal) {
				hideKeyboard();
				finish();
			} else if (viewState == stateSearchPanel) {
				hideSearchPanel(searchPanel);
				viewState = stateNormal;
				return true;
			} else if (viewState == stateSearchActive) {
				hideSearchPanel(searchPanel);
				viewState = stateNormal;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewPager1);
		List<View> list = new ArrayList<View>();
		// The adapter is built on the same list the two page views are then added to, so it holds
		// both pages before setAdapter is called.
		FaqPagerAdapter mPagerAdapter = new FaqPagerAdapter(list);
		list.add(startTabView("hot", new Intent(context, OnlineFaqListActivity.class)));
		list.add(startTabView("category", new Intent(context, TypeListAct.class)));
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new PageChangeListener());

		// The page-change listener is attached only after setCurrentItem(0), so the first tab has
		// to be marked here directly.
		selectTab(0);
	}

	private void initViews(Bundle savedInstanceState) {
		// true runs the manager in single mode, where only one embedded activity is resumed at a
		// time.
		localActivityManager = new LocalActivityManager(this, true);
		// Passing the saved state lets the embedded activities restore their own state.
		localActivityManager.dispatchCreate(savedInstanceState);

		context = this;
		initSearchViews();
		initTabs();
		initBarView();
		initViewPager();
		listView = (ListView) findViewById(R.id.faq_list3);
		faqAdapter = new FaqAdapter(this, faqs);
		listView.setAdapter(faqAdapter);
		listView.setOnItemClickListener(new MoreItemClickListener(this));
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		faqLoader = new FaqCache(this);
	}

	private void hideKeyboard() {
		// Does nothing when the service is missing or no view has focus, and any exception is
		// swallowed.
		try {
			if (inputMethodManager != null) {
				View v = MoreActivity.this.getCurrentFocus();
				if (v != null) {
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Slides the panel in from one of its own widths to the right while fading it from 0.1 to 0.8
	 * opacity; fill-after keeps it at the final position and opacity.
	 */
	public AnimationSet createSearchShowAnimation() {
		TranslateAnimation translateAnimation = null;

		AnimationSet set = new AnimationSet(true);

		// 绘图过程中，实例化一个TranslateAnimation 对象,绘图前先进部移动
		translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(animationDuration);
		translateAnimation.setFillAfter(true);
		translateAnimation.setInterpolator(new AccelerateInterpolator());
		set.addAnimation(translateAnimation);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 0.8f);
		alphaAnimation.setDuration(animationDuration);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		set.addAnimation(alphaAnimation);
		set.setFillAfter(true);
		return set;
	}

	/**
	 * Shrinks the cancel button toward its left edge, vertically centred, and fades it out. At the
	 * end the animation is cleared and the view set GONE, so it no longer takes space or clicks.
	 */
	public AnimationSet createCancelHideAnimation() {
		ScaleAnimation scaleAnimation = null;

		AnimationSet set = new AnimationSet(true);
		scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f,

		ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

		scaleAnimation.setDuration(animationDuration);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setInterpolator(new AccelerateInterpolator());
		set.addAnimation(scaleAnimation);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(animationDuration);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		set.addAnimation(alphaAnimation);

		set.setFillAfter(true);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				cancelButton.clearAnimation();
				cancelButton.setVisibility(View.GONE);
			}
		});
		return set;
	}

	/**
	 * Reverse of createCancelHideAnimation; the button is made visible as soon as the animation
	 * starts so the growing view can be drawn.
	 */
	public AnimationSet createCancelShowAnimation() {
		ScaleAnimation scaleAnimation = null;

		AnimationSet set = new AnimationSet(true);
		scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

		scaleAnimation.setDuration(animationDuration);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setInterpolator(new AccelerateInterpolator());
		set.addAnimation(scaleAnimation);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1f);
		alphaAnimation.setDuration(animationDuration);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		set.addAnimation(alphaAnimation);

		set.setFillAfter(true);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				cancelButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
		return set;
	}

	/**
	 * Fades the panel from 0.8 to 0 with no movement, then clears the animation and hides the
	 * panel so it stops covering the screen.
	 */
	public AnimationSet createSearchHideAnimation() {
		TranslateAnimation translateAnimation = null;

		AnimationSet set = new AnimationSet(true);

		// 绘图过程中，实例化一个TranslateAnimation 对象,绘图前先进部移动
		translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(animationDuration);
		translateAnimation.setFillAfter(true);
		translateAnimation.setInterpolator(new AccelerateInterpolator());
		set.addAnimation(translateAnimation);

		// 绘图过程中，实例化一个alphaAnimation 对象
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 0.0f);
		alphaAnimation.setDuration(animationDuration);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		set.addAnimation(alphaAnimation);
		set.setFillAfter(true);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				searchPanel.clearAnimation();
				searchPanel.setVisibility(View.GONE);
			}
		});
		return set;
	}

	/**
	 * The panel and the cancel button animate together, so the button shrinks away while the panel
	 * slides in.
	 */
	public void showSearchPanel(RelativeLayout layout) {
		layout.startAnimation(createSearchShowAnimation());
		cancelButton.startAnimation(createCancelHideAnimation());
	}

	/**
	 * Searches for the single query string and is called from LoadFaqThread, off the main thread.
	 * faqs ends up as the returned list, or as a new empty list when the result is null or empty;
	 * in both cases the previous list is cleared before the field is repointed.
	 */
	private void loadFaqs(String query) {
		String[] SearchStrings = { query };

		if (faqLoader == null) {
			faqLoader = new FaqCache(this);
		}
		List<FaqItem> tmpItems = faqLoader.searchFaqs(SearchStrings);
		if (tmpItems != null && tmpItems.size() > 0) {
			faqs.clear();
			faqs = tmpItems;
		} else {
			faqs.clear();
			faqs = new ArrayList<FaqItem>();
		}
	}

	/**
	 * Counterpart of showSearchPanel: the panel fades out and the cancel button grows back.
	 */
	public void hideSearchPanel(RelativeLayout layout) {
		layout.startAnimation(createSearchHideAnimation());
		cancelButton.startAnimation(createCancelShowAnimation());
	}

	/**
	 * Runs loadFaqs on its own thread, then sends empty message 8 to the given handler once the
	 * search has finished.
	 */
	class LoadFaqThread extends Thread {
		String keyword;
		Handler handler;

		public LoadFaqThread(String keyword, Handler handler) {
			this.keyword = keyword;
			this.handler = handler;
		}

		public void run() {
			loadFaqs(keyword);
			handler.sendEmptyMessage(8);
		}
	}

	/**
	 * 页卡标题点击监听事件
	 * 
	 */
	class TabClickListener implements View.OnClickListener {
		int tabIndex = 0;

		public TabClickListener(int index) {
			this.tabIndex = index;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(tabIndex);
		}
	}

	/**
	 * 生成TabView投影，默认情况下或激活
	 * 
	 * @param tabTag
	 *            tag
	 * @param intent
	 *            intent
	 * @return view
	 */
	private View startTabView(String tabTag, Intent intent) {
		// Starts or resumes the activity under that tag and returns the root view of its window,
		// which then serves as a pager page.
		return localActivityManager.startActivity(tabTag, intent).getDecorView();
	}

	/**
	 * 页卡切换
	 * 
	 * @param tab
	 *            tab
	 */
	private void selectTab(int tab) {

		// 标记被选中的页卡
		if (tab == 0) {
			hotTab.setSelected(true);
			categoryTab.setSelected(false);
		} else if (tab == 1) {
			hotTab.setSelected(false);
			categoryTab.setSelected(true);
		}
	}

	/**
	 * SHOW_IMPLICIT asks for the keyboard without forcing it; failures are ignored, as in
	 * hideKeyboard.
	 */
	private void showKeyboard(EditText editText) {
		try {
			if (inputMethodManager != null) {
				inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		} catch (Exception e) {

		}

	}

	/** 页卡切换监听 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		int startPage = lastPage; // 上次的页数

		@Override
		public void onPageScrolled(int arg0, float arg1, int pix) {
			// Converts the scroll into pixels from the left of page 0. With screenWidth 720, page
			// 1 scrolled by 100 pixels gives 1 * 720 + 100 = 820, which becomes the message code
			// sent to pageHandler.
			int pageOffset = arg0 * screenWidth + pix;
			Log.e("TAG", pageOffset + "");
			if (pageOffset >= 0)
				pageHandler.sendEmptyMessage(pageOffset);
		}

		@Override
		public void onPageSelected(int currentPager) {
			viewPager.setCurrentItem(currentPager);
			// Records the page and moves the tab highlight, whether the change came from a swipe
			// or a tab click.
			currentPage = currentPager;
			selectTab(currentPage);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	// moves the tab underline while the pages scroll
	private Handler pageHandler = new PageScrollHandler(this);

}
