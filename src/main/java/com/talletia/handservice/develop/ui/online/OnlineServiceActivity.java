/*
 * Runs a two-pane support screen inside HandServiceMainActivity: an FAQ pane, where typed
 * questions go to AskAndAnswerTask and come back as clickable FAQ lists, and a live-agent pane,
 * where text and pictures travel through LabourChat. Background threads and tasks report by
 * posting to mHandler, and its switch turns each result code into chat rows, status icons and
 * history records written through ProviderCommon. Each outgoing row gets an int session id, and
 * five maps keyed by that id link the row's layout, spinner, time label, picture view and stored
 * payload, so later send results and resend taps find the right row. Stored history is paged back
 * in above the existing rows, and an auto-advancing three-page ad banner sits over the FAQ pane;
 * it is filled from a cached file or from built-in drawables and then refreshed from the network.
 */
package com.talletia.handservice.develop.ui.online;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.feedback.sdk.FeedbackManager;
import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.about.UpdateDialogActivity;
import com.talletia.handservice.develop.ui.aftersale.evaluate.ServiceEvaluateActivity;
import com.talletia.handservice.develop.ui.aftersale.function.MiscHelper;
import com.talletia.handservice.develop.ui.labour.LabourChat;
import com.talletia.handservice.develop.ui.labour.bean.MessageSendBean;
import com.talletia.handservice.develop.ui.labour.domain.ChatMessage;
import com.talletia.handservice.develop.ui.labour.util.SharePreferenceUtil;
import com.talletia.handservice.develop.ui.labour.util.ResultCode;
import com.talletia.handservice.develop.ui.main.AdBanner;
import com.talletia.handservice.develop.ui.main.HandServiceMainActivity;
import com.talletia.handservice.develop.ui.main.SendEditInterface;
import com.talletia.handservice.develop.ui.main.UIUtils;
import com.talletia.handservice.develop.ui.online.bean.FAQBean;
import com.talletia.handservice.develop.ui.online.common.ComContext;
import com.talletia.handservice.develop.ui.online.common.StringUtils;
import com.talletia.handservice.develop.ui.online.dao.FAQDao;
import com.talletia.handservice.develop.ui.online.db.HistoryInfo;
import com.talletia.handservice.develop.ui.online.db.ProviderCommon;
import com.talletia.handservice.develop.ui.online.task.AskAndAnswerTask;
import com.talletia.handservice.develop.ui.online.task.getFaqBypageNo;
import com.talletia.handservice.develop.ui.user.UserLoginController;
import com.talletia.handservice.develop.ui.vas.VASUtils;
import com.talletia.handservice.develop.util.EmotIcon;
import com.talletia.handservice.develop.util.NetUtil;
import com.talletia.handservice.develop.util.statistics;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SendEditInterface so the parent activity's input bar can push FAQ questions (onText),
 * agent messages (onLabourText), held input, pane switches and chat teardown into this screen;
 * init registers the activity with the parent.
 */
public class OnlineServiceActivity extends Activity implements OnClickListener,
		SendEditInterface {

	private static final String TAG = "OnlineServiceActivity";

	/**
	 * Request code for picking or capturing a picture; onActivityResult matches it and then hands
	 * the chosen file to ShowImgActivity for the second step.
	 */
	private static int RESULT_LOAD_IMAGE = 1;

	/**
	 * Request code for the ShowImgActivity step, whose result carries the original and the
	 * compressed picture paths that are then sent to the agent.
	 */
	private static int RESULT_SEND_IMAGE = 2;

	private RelativeLayout banner_view;

	TextView faqGreetTextTime;

	TextView faqCommonTextTime;

	LinearLayout faqHotButtonLayout;

	TextView faqHotButton;

	TextView faq1;

	TextView faq2;

	TextView faq3;

	TextView faq4;

	public FAQDao faqDao;

	/**
	 * FAQ page behind the numbered rows; message 3 replaces it with getFAQBeanList(1), and
	 * initTitleLayout and openFaq read it by index.
	 */
	List<FAQBean> faqBeanList = new ArrayList<FAQBean>();

	int pageNo = 1;

	int totalPage = 0;

	int totalRecord;

	/**
	 * Rows asked for per FAQ page, passed with type to FAQDao.getFaqPage; message 3 needs at least
	 * four of them to count the load as a success.
	 */
	int pageSize = 5;

	private String type = "hottest";

	public static final String CATE_ID = "classid";

	public static final String CATE_NAME = "className";

	int COMMON_CONTENT_TYPE_FAQ = 0;

	/**
	 * Set to COMMON_CONTENT_TYPE_FAQ by initTitleLayout and compared in onClick before a numbered
	 * FAQ row may open anything.
	 */
	int COMMON_FAQ_BUTTON_CURRENT_STATE = 0;

	/**
	 * View types stored in MyTag: 0 for the fixed buttons, which onClick tells apart by their view
	 * id, and 1 for FAQ titles inside an answer list, which open FAQDetailActivity with their faq
	 * id.
	 */
	int COMMON_VIEW_TYPE = 0;

	int MULTIPLE_TEXTVIEW_TYPE = 1;

	/**
	 * History page counters: each pull pre-increments one and passes it with systemTime to
	 * ProviderCommon, so the first pull asks for page 1 and each later pull for the next page.
	 */
	int requestOnlineHistoryTime = 0;

	int requestLabourHistoryTime = 0;

	/**
	 * Captured once in init and passed with every history query, so all queries in this screen's
	 * life get the same timestamp.
	 */
	long systemTime = 0;

	/**
	 * Null until the delayed Runnable in requestLabour creates it 1.5 s after a successful
	 * request; breakConnection checks for null before closing it.
	 */
	private LabourChat labourchat = null;

	int CURRENT_TAB_STATE_ONLINE = 0;

	int CURRENT_TAB_STATE_LABOUR = 1;

	/**
	 * Which pane is showing: initLabourService sets LABOUR and closeChat sets ONLINE. History
	 * paging, refresh handling and the FAQ retry tap read it.
	 */
	int CURRENT_TAB_STATE = CURRENT_TAB_STATE_ONLINE;

	/**
	 * Spinner or failure icon per session id; rows built with id -1 get no entry here and no entry
	 * in the time or payload maps.
	 */
	HashMap<Integer, ImageView> progressImageHashMap = new HashMap<Integer, ImageView>();

	/**
	 * Payload kept for resending: {text} for text rows, {picPath, compressPath} for picture rows.
	 * compressPath is left out when null was passed.
	 */
	HashMap<Integer, JSONObject> contentHashMap = new HashMap<Integer, JSONObject>();

	/**
	 * Time label per session id; it shows the sending text, the send-failure text or the clock
	 * time, depending on the latest result for that id.
	 */
	HashMap<Integer, TextView> timeHashMap = new HashMap<Integer, TextView>();

	/**
	 * Text bubble layouts whose FaqContentTag holds the content and the resend flag; the reply and
	 * SENDRESULT cases set that flag for the matching id.
	 */
	HashMap<Integer, LinearLayout> contentLayoutMap = new HashMap<Integer, LinearLayout>();

	/**
	 * Picture views for live and resendable pictures; SENDRESULT looks here when the id has no
	 * text bubble, and resend taps use it to tell a picture from a text row.
	 */
	HashMap<Integer, ImageView> picViewMap = new HashMap<Integer, ImageView>();

	/**
	 * Id of a row whose resend is waiting for an agent session to open; -1 means none.
	 * sendUserInfo consumes it and resets it to -1 once CAN_SEND_USER_INPUT arrives.
	 */
	int mSessionIdRequestLabor = -1;

	/**
	 * Shared counter for FAQ questions, labour messages and resendable history rows. Every caller
	 * takes sessionId++, so it gets the current value.
	 */
	int sessionId = 0;

	/**
	 * Set by CLOSE_CHAT and cleared by each successful requestLabour; while it is true,
	 * breakConnection leaves the chat object alone.
	 */
	boolean labourClosedByServer = false;

	public boolean isLaborServerRuning() {
		return labourServerRunning;
	}

	/**
	 * True from a successful requestLabour until NO_SERVICE_TIME, FAILD_CONNECT_LABOUR,
	 * NOACCTIVETOOFFLINE, CLOSE_CHAT or a client-side breakConnection; the resend methods and the
	 * picture flow send directly only while it is true.
	 */
	boolean labourServerRunning = false;

	TextView faq5;

	/**
	 * Starts true and becomes false once the FAQ page loads, or once the not-supported branch
	 * opens the chat pane on matching devices; from then on showNetLayout does nothing.
	 */
	private boolean mIsNetLayoutVisible = true;

	/**
	 * Makes sure the request greeting in initLabourService is added only on the first switch to
	 * the agent pane.
	 */
	private boolean mIsLaborServiceFirst = true;
	/**
	 * The first switch to the agent pane loads one page of stored agent history; later pages come
	 * from pull-to-refresh or the history button.
	 */
	private boolean mIsHistoryAdd = false;
	/**
	 * Items held while an agent session is being requested. sendUserInfo sends the text first,
	 * otherwise the picture pair, and clears what it sent.
	 */
	private String mUserInputMsg = "";
	private String mPicturePath = "";
	private String mPicCompressPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView; Android throws if a window
		// feature is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onlineservice_layout);
		init();
	}

	/**
	 * Each start replaces the single-thread scheduler that advances the banner every 2 s, after a
	 * first delay of 2 s. initViewPager rebuilds the banner on every start until a network load
	 * has set loadAdBanner.
	 */
	@Override
	protected void onStart() {
		Log.e(TAG, "onStart");
		initViewPager();
		OnlineAnimationUtil.startLoadingAnimation(loadingRound1, loadingRound2);
		// Shuts down any scheduler left from an earlier start, so two tasks do not advance the
		// banner at once.
		if (scheduledExecutorService != null) scheduledExecutorService.shutdown();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(),
				2, 2, TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Stops auto-advance while the screen is hidden; onStart creates a fresh scheduler.
		if (scheduledExecutorService != null) scheduledExecutorService.shutdown();
		super.onStop();
	}

	/**
	 * Wires the views and listeners, then starts the FAQ load. getParent() must be a
	 * HandServiceMainActivity or the cast throws; the same holds for every handler branch that
	 * calls the parent.
	 */
	public void init() {
		spu = new SharePreferenceUtil(this);
		((HandServiceMainActivity) getParent()).setSendEditInterface(this);
		systemTime = System.currentTimeMillis();
		faqScrollView = (ElasticScrollView) findViewById(R.id.online_scroll_layout);
		// A pull-to-refresh on either pane waits 300 ms on a worker thread, then posts 1000 (FAQ)
		// or 1001 (agent) to mHandler. Both codes run OnReceiveData on the main thread, which
		// picks the pane from CURRENT_TAB_STATE and loads one more page of history.
		faqScrollView.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(300);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Message message = mHandler.obtainMessage(
								1000, "new Text");
						mHandler.sendMessage(message);
					}
				});
				thread.start();
			}
		});

		labourScrollView = (ElasticScrollView) findViewById(R.id.labour_scroll_layout);
		labourScrollView.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(300);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Message message = mHandler.obtainMessage(
								1001, "new Text");
						mHandler.sendMessage(message);
					}
				});
				thread.start();
			}
		});

		// Any touch on either pane hides the soft keyboard; returning false lets the scroll view
		// still handle the gesture.
		faqScrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((HandServiceMainActivity) getParent()).hiddenSoftInput();
				return false;
			}
		});
		labourScrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((HandServiceMainActivity) getParent()).hiddenSoftInput();
				return false;
			}
		});

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated FAQ and agent bodies go in at child index 1 of their scroll views; history
		// rows later go in at the same index, so they land above these bodies.
		View faq = inflater.inflate(R.layout.online_service_linearlayout, null);

		TextView greetTextView = (TextView) faq.findViewById(R.id.online_server_text);
		// The greeting text depends on the device variant UIUtils reports; every branch converts
		// full-width characters to half-width before display.
		if(UIUtils.isXingXing()){
			greetTextView.setText(StringUtils.fullToHalfChange(getString(R.string.online_server_greet_xingxing)));
		}else if(UIUtils.isXingXingOne()){
			greetTextView.setText(StringUtils.fullToHalfChange(getString(R.string.online_server_greet_xingxingOne)));
		}else if(UIUtils.isTianJi()){
			greetTextView.setText(StringUtils.fullToHalfChange(getString(R.string.online_server_greet_tianji)));
		}else{
			greetTextView.setText(StringUtils.fullToHalfChange(getString(R.string.online_server_greet)));
		}
		
		faqLinearLayout = (LinearLayout) faq;
		faqScrollView.addChild(faq, 1);

		// The first numbered row gets the hot-title badge, and rows 2 to 5 get the plain number
		// background.
		findViewById(R.id.online_faq_1_title_img).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.hot_title));

		findViewById(R.id.online_faq_2_title_img).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.number_bg));

		findViewById(R.id.online_faq_3_title_img).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.number_bg));

		findViewById(R.id.online_faq_4_title_img).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.number_bg));

		findViewById(R.id.online_faq_5_title_img).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.number_bg));

		View labour = inflater
				.inflate(R.layout.labour_service_linearlayout, null);
		labourLinearLayout = (LinearLayout) labour;
		labourScrollView.addChild(labour, 1);

		scrollRelativeLayout = (RelativeLayout) findViewById(R.id.online_service_scroll_layout);
		loadingRound1 = (ImageView) findViewById(R.id.loading_round_1);
		loadingRound2 = (ImageView) findViewById(R.id.loading_round_2);
		loadingRoundLayout = (LinearLayout) findViewById(R.id.loading_data_progress_layout);
		netLayout = (LinearLayout) findViewById(R.id.network_failure_layout);
		onlineNetLayout = (LinearLayout) findViewById(R.id.online_net_layout);
		onlineRequestFailureTextView = (TextView) findViewById(R.id.online_request_failure_text);

		initButton();

		// If no locale has been saved yet, one is derived from the system locale, saved and
		// applied; any exception falls back to en-us, which is saved and applied the same way.
		String locale;
		try {
			locale = StringUtils.getLocale(this);
			if (locale == null) {
				locale = initLanguage();
				Log.e("WelcomeActivity", "language=" + locale);
				StringUtils.saveLocale(this, locale);
				StringUtils.setLanguage(this, locale);
			}
		} catch (Exception e) {
			locale = "en-us";
			StringUtils.saveLocale(this, locale);
			StringUtils.setLanguage(this, locale);
		}

		// Initialises mobile data in ComContext, then starts the first FAQ page request, whose
		// outcome arrives through mHandler.
		ComContext.initMobileData(this);
		requestData();

		feedbackManger = new FeedbackManager(this);
	}

	/**
	 * Runs getFaqBypageNo on its own thread; case 3 of mHandler then reads the stored FAQ page
	 * back from FAQDao.
	 */
	private void requestData() {
		Log.e(TAG, "start a thread to update first 4 faq data");
		new getFaqBypageNo(this, mHandler).start();
	}

	/**
	 * Copies the first three FAQ titles into rows 2 to 4; row 1 is the fixed system-update link
	 * and row 5 the more-FAQ link. With five beans, indices 0 to 2 fill faq2 to faq4 and index 3
	 * returns. With fewer than three, the remaining rows keep their old text.
	 */
	private void initTitleLayout(int type) {

		if (type == COMMON_CONTENT_TYPE_FAQ) {
			COMMON_FAQ_BUTTON_CURRENT_STATE = COMMON_CONTENT_TYPE_FAQ;
			for (int i = 0; i < faqBeanList.size(); i++) {
				if (i == 0) {
					faq2.setText(StringUtils.fullToHalfChange(faqBeanList
							.get(i).getFaq_title()));
				} else if (i == 1) {
					faq3.setText(StringUtils.fullToHalfChange(faqBeanList
							.get(i).getFaq_title()));
				} else if (i == 2) {
					faq4.setText(StringUtils.fullToHalfChange(faqBeanList
							.get(i).getFaq_title()));
				} else {
					return;
				}
			}
		}
	}

	ElasticScrollView faqScrollView;

	ElasticScrollView labourScrollView;

	LinearLayout faqLinearLayout;

	LinearLayout labourLinearLayout;

	private ImageView loadingRound1;

	private ImageView loadingRound2;

	private LinearLayout loadingRoundLayout;

	RelativeLayout scrollRelativeLayout;

	private LinearLayout netLayout;

	LinearLayout onlineNetLayout;

	TextView onlineRequestFailureTextView;

	/**
	 * Called on CAN_SEND_USER_INPUT, once the agent session can take messages. It sends at most
	 * one held item, in this order: typed text, then a picture pair, then a row whose resend
	 * started the session. Each field is cleared so the item is not sent twice.
	 */
	private void sendUserInfo() {
		if (!mUserInputMsg.equals("")) {
			onLabourText(mUserInputMsg);
			mUserInputMsg = "";
		} else if (!mPicturePath.equals("") && !mPicCompressPath.equals("")) {
			int id = sessionId++;
			addClientPicToBottom(mPicturePath, id, mPicCompressPath);

			Intent data = new Intent();
			data.putExtra("path", mPicturePath);
			data.putExtra("compresspath", mPicCompressPath);
			Log.e("LabourDebug", "sendUserInfo-picPath:" + mPicturePath);
			Log.e("LabourDebug", "sendUserInfo-compressPath:" + mPicCompressPath);
			labourchat.sendMsg(data, System.currentTimeMillis(), id);
			mPicturePath = "";
			mPicCompressPath = "";

		} else if (mSessionIdRequestLabor != -1) {
			int id = mSessionIdRequestLabor;
			mSessionIdRequestLabor = -1;
			if (contentLayoutMap.containsKey(id)) {
				LinearLayout contentLayout = contentLayoutMap.get(id);
				FaqContentTag tag = (FaqContentTag) contentLayout.getTag();
				String content = tag.getContent();
				Log.e("LabourDebug", "sendUserInfo-id:" + id);
				Log.e("LabourDebug", "sendUserInfo-text:" + content);
				labourchat.sendMsg(content, System.currentTimeMillis(), true,
						id);
			} else if (picViewMap.containsKey(id)) {
				// The picture payload comes from contentHashMap; if the compressPath key is
				// absent, getString throws and the send is skipped with only a stack trace.
				JSONObject jsonObject;
				try {
					jsonObject = contentHashMap.get(id);
					String picPath = jsonObject.getString("picPath");
					String compressPath = jsonObject.getString("compressPath");
					Log.e("LabourDebug", "sendUserInfo-picPath:" + picPath);
					Log.e("LabourDebug", "sendUserInfo-picCompressPath:"
							+ compressPath);
					Intent data = new Intent();
					data.putExtra("path", picPath);
					data.putExtra("compresspath", compressPath);
					labourchat.sendMsg(data, System.currentTimeMillis(), id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Shows the connected notice, formatted with the agent name, or with the default name string
	 * when the name is empty; LABOUR_CHAT_OK passes an empty string for a null obj.
	 */
	private void showLabourChatInfo(String name) {
		String s;
		if (name.equals("")) {
			s = getString(R.string.labour_char_name);
		} else {
			s = name;
		}
		String temp = getString(R.string.labour_chat_info);
		String info = String.format(temp, s);
		ChatMessage cm = new ChatMessage();
		cm.setLeft(false);
		cm.setMessage(info);

		// Process emotion
		cm.setMessage(EmotIcon.getInstance(OnlineServiceActivity.this).process(
				cm.getMessage(), cm, true));

		// The processed message is parsed as HTML with img tags resolved by imageGetter; the
		// unprocessed info string is kept separately, so a long press copies plain text.
		Spanned spanned = Html.fromHtml(
				getProcessedString(cm.getMessage()), imageGetter, null);
		addLabourServerContentToBottom(info, spanned);
	}

	/**
	 * Holds text typed before an agent session exists; sendUserInfo sends it when
	 * CAN_SEND_USER_INPUT arrives. A later call overwrites an earlier text that has not been sent.
	 */
	public void saveUserInput(String msg) {
		Log.e(TAG, "saveUserInput:" + msg);
		mUserInputMsg = msg;
	}

	/**
	 * Forwards the agent's plain text to the parent's notification, and does nothing when there is
	 * no parent.
	 */
	private void showMsgNotification(String msg) {
		HandServiceMainActivity parentActivity = (HandServiceMainActivity) getParent();
		if (parentActivity != null) {
			parentActivity.showMsgNotification(msg);
		}
	}

	/**
	 * Exposes mHandler so callers outside this class can post the same result codes this screen
	 * handles.
	 */
	public Handler getOnlineHandler(){
		return mHandler;
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

				case 1000: {
					OnReceiveData();
					break;
				}

				case 1001: {
					OnReceiveData();
					break;
				}
				// FAQ load finished. Four or more rows count as success and reveal the chat pane
				// and the parent's send bar; fewer rows, or null, show the network-failure layout.
				// In both cases the next page of FAQ history is loaded.
				case 3: {
					faqBeanList = getFAQBeanList(1);
					if (faqBeanList != null && faqBeanList.size() >= 4) {
						Log.e(TAG, "three faq get success");
						initTitleLayout(COMMON_CONTENT_TYPE_FAQ);
						faqGreetTextTime.setText(getLocalTime());
						faqCommonTextTime.setText(getLocalTime());
						OnlineAnimationUtil.stopLoadingAnimation(loadingRound1,
								loadingRound2);
						loadingRoundLayout.setVisibility(View.GONE);
						scrollRelativeLayout.setVisibility(View.VISIBLE);
						onlineNetLayout.setVisibility(View.GONE);
						mIsNetLayoutVisible = false;

						((HandServiceMainActivity) getParent())
								.visiableSendLayout();

					} else {
						OnlineAnimationUtil.stopLoadingAnimation(loadingRound1,
								loadingRound2);
						loadingRoundLayout.setVisibility(View.GONE);
						onlineRequestFailureTextView
								.setText(getString(R.string.network_failure));
						netLayout.setVisibility(View.VISIBLE);
					}
					// load online history
					addOnlineHistoryToTop(++requestOnlineHistoryTime, false);
					// addOnlineHistoryToTop has already posted a scroll to the top; this bottom
					// scroll, posted after it, runs later, so the pane ends at the bottom.
					mHandler.post(mFaqScrollToBottomRunnable);
					break;
				}

				// The server does not support FAQs. On devices matched by the UIUtils check, the
				// intelligent view is hidden but the chat pane and send bar still open; on other
				// devices a not-supported message is shown.
				case 5: {
					Log.e(TAG, "three faq not support");
					OnlineAnimationUtil.stopLoadingAnimation(loadingRound1,
							loadingRound2);
					loadingRoundLayout.setVisibility(View.GONE);

					if (UIUtils.isZTE()) {
						((HandServiceMainActivity) getParent()).hideIntelligentView();
						scrollRelativeLayout.setVisibility(View.VISIBLE);
						mIsNetLayoutVisible = false;
						onlineNetLayout.setVisibility(View.GONE);
						((HandServiceMainActivity) getParent())
								.visiableSendLayout();
					} else {
						onlineRequestFailureTextView
								.setText(getString(R.string.server_not_support));
						netLayout.setVisibility(View.VISIBLE);
					}
					
					break;
				}

				// Network error during the FAQ load: the spinner stops and the failure layout is
				// shown; tapping that layout (view id 99999989) retries.
				case 6: {
					Log.e(TAG, "three faq network error");
					OnlineAnimationUtil.stopLoadingAnimation(loadingRound1,
							loadingRound2);
					loadingRoundLayout.setVisibility(View.GONE);
					onlineRequestFailureTextView
							.setText(getString(R.string.network_failure));
					netLayout.setVisibility(View.VISIBLE);
					break;
				}

				case 9: {
					// Answer for question arg1: clears its resend flag, hides its spinner and
					// stamps the time, then adds a not-matched notice for an empty answer_faqlist
					// or a numbered answer list otherwise. A JSON error after the row update adds
					// no reply.
					int id = msg.arg1;
					if (contentLayoutMap.containsKey(id)) {
						LinearLayout contentLayout = contentLayoutMap.get(id);
						FaqContentTag tag = (FaqContentTag) contentLayout
								.getTag();
						tag.setResend(false);
					}

					if (progressImageHashMap.containsKey(id)) {
						ImageView proImageView = progressImageHashMap.get(id);
						stopProgressImageAnimation(proImageView);
						proImageView.setVisibility(View.GONE);
					}

					if (timeHashMap.containsKey(id)) {
						TextView timeTextView = timeHashMap.get(id);
						timeTextView.setText(getLocalTime());
					}

					JSONObject askAnswerJsonObject = (JSONObject) msg.obj;
					JSONArray jsonArray;
					try {
						jsonArray = askAnswerJsonObject.getJSONObject("answer")
								.getJSONArray("answer_faqlist");
						if (jsonArray == null || jsonArray.length() == 0) {
							String text = getString(R.string.ask_answer_not_match);
							addFaqServerContentToBottom(text);
						} else {
							addServerMultipleTextToBottom(jsonArray);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}

				case 10: {
					// No answer for question arg1: the row is marked delivered as in case 9, and
					// the not-matched notice is added.
					int id = msg.arg1;
					if (contentLayoutMap.containsKey(id)) {
						LinearLayout contentLayout = contentLayoutMap.get(id);
						FaqContentTag tag = (FaqContentTag) contentLayout
								.getTag();
						tag.setResend(false);
					}
					if (progressImageHashMap.containsKey(id)) {
						ImageView proImageView = progressImageHashMap.get(id);
						stopProgressImageAnimation(proImageView);
						proImageView.setVisibility(View.GONE);
					}
					if (timeHashMap.containsKey(id)) {
						TextView timeTextView = timeHashMap.get(id);
						timeTextView.setText(getLocalTime());
					}
					String text = getString(R.string.ask_answer_not_match);
					addFaqServerContentToBottom(text);
					break;
				}

				case 11: {
					// Shows the same network-failure state as case 6.
					OnlineAnimationUtil.stopLoadingAnimation(loadingRound1,
							loadingRound2);
					loadingRoundLayout.setVisibility(View.GONE);
					onlineRequestFailureTextView
							.setText(getString(R.string.network_failure));
					netLayout.setVisibility(View.VISIBLE);
					break;
				}

				case 12: {
					// Question arg1 failed: the row is marked resendable, shows the failure text,
					// and its spinner becomes a failure icon whose tap retries.
					Log.e(TAG, "Constant.ASK_ANSWER_FAILURE");
					final int id = msg.arg1;
					Log.e(TAG, "Id2=" + id);

					if (contentLayoutMap.containsKey(id)) {
						LinearLayout contentLayout = contentLayoutMap.get(id);
						FaqContentTag tag = (FaqContentTag) contentLayout
								.getTag();
						tag.setResend(true);
					}

					if (timeHashMap.containsKey(id)) {
						TextView timeTextView = timeHashMap.get(id);
						timeTextView.setText(getString(R.string.send_failure));
					}

					if (progressImageHashMap.containsKey(id)) {
						Log.e(TAG, "Contain :" + id);
						final ImageView proImageView = progressImageHashMap
								.get(id);
						stopProgressImageAnimation(proImageView);
						proImageView.setBackgroundResource(R.drawable.failure);
						proImageView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Re-reads the stored question and runs AskAndAnswerTask again
								// under the same id, so the reply lands on this row; a missing
								// payload or a JSON error puts the failure icon back.
								JSONObject jsonObject = contentHashMap.get(id);
								proImageView
										.setBackgroundResource(R.drawable.refresh_loading);
								startProgressImageAnimation(proImageView);
								if (timeHashMap.containsKey(id)) {
									TextView timeTextView = timeHashMap.get(id);
									timeTextView
											.setText(getString(R.string.sending));
								}

								try {
									if (jsonObject != null) {
										String text = jsonObject
												.getString("text");
										if (CURRENT_TAB_STATE == CURRENT_TAB_STATE_ONLINE) {
											if (timeHashMap.containsKey(id)) {
												TextView timeTextView = timeHashMap
														.get(id);
												timeTextView
														.setText(getString(R.string.sending));
											}
											new AskAndAnswerTask(
													OnlineServiceActivity.this,
													mHandler, text, id).start();
										}

									} else {
										proImageView
												.setBackgroundResource(R.drawable.failure);
										stopProgressImageAnimation(proImageView);
									}
								} catch (Exception e) {
									proImageView
											.setBackgroundResource(R.drawable.failure);
									stopProgressImageAnimation(proImageView);
								}
							}
						});
					}
					break;
				}

				// Agent connected; obj may carry the agent's name.
				case ResultCode.LABOUR_CHAT_OK: {
					Log.e(TAG, "ResultCode.LABOUR_CHAT_OK");
					String name;
					if (msg.obj == null) {
						name = "";
					} else {
						name = (String) msg.obj;
					}
					showLabourChatInfo(name);
					break;
				}

				// Waiting in the agent queue: offers the leave-a-message button.
				case ResultCode.CUSTERTOM_QUEUE_WAIT: {
					Log.e(TAG, "ResultCode.CUSTERTOM_QUEUE_WAIT");
					addMessageLeaveButtonToBottom();
					break;
				}

				// Incoming agent message. Only left-side messages are shown. A null or "null" text
				// is stored and shown as the server-busy notice instead. Every shown message is
				// first saved as identity 1 (server row), so it comes back with the agent history.
				case ResultCode.SUCCESS: {
					Log.e(TAG, "ResultCode.SUCCESS");
					ChatMessage cm = (ChatMessage) msg.obj;
					if (cm != null) {
						Log.e(TAG, "receive from service:id:" + cm.getFromId()
								+ "msg:" + cm.getMessage());
						if (cm.isLeft()) {
							if (cm.getMessage() == null
									|| cm.getMessage().equalsIgnoreCase("null")) {
								HistoryInfo historyInfo = new HistoryInfo();
								historyInfo.setIndentity(1);
								historyInfo
										.setConversations(getString(R.string.chat_server_busy));
								historyInfo.setTime(System.currentTimeMillis());
								historyInfo
										.setText(getString(R.string.chat_server_busy));
								ProviderCommon.insertLabourHistoryInfo(
										OnlineServiceActivity.this,
										historyInfo);
								addLabourServerContentToBottom(getString(R.string.chat_server_busy));
								break;
							}

							HistoryInfo historyInfo = new HistoryInfo();
							historyInfo.setIndentity(1);
							historyInfo.setConversations(cm.getMessage());
							historyInfo.setTime(System.currentTimeMillis());
							historyInfo.setText(cm.getTextMessage());
							ProviderCommon.insertLabourHistoryInfo(
									OnlineServiceActivity.this, historyInfo);

							Spanned spanned = Html.fromHtml(
									getProcessedString(cm.getMessage()), imageGetter,
									null);
							// With a show name, the seat layout adds a line naming the sender;
							// without one, the plain server row is used.
							String seat = cm.getShowName();
							showMsgNotification(cm.getTextMessage());
							
							if (seat == null || seat.equalsIgnoreCase("")) {
								addLabourServerContentToBottom(
										cm.getTextMessage(), spanned);
							} else {
								addLabourServerContentToBottom(seat,
										cm.getTextMessage(), spanned);
							}
						}
					} else {
						Log.e(TAG, "cm == null");
					}
					break;
				}

				// Outcome of an agent send, keyed by getSessionID(). The row's resend flag follows
				// the result, and the row goes to agent history as identity 20 or 10 (text sent or
				// failed) or 22 or 12 (picture sent or failed). addLabourHistory reads identity/10
				// == 1 as resendable and identity%10 as 0 for text or 2 for a picture; for
				// example, 12 gives 1 and 2, a resendable picture.
				case ResultCode.SENDRESULT: {
					Log.e(TAG, "ResultCode.SENDRESULT");
					MessageSendBean messageSendBean;
					try {
						messageSendBean = (MessageSendBean) msg.obj;
						if (messageSendBean != null) {
							Log.e(TAG,
									"MessageSendBean.isResult()="
											+ messageSendBean.isResult());
							int id = messageSendBean.getSessionID();
							Log.e(TAG,
								"MessageSendBean.getSessionID()="
										+ messageSendBean.getSessionID());
							Log.e("LabourDebug", "sessionId:" + id);
							if (contentLayoutMap.containsKey(id)) {
								LinearLayout contentLayout = contentLayoutMap.get(id);
								FaqContentTag tag = (FaqContentTag) contentLayout.getTag();
								tag.setResend(!messageSendBean.isResult());
	
								
								String content = tag.getContent();
								ChatMessage cm = new ChatMessage();
								cm.setMessage(content);
	
								// Process emotion
								cm.setMessage(EmotIcon.getInstance(
										OnlineServiceActivity.this).process(
										cm.getMessage(), cm, true));
	
								HistoryInfo historyInfo = new HistoryInfo();
								if (messageSendBean.isResult()) {
									historyInfo.setIndentity(20);
								} else {
									historyInfo.setIndentity(10);
								}
								
								historyInfo.setConversations(cm.getMessage());
								historyInfo.setTime(System.currentTimeMillis());
								historyInfo.setText(content);
								Log.e("LabourDebug",
										"sendresult:"
												+ messageSendBean.isResult());
								Log.e("LabourDebug", "text:" + content);
								Log.e("LabourDebug", "conversation:"
										+ cm.getMessage());
								ProviderCommon.insertLabourHistoryInfo(
										OnlineServiceActivity.this, historyInfo);
							}else if(picViewMap.containsKey(id)){
								ImageView contentView = picViewMap.get(id);
								FaqContentTag tag = (FaqContentTag) contentView.getTag();
								tag.setResend(!messageSendBean.isResult());
								HistoryInfo historyInfo = new HistoryInfo();
								historyInfo.setConversations("");
								historyInfo.setTime(System.currentTimeMillis());
								if(messageSendBean.isResult()){
									historyInfo.setIndentity(22);
								}else{
									historyInfo.setIndentity(12);
								}
								// Picture history keeps the original path in picFilePath and the
								// compressed path in text, and addLabourHistory passes text back
								// as compresspath.
								JSONObject jsonObject = contentHashMap.get(id);
								if (jsonObject != null) {
									String picPath = jsonObject.getString("picPath");
									String compressPath = jsonObject.getString("compressPath");
									historyInfo.setPicFilePath(picPath);
									historyInfo.setText(compressPath);
								}
								ProviderCommon.insertLabourHistoryInfo(
										OnlineServiceActivity.this, historyInfo);
							}
								
							// Success hides the spinner and shows the time. Failure shows the
							// failure icon with a retry tap that resends the text or picture under
							// the same id.
							if (messageSendBean.isResult()) {
								Log.e(TAG, "labour send success sessoinId :"
										+ id);
								if (progressImageHashMap.containsKey(id)) {
									ImageView proImageView = progressImageHashMap.get(id);
									stopProgressImageAnimation(proImageView);
									proImageView.setVisibility(View.GONE);
								}
								if (timeHashMap.containsKey(id)) {
									TextView timeTextView = timeHashMap.get(id);
									timeTextView.setText(getLocalTime());
								} 
							} else {
								Log.e(TAG, "labour send failure sessoinId :"
										+ id);
								if (timeHashMap.containsKey(id)) {
									TextView timeTextView = timeHashMap.get(id);
									timeTextView.setText(getString(R.string.send_failure));
								}
								if (progressImageHashMap.containsKey(id)) {
									final ImageView proImageView = progressImageHashMap.get(id);
									stopProgressImageAnimation(proImageView);
									proImageView.setBackgroundResource(R.drawable.failure);
									proImageView.setVisibility(View.VISIBLE);
									proImageView.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											JSONObject jsonObject = contentHashMap.get(id);
											proImageView.setBackgroundResource(R.drawable.refresh_loading);
											startProgressImageAnimation(proImageView);
											if (timeHashMap.containsKey(id)) {
												TextView timeTextView = timeHashMap.get(id);
												timeTextView.setText(getString(R.string.sending));
											}
											// stopProgressImage resets the row to the failure
											// state; the resend method then starts the spinner
											// again when it goes ahead, and leaves the row failed
											// when a preference check blocks it.
											stopProgressImage(id);
											if(contentLayoutMap.containsKey(id)){
												reSendLaborInfo(id);
											}else{
												reSendPicInfo(id);
											}
										}
									});
								}
							}
						}
					} catch (Exception e) {
					}
					break;
				}

				// Agent session ready: sends whatever was held and records a consultation
				// statistic.
				case ResultCode.CAN_SEND_USER_INPUT: {
					Log.e(TAG, "ResultCode.CAN_SEND_USER_INPUT");
					sendUserInfo();
					statistics.sendStatisticsInfo("labour_consultants");
					break;
				}

				// Outside service hours: marks the session stopped and offers leave-a-message.
				case ResultCode.NO_SERVICE_TIME: {
					Log.e(TAG, "ResultCode.NO_SERVICE_TIME");
					labourServerRunning = false;
					addMessageLeaveButtonToBottom();
					break;
				}

				// No agent could be reached: marks the session stopped and offers a reconnect
				// button.
				case ResultCode.FAILD_CONNECT_LABOUR: {
					Log.e(TAG, "ResultCode.FAILD_CONNECT_LABOUR");
					labourServerRunning = false;
					addConnectButtonToBottom();
					break;
				}

				// Closed for inactivity: shows the closing notice and the evaluation button.
				case ResultCode.NOACCTIVETOOFFLINE: {
					Log.e(TAG, "ResultCode.NOACCTIVETOOFFLINE");
					labourServerRunning = false;
					String greet = getString(R.string.labour_chat_close);
					ChatMessage cm = new ChatMessage();
					cm.setLeft(false);
					cm.setMessage(greet);

					cm.setMessage(EmotIcon.getInstance(
							OnlineServiceActivity.this).process(cm.getMessage(),
							cm, true));
					
					Spanned spanned = Html.fromHtml(cm.getMessage(), imageGetter,
							null);
					addLabourServerContentToBottom(greet, spanned);
					addEvaluateButtonToBottom();
					break;
				}

				// The server closed the chat; labourClosedByServer stops breakConnection from
				// closing it again from this side.
				case ResultCode.CLOSE_CHAT: {
					Log.e(TAG, "ResultCode.CLOSE_CHAT");
					labourServerRunning = false;
					labourClosedByServer = true;
					addEvaluateButtonToBottom();
					break;
				}

				default:
					break;
			}
		}
	};

	/**
	 * Reads one page of the hottest FAQs from a new FAQDao, pageSize rows per page; the result may
	 * be null, which case 3 allows for.
	 */
	public List<FAQBean> getFAQBeanList(int pageNo) {
		faqDao = new FAQDao(this);
		List<FAQBean> list = faqDao.getFaqPage(pageNo, pageSize, type);
		if (list == null) {
			Log.e(TAG, "list == null");
		}
		return list;
	}

	/**
	 * Maps the system locale to a supported language string through StringUtils.
	 */
	private String initLanguage() {
		String sysLocale = StringUtils.getSystemLocale(this);
		String supportLanguage = StringUtils.getSupportLanguageString(sysLocale);
		return supportLanguage;

	}

	/**
	 * Finds the five FAQ rows, the hot button and the failure layout, tags each with a MyTag whose
	 * view id onClick dispatches on, and routes their clicks here. netLayout must already be
	 * assigned, which init does before calling this.
	 */
	private void initButton() {

		faqHotButtonLayout = (LinearLayout) findViewById(R.id.faq_hot_button_layout);
		faqHotButtonLayout.setTag(new MyTag(COMMON_VIEW_TYPE,
				99999997, -1, ""));

		faqHotButton = (TextView) findViewById(R.id.faq_hot_button);
		faq1 = (TextView) findViewById(R.id.online_faq_1_content);
		faq2 = (TextView) findViewById(R.id.online_faq_2_content);
		faq3 = (TextView) findViewById(R.id.online_faq_3_content);
		faq4 = (TextView) findViewById(R.id.online_faq_4_content);
		faq5 = (TextView) findViewById(R.id.online_faq_5_content);

		faq1.setTag(new MyTag(COMMON_VIEW_TYPE, 99999995, -1,
				""));
		faq2.setTag(new MyTag(COMMON_VIEW_TYPE, 99999994, -1, ""));
		faq3.setTag(new MyTag(COMMON_VIEW_TYPE, 99999993, -1, ""));
		faq4.setTag(new MyTag(COMMON_VIEW_TYPE, 99999992, -1, ""));
		faq5.setTag(new MyTag(COMMON_VIEW_TYPE, 99999991, -1, ""));

		// Row 1 is fixed system-update text and row 5 fixed more-FAQ text; rows 2 to 4 are filled
		// later by initTitleLayout.
		faq1.setText(StringUtils.fullToHalfChange(getString(R.string.system_update_title)));

		faq1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		faq1.getPaint().setAntiAlias(true);

		faq2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		faq2.getPaint().setAntiAlias(true);

		faq3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		faq3.getPaint().setAntiAlias(true);

		faq4.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		faq4.getPaint().setAntiAlias(true);

		faq5.setText(StringUtils.fullToHalfChange(getString(R.string.online_category_faq_5)));
		faq5.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		faq5.getPaint().setAntiAlias(true);

		// Row numbers pass through fullToHalfChange like the other texts.
		TextView onlineFaq1Sign = (TextView) findViewById(R.id.online_faq_1);
		onlineFaq1Sign.setText(StringUtils.fullToHalfChange("1"));

		TextView onlineFaq2Sign = (TextView) findViewById(R.id.online_faq_2);
		onlineFaq2Sign.setText(StringUtils.fullToHalfChange("2"));

		TextView onlineFaq3Sign = (TextView) findViewById(R.id.online_faq_3);
		onlineFaq3Sign.setText(StringUtils.fullToHalfChange("3"));

		TextView onlineFaq4Sign = (TextView) findViewById(R.id.online_faq_4);
		onlineFaq4Sign.setText(StringUtils.fullToHalfChange("4"));

		TextView onlineFaq5Sign = (TextView) findViewById(R.id.online_faq_5);
		onlineFaq5Sign.setText(StringUtils.fullToHalfChange("5"));
		faqGreetTextTime = (TextView) findViewById(R.id.server_greet_text_time);
		faqCommonTextTime = (TextView) findViewById(R.id.faq_common_text_time);

		faqHotButtonLayout.setOnClickListener(this);
		faq1.setOnClickListener(this);
		faq2.setOnClickListener(this);
		faq3.setOnClickListener(this);
		faq4.setOnClickListener(this);
		faq5.setOnClickListener(this);

		netLayout.setOnClickListener(this);
		netLayout.setTag(new MyTag(COMMON_VIEW_TYPE,
				99999989, -1, ""));

		banner_view = (RelativeLayout) findViewById(R.id.banner_view);
	}

	/**
	 * Every view routed here must carry a MyTag or the cast fails. Fixed views dispatch on view
	 * id: 99999997 hot button, 99999995 system update, 99999994 to 99999992 FAQ rows 2 to 4
	 * (indices 0 to 2 of faqBeanList), 99999991 more FAQs, 99999990 one more history page for the
	 * active pane, 99999989 retry of the FAQ load. Answer-list titles open their FAQ by id.
	 */
	@Override
	public void onClick(View v) {
		MyTag tag = (MyTag) v.getTag();
		int viewType = tag.getViewType();
		int viewId = tag.getViewId();
		int faqId = tag.getFaqId();
		String faqTitle = tag.getFaqTitle();

		if (viewType == COMMON_VIEW_TYPE) {
			if (viewId == 99999997) {
				setHotFaqCommonContent();
				initTitleLayout(COMMON_CONTENT_TYPE_FAQ);

			} else if (viewId == 99999995) {
				if (COMMON_FAQ_BUTTON_CURRENT_STATE == COMMON_CONTENT_TYPE_FAQ) {
					openSyetemUpdateActivity();
				}
			} else if (viewId == 99999994) {
				if (COMMON_FAQ_BUTTON_CURRENT_STATE == COMMON_CONTENT_TYPE_FAQ) {
					openFaq(0);
				}
			} else if (viewId == 99999993) {
				if (COMMON_FAQ_BUTTON_CURRENT_STATE == COMMON_CONTENT_TYPE_FAQ) {
					openFaq(1);
				}
			} else if (viewId == 99999992) {
				if (COMMON_FAQ_BUTTON_CURRENT_STATE == COMMON_CONTENT_TYPE_FAQ) {
					openFaq(2);
				}
			} else if (viewId == 99999991) {
				if (COMMON_FAQ_BUTTON_CURRENT_STATE == COMMON_CONTENT_TYPE_FAQ) {
					try {
						((HandServiceMainActivity) getParent())
								.startMoreFaqActivity();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (viewId == 99999990) {
				if (CURRENT_TAB_STATE == CURRENT_TAB_STATE_ONLINE) {
					addOnlineHistoryToTop(++requestOnlineHistoryTime, true);
				} else if (CURRENT_TAB_STATE == CURRENT_TAB_STATE_LABOUR) {
					addLabourHistory(++requestLabourHistoryTime, true, true);
				}
			} else if (viewId == 99999989) {
				// A retry from the failure layout swaps that layout for the loading spinner before
				// requesting again.
				if (netLayout.getVisibility() == View.VISIBLE) {
					netLayout.setVisibility(View.GONE);
					loadingRoundLayout.setVisibility(View.VISIBLE);
					OnlineAnimationUtil.startLoadingAnimation(loadingRound1,
							loadingRound2);
				}
				requestData();
			}

		} else if (viewType == MULTIPLE_TEXTVIEW_TYPE) {
			Intent intent = new Intent();
			intent.putExtra("faqid", faqId);
			intent.putExtra("faqTitle", faqTitle);
			intent.setClass(OnlineServiceActivity.this, FAQDetailActivity.class);
			startActivity(intent);
		}
	}

	public boolean isNetLayoutVisible() {
		return mIsNetLayoutVisible;
	}

	/**
	 * Swaps the chat pane for the offline layout or back, but only until the FAQ page has loaded.
	 */
	public void showNetLayout(boolean bShow) {
		if (mIsNetLayoutVisible) {
			if (bShow) {
				scrollRelativeLayout.setVisibility(View.GONE);
				onlineNetLayout.setVisibility(View.VISIBLE);
			} else {
				onlineNetLayout.setVisibility(View.GONE);
				scrollRelativeLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void openSyetemUpdateActivity() {
		Intent intent = new Intent(OnlineServiceActivity.this,
				SystemUpdateActivity.class);
		startActivity(intent);
	}

	/**
	 * Records a hit and a click for the FAQ id, then opens its detail page; an index past the end
	 * of faqBeanList is caught and nothing opens.
	 */
	private void openFaq(int order) {
		try {
			FAQBean faqBean = faqBeanList.get(order);

			ComContext.addHit("faqHitArray",
					String.valueOf(faqBean.getFaq_id()));
			ComContext.addClickFaqRecord(String.valueOf(faqBean.getFaq_id()));

			Intent intent = new Intent();
			intent.putExtra("faqid", faqBean.getFaq_id());
			intent.putExtra("faqTitle", faqBean.getFaq_title());
			intent.setClass(OnlineServiceActivity.this, FAQDetailActivity.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Only recolours the hot button; onClick then refills the titles through initTitleLayout.
	 */
	private void setHotFaqCommonContent() {
		faqHotButton.setTextColor(getResources().getColor(R.color.black));

	}

	/**
	 * Scrolls so the last row is visible: the sum of the children's measured heights minus the
	 * view's own height. For example, children of 300 and 1200 px in an 800 px view give 700. A
	 * result of zero or less means everything fits, so nothing scrolls.
	 */
	private Runnable mFaqScrollToBottomRunnable = new Runnable() {
		@Override
		public void run() {
			int childHeight;
			int count = faqScrollView.getChildCount();
			childHeight = 0;
			for (int i = 0; i < count; i++)
				childHeight += faqScrollView.getChildAt(i).getMeasuredHeight();

			int off = childHeight - faqScrollView.getHeight();

			if (off > 0)
				faqScrollView.scrollTo(0, off);
		}
	};

	private Runnable mFaqScrollToTopRunnable = new Runnable() {
		@Override
		public void run() {
			faqScrollView.scrollTo(0, 0);
		}
	};

	public void addFaqServerContentToBottom(String content) {
		// The scroll is posted to mHandler rather than run inline, so it runs after this call has
		// added the row.
		faqLinearLayout.addView(createServerChatItemLayout(content,
				getLocalTime()));
		mHandler.post(mFaqScrollToBottomRunnable);
	}

	public void addLabourServerContentToBottom(String content) {
		labourLinearLayout.addView(createServerChatItemLayout(content,
				getLocalTime()));
		mHandler.post(mLabourScrollToBottomRunnable);
	}

	/**
	 * Same calculation as the FAQ version, applied to the agent pane.
	 */
	private Runnable mLabourScrollToBottomRunnable = new Runnable() {
		@Override
		public void run() {
			int childHeight;
			int count = labourScrollView.getChildCount();
			childHeight = 0;
			for (int i = 0; i < count; i++)
				childHeight +=
						labourScrollView.getChildAt(i).getMeasuredHeight();

			int off = childHeight - labourScrollView.getHeight();

			if (off > 0)
				labourScrollView.scrollTo(0, off);
		}
	};

	private Runnable mLabourScrollToTopRunnable = new Runnable() {
		@Override
		public void run() {
			labourScrollView.scrollTo(0, 0);
		}
	};

	/**
	 * Builds a numbered answer list for a history entry at index 1 of the FAQ pane. At most five
	 * titles are shown; with more, a next-page link passes the whole array as a JSON string to
	 * FAQSearchNextPageActivity. For example, 8 results show titles 1 to 5 and a link carrying all
	 * 8. A JSON error drops the whole block.
	 */
	public void addMultipleTextToTop(JSONArray array, String time) {
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View serverContent = inflater.inflate(
					R.layout.server_multiple_text_layout, null);
			LinearLayout multipleLayout = (LinearLayout) serverContent
					.findViewById(R.id.server_multiple_text_linearlayout);
			int total = array.length();
			int showCount;
			if (total > 5) {
				showCount = 5;
			} else {
				showCount = total;
			}
			for (int i = 0; i < showCount; i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				LayoutInflater itemInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View item = itemInflater.inflate(
						R.layout.multi_answer_titleitem_layout, null);
				TextView mumber = (TextView) item.findViewById(R.id.item_number);
				TextView title = (TextView) item.findViewById(R.id.item_content);
				mumber.setText(StringUtils.fullToHalfChange((i + 1) + "."));
				mumber.setTextColor(getResources().getColor(
						R.color.online_tpye_number_color));
				// The tag carries the faq id and title, so a tap opens the detail through onClick
				// and a long press offers to copy the title.
				title.setTag(new MyTag(MULTIPLE_TEXTVIEW_TYPE, -1, jsonObject
						.getInt("faq_id"), jsonObject.getString("faq_title")));
				title.setText(jsonObject.getString("faq_title"));
				title.setLineSpacing(5f, 1.2f);
				title.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				title.getPaint().setAntiAlias(true);
				title.setOnClickListener(this);
				title.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						MyTag tag = (MyTag) v.getTag();
						String content = tag.getFaqTitle();
						Log.e(TAG, "onLongClick content=" + content);
						showClipCopyDialog(OnlineServiceActivity.this, content);
						return false;
					}
				});
				multipleLayout.addView(item);
			}

			// The array is copied into a new one that the link's listener captures.
			if (array.length() > 5) {
				JSONArray array_copy = new JSONArray();
				for (int i = 0; i < array.length(); i++) {
					array_copy.put((JSONObject) array.get(i));
				}
				final JSONArray array_copy_temp = array_copy;
				LayoutInflater itemInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View item = itemInflater.inflate(
						R.layout.multi_answer_nextpage_layout, null);
				TextView nextpage = (TextView) item
						.findViewById(R.id.item_nextpage);
				nextpage.setLineSpacing(5f, 1.2f);
				nextpage.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				nextpage.getPaint().setAntiAlias(true);
				nextpage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("faqNextPage",
								array_copy_temp.toString());
						intent.setClass(OnlineServiceActivity.this,
								FAQSearchNextPageActivity.class);
						startActivity(intent);
					}
				});

				multipleLayout.addView(item);
			}
			TextView timeView = (TextView) serverContent.findViewById(R.id.server_multiple_text_time);
			timeView.setText(time);
			timeView.setTextColor(getResources().getColor(R.color.online_time_color));
			faqScrollView.addChild(serverContent, 1);
			mHandler.post(mFaqScrollToTopRunnable);
		} catch (Exception e) {

		}
	}

	/**
	 * Live-answer counterpart of addMultipleTextToTop: the same five-row limit and next-page link,
	 * but stamped with the current time and appended at the bottom of the FAQ body.
	 */
	public void addServerMultipleTextToBottom(JSONArray array) {
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View serverContent = inflater.inflate(
					R.layout.server_multiple_text_layout, null);
			LinearLayout multipleLayout = (LinearLayout) serverContent
					.findViewById(R.id.server_multiple_text_linearlayout);
			int total = array.length();
			int showCount;
			if (total > 5) {
				showCount = 5;
			} else {
				showCount = total;
			}
			for (int i = 0; i < showCount; i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				LayoutInflater itemInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View item = itemInflater.inflate(
						R.layout.multi_answer_titleitem_layout, null);
				TextView mumber = (TextView) item.findViewById(R.id.item_number);
				TextView title = (TextView) item.findViewById(R.id.item_content);
				mumber.setText(StringUtils.fullToHalfChange((i + 1) + "."));
				mumber.setTextColor(getResources().getColor(R.color.online_tpye_number_color));
				title.setTag(new MyTag(MULTIPLE_TEXTVIEW_TYPE, -1, jsonObject.getInt("faq_id"),
						jsonObject.getString("faq_title")));
				title.setText(jsonObject.getString("faq_title"));
				title.setLineSpacing(5f, 1.2f);
				title.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				title.getPaint().setAntiAlias(true);
				title.setOnClickListener(this);
				title.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						MyTag tag = (MyTag) v.getTag();
						String content = tag.getFaqTitle();
						Log.e(TAG, "onLongClick content=" + content);
						showClipCopyDialog(OnlineServiceActivity.this, content);
						return false;
					}
				});
				multipleLayout.addView(item);
			}

			if (array.length() > 5) {
				JSONArray array_copy = new JSONArray();
				for (int i = 0; i < array.length(); i++) {
					array_copy.put((JSONObject) array.get(i));
				}
				final JSONArray array_copy_temp = array_copy;
				LayoutInflater itemInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View item = itemInflater.inflate(
						R.layout.multi_answer_nextpage_layout, null);
				TextView nextpage = (TextView) item.findViewById(R.id.item_nextpage);
				nextpage.setLineSpacing(5f, 1.2f);
				nextpage.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				nextpage.getPaint().setAntiAlias(true);
				nextpage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("faqNextPage", array_copy_temp.toString());
						intent.setClass(OnlineServiceActivity.this, FAQSearchNextPageActivity.class);
						startActivity(intent);
					}
				});

				multipleLayout.addView(item);
			}

			TextView timeView = (TextView) serverContent
					.findViewById(R.id.server_multiple_text_time);
			timeView.setText(getLocalTime());
			faqLinearLayout.addView(serverContent);
			mHandler.post(mFaqScrollToBottomRunnable);
		} catch (Exception e) {
		}
	}

	/**
	 * Adds the user's question on the right. Any id other than -1 shows a spinner and the sending
	 * text until case 9, 10 or 12 arrives for that id.
	 */
	@SuppressLint("NewApi")
	public void addFaqClientContentToBottom(String content, int sessionId) {

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT;
		faqLinearLayout.addView(createClientChatItemLayout(content,
				getLocalTime(), sessionId), lp);
		mHandler.post(mFaqScrollToBottomRunnable);
	}

	/**
	 * The leave-message button starts the feedback SDK flow and records a statistic; errors are
	 * only logged.
	 */
	public void addMessageLeaveButtonToBottom() {
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View clientView = inflater.inflate(R.layout.message_leave_button_layout, null);
		TextView textView = (TextView) clientView.findViewById(R.id.message_leave_button);
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					feedbackManger.feedback();
					statistics.sendStatisticsInfo("feedback");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		labourLinearLayout.addView(clientView, lp);
		mHandler.post(mLabourScrollToBottomRunnable);
	}

	/**
	 * The evaluation button shows a toast when HASOPTIONED is non-zero in the preferences, and
	 * opens ServiceEvaluateActivity otherwise.
	 */
	public void addEvaluateButtonToBottom() {
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View clientView = inflater.inflate(R.layout.evaluate_button_layout,
				null);
		TextView textView = (TextView) clientView.findViewById(R.id.evaluate_button);
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int hasopt = spu.loadIntSharedPreference("HASOPTIONED");
					if(hasopt != 0){
						hasoption();
					}else {
					
						Intent intent = new Intent(OnlineServiceActivity.this, ServiceEvaluateActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		labourLinearLayout.addView(clientView, lp);
		mHandler.post(mLabourScrollToBottomRunnable);
	}

	/**
	 * Preference store for the agent-chat flags WAITINDEX, INVITEING and HASOPTIONED; init creates
	 * it before any button can be tapped.
	 */
	private SharePreferenceUtil spu;
	/**
	 * The reconnect button starts a new request when no session is running. Otherwise it explains
	 * by toast, with WAITINDEX non-zero taking precedence over INVITEING equal to 1, and says
	 * nothing when neither holds.
	 */
	public void addConnectButtonToBottom() {
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View clientView = inflater.inflate(
				R.layout.labour_chat_connect_button_layout, null);
		TextView textView = (TextView) clientView
				.findViewById(R.id.labour_chat_connect_button);
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					if (!labourServerRunning) {
						Log.e("LabourDebug", "labourServerRunning:"
								+ labourServerRunning);
						requestLabour(true);
					}else{
						if (spu.loadIntSharedPreference("WAITINDEX") != 0){
							Toast.makeText(OnlineServiceActivity.this, getString(R.string.no_labour_on_server), Toast.LENGTH_SHORT).show();
						}else if (1 == spu.loadIntSharedPreference("INVITEING")){
							Toast.makeText(OnlineServiceActivity.this, getString(R.string.no_connected_to_server), Toast.LENGTH_SHORT).show();
						}
					}
				}
				
		});
		labourLinearLayout.addView(clientView, lp);
		mHandler.post(mLabourScrollToBottomRunnable);
	}
	
	protected void hasoption() {
		Toast.makeText(OnlineServiceActivity.this, getString(R.string.opt_hasoption), Toast.LENGTH_SHORT).show();
	}


	/**
	 * Adds a sent picture on the right of the agent pane, registered under sessionId so SENDRESULT
	 * can update it.
	 */
	public void addClientPicToBottom(String filePath, int sessionId, String compresspath) {
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT;
		labourLinearLayout.addView(createClientPicItemLayout(filePath,
				getLocalTime(), sessionId,compresspath), lp);
		mHandler.post(mLabourScrollToBottomRunnable);
	}

	/**
	 * Loads one page of stored FAQ exchanges and inserts each at index 1 of the FAQ pane, answer
	 * first and question second, so each question sits above its answer and later entries sit
	 * above earlier ones. Entries whose identity/10 is 1 come back as failed questions with a new
	 * session id and a retry icon. An empty page shows a toast only when showToast is true.
	 */
	public void addOnlineHistoryToTop(int requestTimes, boolean showToast) {
		ArrayList<HistoryInfo> arrayList = ProviderCommon.getOnlineHistoryInfos(
				OnlineServiceActivity.this, requestTimes, systemTime);
		if (arrayList == null || arrayList.size() == 0) {
			if (showToast) {
				Toast.makeText(OnlineServiceActivity.this,
						getString(R.string.no_history), Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			int length = arrayList.size();
			Log.e(TAG, "length=" + length);
			for (int i = 0; i < length; i++) {
				HistoryInfo item = arrayList.get(i);
				String conversations = item.getConversations();
				int identity = item.getIndentity();

				try {
					JSONObject askAndAnswerObject = new JSONObject(
							conversations);
					Log.e(TAG, "askAndAnswerObject=" + askAndAnswerObject);
					// 此处取得服务器的回答
					try {
						JSONObject answer = askAndAnswerObject
								.getJSONObject("answer");
						if (answer == null) {
							Log.e(TAG, "answer == null");
						} else {
							Log.e(TAG, "answer != null");
						}

						// A missing answer or answer_time throws here and is caught below, so the
						// question is still shown without its answer.
						long answerTime = answer.getLong("answer_time");

						JSONArray answerJsonArray = answer
								.getJSONArray("answer_faqlist");
						if (answerJsonArray == null
								|| answerJsonArray.length() == 0) {
							faqScrollView.addChild(createServerChatItemLayout(
									getString(R.string.ask_answer_not_match),
									systemTimeToFormat(answerTime)), 1);
						} else {
							addMultipleTextToTop(answerJsonArray,
									systemTimeToFormat(answerTime));
						}
					} catch (Exception e) {

					}
					// 此处取得本次用户咨询的问题
					JSONObject ask = askAndAnswerObject.getJSONObject("ask");
					String askTitle = ask.getString("ask_title");
					long askTime = ask.getLong("ask_time");
					String askTimeString = systemTimeToFormat(askTime);
					// For example, identity 10 or 12 gives 1 and a resendable row, while 0 or 20
					// give a plain row with no status icon.
					if (identity / 10 == 1) {
						faqScrollView.addChild(createClientChatItemLayoutResend(
								askTitle, askTimeString, sessionId++), 1);
					} else {
						faqScrollView.addChild(createClientChatItemLayout(
								askTitle, askTimeString, -1), 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		mHandler.post(mFaqScrollToTopRunnable);
	}

	/**
	 * Loads one page of agent history and inserts each row at index 1 of the agent pane.
	 * identity/10 == 1 marks a failed send, which gets a fresh session id and a retry icon;
	 * identity%10 picks the row type: 0 user text, 1 agent text, 2 picture. For example, 22 gives
	 * a delivered picture and 10 a failed text. A bad row is logged and skipped.
	 */
	public void addLabourHistory(int requestTimes, boolean showToast,
			boolean isTop) {
		ArrayList<HistoryInfo> arrayList = ProviderCommon
				.getLabourHistoryInfos(OnlineServiceActivity.this,
						requestTimes, systemTime);
		if (arrayList == null || arrayList.size() == 0) {
			if (showToast) {
				Toast.makeText(OnlineServiceActivity.this,
						getString(R.string.no_history), Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			int length = arrayList.size();

			for (int i = 0; i < length; i++) {
				try {
					HistoryInfo item = arrayList.get(i);
					int indentity = item.getIndentity();
					String conversations = item.getConversations();
					long time = item.getTime();
					String picPath = item.getPicFilePath();
					String text = item.getText();

					boolean bResend = false;
					if (indentity / 10 == 1) {
						bResend = true;
					}
					indentity = indentity % 10;
					// conversations holds the markup form used for display, and text the plain
					// form used for copying and resending.
					Spanned s = Html.fromHtml(
							conversations, imageGetter, null);
					String timeString = systemTimeToFormat(time);
					
					if (indentity == 0) {
						if (bResend) {
							labourScrollView.addChild(
									createClientChatItemLayoutResend(text,
											s, timeString, sessionId++), 1);
						} else {
							labourScrollView.addChild(
									createClientChatItemLayout(text,
											s, timeString, -1), 1);
						}
					} else if (indentity == 1) {
						labourScrollView.addChild(
							createServerChatItemLayout(text, s,
									timeString), 1);
					} else if (indentity == 2) {
						if (bResend) {
							labourScrollView.addChild(createClientPicItemLayoutResend(
									picPath, timeString, sessionId++,text), 1);
							} else {
							labourScrollView.addChild(createClientPicItemLayout(
									picPath, timeString,-1,null), 1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Only an explicit request for older history scrolls to the top; the first load on
		// switching panes scrolls to the bottom instead.
		if (isTop) {
			mHandler.post(mLabourScrollToTopRunnable);
		}
	}

	/**
	 * Adds a server notice with the current time at the top of the FAQ pane.
	 */
	public void addServerHistoryToTop(String content) {
		faqScrollView.addChild(createServerChatItemLayout(content,
				getLocalTime()), 1);
		mHandler.post(mFaqScrollToTopRunnable);
	}

	/**
	 * Hours and minutes on a 24-hour clock, for example 14:05.
	 */
	private String getLocalTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String date = sdf.format(new Date());
		return date;
	}

	/**
	 * The yyyy-MM-dd and HH:mm parts, separated by two spaces.
	 */
	private String systemTimeToFormat(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		String d = sdf.format(date);
		return d;
	}

	@SuppressWarnings("deprecation")
	public static void clipCopy(String content, Context context) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}

	/**
	 * Copy and cancel dialog, two thirds of the screen wide: a 1080 px display gives 1080 - 360 =
	 * 720 px. Touching outside or pressing back cancels it.
	 */
	private void showClipCopyDialog(Context context, final String content) {
		WindowManager wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width
				- (width / 3), ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;

		Dialog dialog = new Dialog(context, R.style.CustomDialog_Cicular);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.clip_copy_selected_layout, null);
		dialog.setContentView(view, lp);

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		LinearLayout copyLayout = (LinearLayout) view
				.findViewById(R.id.clip_cpoy_button);
		LinearLayout cancelLayout = (LinearLayout) view
				.findViewById(R.id.clip_cancel_button);

		copyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e(TAG, "copy");
				try {
					clipCopy(content, context);
					dialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		cancelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e(TAG, "cancel copy");
				try {
					dialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		dialog.show();
	}

	/**
	 * The same dialog with the resend button and its divider shown. isFaq sends the row back
	 * through AskAndAnswerTask; otherwise it goes through the agent chat.
	 */
	private void showCopyResendDialog(Context context, final String content,final int id,final boolean isFaq) {
		WindowManager wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width - (width / 3), ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;

		Dialog dialog = new Dialog(context, R.style.CustomDialog_Cicular);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.clip_copy_selected_layout, null);
		dialog.setContentView(view, lp);

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		LinearLayout sendLayout = (LinearLayout) view.findViewById(R.id.clip_resend_button);
		View divideLineView = view.findViewById(R.id.divide_line);
		sendLayout.setVisibility(View.VISIBLE);
		divideLineView.setVisibility(View.VISIBLE);
		sendLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e(TAG, "resend");
				try {
					if(isFaq){
						reSendFaqInfo(id);
					}else {
						reSendLaborInfo(id);
					}	
					dialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		LinearLayout copyLayout = (LinearLayout) view
				.findViewById(R.id.clip_cpoy_button);
		LinearLayout cancelLayout = (LinearLayout) view
				.findViewById(R.id.clip_cancel_button);

		copyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e(TAG, "copy");
				try {
					clipCopy(content, context);
					dialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		cancelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e(TAG, "cancel copy");
				try {
					dialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		dialog.show();
	}
	
	/**
	 * Picture variant with resend and cancel only; copy is hidden because a picture row has no
	 * text.
	 */
	private void showPicResendDialog(Context context, final int id) {
		WindowManager wm = (WindowManager) context
				.getSystemService(WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width
				- (width / 3), ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;

		Dialog dialog = new Dialog(context, R.style.CustomDialog_Cicular);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.clip_copy_selected_layout, null);
		dialog.setContentView(view, lp);

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		LinearLayout sendLayout = (LinearLayout) view
				.findViewById(R.id.clip_resend_button);
		sendLayout.setVisibility(View.VISIBLE);
		sendLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					reSendPicInfo(id);
					dialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		LinearLayout copyLayout = (LinearLayout) view
				.findViewById(R.id.clip_cpoy_button);
		copyLayout.setVisibility(View.GONE);
		LinearLayout cancelLayout = (LinearLayout) view
				.findViewById(R.id.clip_cancel_button);

		cancelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e(TAG, "cancel copy");
				try {
					dialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		dialog.show();
	}
	
	/**
	 * Resends a stored picture. WAITINDEX non-zero or INVITEING equal to 1 blocks it with a toast.
	 * Otherwise the spinner starts. With no running session, the id is parked in
	 * mSessionIdRequestLabor and a session is requested, and if the request is refused the row
	 * returns to failure after 3 s. With a session running, the picture goes straight to
	 * LabourChat under the same id.
	 */
	private void reSendPicInfo(final int id){
		if(spu.loadIntSharedPreference("WAITINDEX") != 0){
			Toast.makeText(this, getString(R.string.no_labour_on_server), Toast.LENGTH_LONG).show();
		}else if(1 == spu.loadIntSharedPreference("INVITEING")){
			Toast.makeText(this, getString(R.string.no_connected_to_server), Toast.LENGTH_LONG).show();
		}else{
			startProgressImage(id);
			JSONObject jsonObject;
			try {
				jsonObject = contentHashMap.get(id);
				String picPath = jsonObject.getString("picPath");
				String compressPath = jsonObject.getString("compressPath");
				Log.e("LabourDebug","reSendPicInfo-picPath:"+picPath);
				if (!isLaborServerRuning()) {
					mSessionIdRequestLabor = id;
					if (!requestLabour(false)) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								stopProgressImage(id);
							}
						}, 3000);
					}
				} else {
					Intent data = new Intent();
					data.putExtra("path", picPath);
					data.putExtra("compresspath", compressPath);
					labourchat.sendMsg(data, System.currentTimeMillis(), id);
				}
			} catch (Exception e) {
				stopProgressImage(id);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a user bubble for the FAQ pane; the tag holds the raw text and the id for the
	 * long-press copy or resend dialog. With id -1 (history), the spinner is hidden. Otherwise the
	 * row is registered in the id maps, shows the sending text and spins until a reply case
	 * updates it.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private View createClientChatItemLayout(String Content, String timeUI, int sessionId) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View clientView = inflater.inflate(R.layout.client_content_common_layout, null);
		LinearLayout contentLinearLayout = (LinearLayout) clientView.findViewById(R.id.client_content_layout);
		TextView contentView = (TextView) clientView.findViewById(R.id.online_client_text);
		contentView.setText(StringUtils.fullToHalfChange(Content));
		FaqContentTag tag = new FaqContentTag(Content);
		tag.setId(sessionId);
		contentLinearLayout.setTag(tag);

		contentLinearLayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				FaqContentTag tag = (FaqContentTag) v.getTag();
				String content = tag.getContent();
				Log.e(TAG, "onLongClick content=" + content);
				if (tag.isResend()) {
					showCopyResendDialog(OnlineServiceActivity.this, content,
							tag.getId(), true);
				} else {
					showClipCopyDialog(OnlineServiceActivity.this, content);
				}
				return false;
			}

		});
		
		contentLayoutMap.put(sessionId, contentLinearLayout);

		TextView timeView = (TextView) clientView.findViewById(R.id.online_client_text_time);
		timeView.setText(timeUI);

		if (sessionId == -1) {
			ImageView proImage = (ImageView) clientView.findViewById(R.id.progress_icon);
			proImage.setVisibility(View.GONE);
		} else {

			ImageView proImage = (ImageView) clientView.findViewById(R.id.progress_icon);
			progressImageHashMap.put(sessionId, proImage);
			timeView.setText(getString(R.string.sending));
			timeHashMap.put(sessionId, timeView);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("text", Content);
				contentHashMap.put(sessionId, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			startProgressImageAnimation(proImage);
		}

		return clientView;
	}

	/**
	 * History form of a failed question: shown with its original time, a failure icon that retries
	 * through reSendFaqInfo, and the same map entries a live row gets.
	 */
	private View createClientChatItemLayoutResend(String Content, String timeUI, int sessionId) {
		final int id = sessionId;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View clientView = inflater.inflate(R.layout.client_content_common_layout, null);
		LinearLayout contentLinearLayout = (LinearLayout) clientView.findViewById(R.id.client_content_layout);
		TextView contentView = (TextView) clientView.findViewById(R.id.online_client_text);
		contentView.setText(StringUtils.fullToHalfChange(Content));
		FaqContentTag tag = new FaqContentTag(Content);
		tag.setId(id);
		tag.setResend(true);
		contentLinearLayout.setTag(tag);
		contentLinearLayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				FaqContentTag tag = (FaqContentTag) v.getTag();
				String content = tag.getContent();
				Log.e(TAG, "onLongClick content=" + content);
				if (tag.isResend()) {
					showCopyResendDialog(OnlineServiceActivity.this, content,
							tag.getId(), true);
				} else {
					showClipCopyDialog(OnlineServiceActivity.this, content);
				}
				return false;
			}

		});
		
		contentLayoutMap.put(sessionId, contentLinearLayout);

		TextView timeView = (TextView) clientView.findViewById(R.id.online_client_text_time);
		timeView.setText(timeUI);

		ImageView proImage = (ImageView) clientView.findViewById(R.id.progress_icon);
		proImage.setBackgroundResource(R.drawable.failure);
		proImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reSendFaqInfo(id);
			}

		});
		progressImageHashMap.put(sessionId, proImage);
		timeHashMap.put(sessionId, timeView);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("text", Content);
			contentHashMap.put(sessionId, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clientView;
	}

	/**
	 * Restarts a failed FAQ question under its old id, and does nothing when the row has no
	 * payload or no registered icon. A JSON error puts the failure icon back.
	 */
	private void reSendFaqInfo(final int id) {
		JSONObject jsonObject = contentHashMap.get(id);
		if (jsonObject != null && progressImageHashMap.containsKey(id)) {
			final ImageView proImageView = progressImageHashMap.get(id);
			proImageView.setBackgroundResource(R.drawable.refresh_loading);
			startProgressImageAnimation(proImageView);

			if (timeHashMap.containsKey(id)) {
				TextView timeTextView = timeHashMap.get(id);
				timeTextView.setText(getString(R.string.sending));
			}

			try {
				String text = jsonObject.getString("text");
				new AskAndAnswerTask(OnlineServiceActivity.this, mHandler,
						text, id).start();
			} catch (Exception e) {
				proImageView.setBackgroundResource(R.drawable.failure);
				stopProgressImageAnimation(proImageView);
			}
		}
	}

	/**
	 * One full turn about the view's centre per second, repeated 100 times after the first, so it
	 * spins for about 101 s unless cleared earlier.
	 */
	public static Animation setLoadAnima() {
		RotateAnimation rotate = new RotateAnimation(0, +359,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setDuration(1000);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(100);
		rotate.setRepeatMode(Animation.RESTART);

		return rotate;
	}

	/**
	 * Exceptions, such as one from a null image, are swallowed.
	 */
	public void startProgressImageAnimation(ImageView image) {
		try {
			image.startAnimation(setLoadAnima());
		} catch (Exception e) {

		}
	}

	/**
	 * Null-checked. Clearing the animation leaves the background unchanged, so callers set the
	 * failure drawable or hide the view themselves.
	 */
	public void stopProgressImageAnimation(ImageView image) {
		if (image != null) {
			try {
				image.clearAnimation();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Builds a picture bubble with a thumbnail from decodeFile. A tap opens ShowImgActivity with
	 * the path; a long press offers resend only when the tag is marked resendable. For ids other
	 * than -1, the view and its payload are registered so SENDRESULT and resend can find them.
	 */
	@SuppressLint("NewApi")
	private View createClientPicItemLayout(String filePath, String time, int sessionId,String compresspath) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View clientView = inflater.inflate(R.layout.client_content_pic_layout,null);
		ImageView contentView = (ImageView) clientView.findViewById(R.id.online_client_img);
		contentView.setBackgroundDrawable(decodeFile(new File(filePath)));
		TextView timeView = (TextView) clientView.findViewById(R.id.online_client_text_time);
		timeView.setText(time);
		final String temp = filePath;
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, "contentView.setOnClickListener:" + temp);
				Intent intent = new Intent(OnlineServiceActivity.this,
						ShowImgActivity.class);
				intent.putExtra("path", temp);
				intent.putExtra("userclick", true);
				startActivity(intent);
			}
		});
		
		FaqContentTag tag = new FaqContentTag("");
		tag.setId(sessionId);		
		contentView.setTag(tag);
		contentView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				FaqContentTag tag = (FaqContentTag) v.getTag();
				if (tag.isResend()) {
					showPicResendDialog(OnlineServiceActivity.this, tag.getId());
				}
				return true;
			}

		});
		

		if (sessionId == -1) {
			ImageView proImage = (ImageView) clientView.findViewById(R.id.progress_icon);
			proImage.setVisibility(View.GONE);
		} else {
			picViewMap.put(sessionId, contentView);
			ImageView proImage = (ImageView) clientView.findViewById(R.id.progress_icon);
			progressImageHashMap.put(sessionId, proImage);
			timeView.setText(getString(R.string.sending));
			timeHashMap.put(sessionId, timeView);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("picPath", filePath);
				if(compresspath != null){
					jsonObject.put("compressPath", compresspath);
				}
				contentHashMap.put(sessionId, jsonObject);
			} catch (Exception e) {
			}
			startProgressImageAnimation(proImage);
		}
		return clientView;
	}

	/**
	 * History form of a failed picture: marked resendable, with a failure icon that retries
	 * through reSendPicInfo; the payload keeps compresspath when it is not null.
	 */
	private View createClientPicItemLayoutResend(String filePath, String time, int sessionId,String compresspath) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View clientView = inflater.inflate(R.layout.client_content_pic_layout,
				null);
		ImageView contentView = (ImageView) clientView
				.findViewById(R.id.online_client_img);
		contentView.setBackgroundDrawable(decodeFile(new File(filePath)));
		TextView timeView = (TextView) clientView
				.findViewById(R.id.online_client_text_time);
		timeView.setText(time);
		final String temp = filePath;
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, "contentView.setOnClickListener:" + temp);
				Intent intent = new Intent(OnlineServiceActivity.this,
						ShowImgActivity.class);
				intent.putExtra("path", temp);
				intent.putExtra("userclick", true);
				startActivity(intent);
			}
		});

		FaqContentTag tag = new FaqContentTag("");
		tag.setId(sessionId);
		tag.setResend(true);
		contentView.setTag(tag);
		contentView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				FaqContentTag tag = (FaqContentTag) v.getTag();
				if (tag.isResend()) {
					showPicResendDialog(OnlineServiceActivity.this, tag.getId());
				}
				return true;
			}

		});

		picViewMap.put(sessionId, contentView);
		
		ImageView proImage = (ImageView) clientView.findViewById(R.id.progress_icon);
		proImage.setBackgroundResource(R.drawable.failure);
		proImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reSendPicInfo(sessionId);
			}
		});
		progressImageHashMap.put(sessionId, proImage);
		timeHashMap.put(sessionId, timeView);
		
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("picPath", filePath);
			if(compresspath != null){
				jsonObject.put("compressPath", compresspath);
			}
			contentHashMap.put(sessionId, jsonObject);
		} catch (Exception e) {
		}
		return clientView;
	}

	/**
	 * Decodes a downsampled thumbnail. A bounds-only pass reads the size, then the sample size
	 * doubles while both halves stay at least a quarter of the screen width. For example, a 1080
	 * px screen gives 270, and a 4000 by 3000 photo steps to 2000 by 1500, 1000 by 750 and 500 by
	 * 375 (scale 8), then stops because 250 < 270. Any error returns null.
	 */
	private Drawable decodeFile(File f) {
		Drawable drawable = null;
		winManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		standard_width = winManager.getDefaultDisplay().getWidth();
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream boundsIn = new FileInputStream(f);
			BitmapFactory.decodeStream(boundsIn, null, o);
			boundsIn.close();

			final int REQUIRED_SIZE;
			REQUIRED_SIZE = standard_width / 4;

			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			FileInputStream bitmapIn = new FileInputStream(f);
			Bitmap b = BitmapFactory.decodeStream(bitmapIn, null,
					o2);
			bitmapIn.close();
			// Wrapping the bitmap in an ImageView yields a drawable, whose bounds are set from the
			// size BitmapFactory reports in o2.
			ImageView iv = new ImageView(getApplicationContext());
			iv.setImageBitmap(b);
			drawable = iv.getDrawable();
			drawable.setBounds(0, 0, o2.outWidth, o2.outHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}

	/**
	 * Plain server bubble for the FAQ pane, with the given time label; a long press copies the
	 * bubble's text.
	 */
	private View createServerChatItemLayout(String Content, String time) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View serverView = inflater.inflate(
				R.layout.server_content_common_layout, null);
		RelativeLayout contentRelativeLayout = (RelativeLayout) serverView
				.findViewById(R.id.server_content_layout);
		TextView contentView = (TextView) serverView
				.findViewById(R.id.online_server_text);
		contentView.setText(StringUtils.fullToHalfChange(Content));
		FaqContentTag tag = new FaqContentTag(Content);
		contentRelativeLayout.setTag(tag);
		contentRelativeLayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				FaqContentTag tag = (FaqContentTag) v.getTag();
				String content = tag.getContent();
				Log.e(TAG, "onLongClick content=" + content);
				showClipCopyDialog(OnlineServiceActivity.this, content);
				return false;
			}

		});
		TextView timeView = (TextView) serverView
				.findViewById(R.id.online_server_text_time);
		timeView.setText(time);
		return serverView;
	}

	/**
	 * Shared end of a pull-to-refresh: loads the next history page for the active pane, with a
	 * toast when it is empty, then tells that scroll view the refresh is done.
	 */
	protected void OnReceiveData() {
		if (CURRENT_TAB_STATE == CURRENT_TAB_STATE_ONLINE)
		{
			addOnlineHistoryToTop(++requestOnlineHistoryTime, true);
			faqScrollView.onRefreshComplete();
		}
		else if (CURRENT_TAB_STATE == CURRENT_TAB_STATE_LABOUR)
		{
			addLabourHistory(++requestLabourHistoryTime, true, true);
			labourScrollView.onRefreshComplete();
		}
	}

	/**
	 * A question typed on the FAQ pane is shown at once under a new id, and AskAndAnswerTask gets
	 * the same id so its result updates this row.
	 */
	@Override
	public void onText(String sendText) {
		final int id = sessionId++;
		addFaqClientContentToBottom(sendText, id);
		new AskAndAnswerTask(OnlineServiceActivity.this, mHandler, sendText,
				id).start();

	}

	/**
	 * Adds the user's agent message on the right, showing its rendered form s; the id links it to
	 * the later SENDRESULT.
	 */
	public void addLabourClientContentToBottom(String text, Spanned s,
			int sessionId) {
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT;
		labourLinearLayout.addView(createClientChatItemLayout(text, s,
				getLocalTime(), sessionId), lp);
		mHandler.post(mLabourScrollToBottomRunnable);
	}

	/**
	 * Agent-pane user bubble: the tag keeps the plain text for copying and resending, while s is
	 * what is displayed. Unlike the FAQ version, only ids other than -1 go into contentLayoutMap.
	 */
	private View createClientChatItemLayout(String text, Spanned s,
			String time, int sessionId) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View clientView = inflater.inflate(R.layout.client_content_common_layout,null);
		LinearLayout contentLinearLayout = (LinearLayout) clientView.findViewById(R.id.client_content_layout);
		FaqContentTag tag = new FaqContentTag(text);
		tag.setId(sessionId);
		contentLinearLayout.setTag(tag);
		contentLinearLayout
				.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						FaqContentTag tag = (FaqContentTag) v.getTag();
						String content = tag.getContent();
						Log.e(TAG, "onLongClick content=" + content);
						if (tag.isResend()) {
							showCopyResendDialog(OnlineServiceActivity.this,
									content, tag.getId(), false);
						} else {
							showClipCopyDialog(OnlineServiceActivity.this,
									content);
						}
						return false;
					}

				});

		TextView contentView = (TextView) clientView.findViewById(R.id.online_client_text);
		contentView.setText(s);
		TextView timeView = (TextView) clientView.findViewById(R.id.online_client_text_time);
		timeView.setText(time);
		if (sessionId == -1) {
			ImageView proImage = (ImageView) clientView.findViewById(R.id.progress_icon);
			proImage.setVisibility(View.GONE);
		} else {
			contentLayoutMap.put(sessionId, contentLinearLayout);
			ImageView proImage = (ImageView) clientView.findViewById(R.id.progress_icon);
			progressImageHashMap.put(sessionId, proImage);
			timeView.setText(getString(R.string.sending));
			timeHashMap.put(sessionId, timeView);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("text", text);
				contentHashMap.put(sessionId, jsonObject);
			} catch (Exception e) {

			}
			startProgressImageAnimation(proImage);
		}
		return clientView;
	}

	/**
	 * Failed agent text from history: resendable, with a failure icon that retries through
	 * reSendLaborInfo under the same id.
	 */
	private View createClientChatItemLayoutResend(String text, Spanned s,
			String time, int sessionId) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View clientView = inflater.inflate(R.layout.client_content_common_layout,null);
		LinearLayout contentLinearLayout = (LinearLayout) clientView.findViewById(R.id.client_content_layout);
		FaqContentTag tag = new FaqContentTag(text);
		tag.setId(sessionId);
		tag.setResend(true);
		contentLinearLayout.setTag(tag);
		contentLinearLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				FaqContentTag tag = (FaqContentTag) v.getTag();
				String content = tag.getContent();
				Log.e(TAG, "onLongClick content=" + content);
				if (tag.isResend()) {
					showCopyResendDialog(OnlineServiceActivity.this, content,
							tag.getId(), false);
				} else {
					showClipCopyDialog(OnlineServiceActivity.this, content);
				}
				return false;
			}
		});
		contentLayoutMap.put(sessionId, contentLinearLayout);
		TextView contentView = (TextView) clientView.findViewById(R.id.online_client_text);
		contentView.setText(s);

		TextView timeView = (TextView) clientView.findViewById(R.id.online_client_text_time);
		timeView.setText(time);

		ImageView proImage = (ImageView) clientView.findViewById(R.id.progress_icon);
		proImage.setBackgroundResource(R.drawable.failure);
		proImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("LabourDebug", "clickId:" + sessionId);
				reSendLaborInfo(sessionId);
			}
		});
		progressImageHashMap.put(sessionId, proImage);
		timeHashMap.put(sessionId, timeView);

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("text", text);
			contentHashMap.put(sessionId, jsonObject);
		} catch (Exception e) {

		}
		return clientView;
	}

	/**
	 * Text counterpart of reSendPicInfo, with the same blocking checks, the same parking of the id
	 * while a session is requested and the same 3 s failure fallback; with a running session, the
	 * stored text is sent again under the same id.
	 */
	private void reSendLaborInfo(final int id) {

		if (spu.loadIntSharedPreference("WAITINDEX") != 0) {
			Toast.makeText(this, getString(R.string.no_labour_on_server), Toast.LENGTH_LONG).show();
		} else if (1 == spu.loadIntSharedPreference("INVITEING")) {
			Toast.makeText(this, getString(R.string.no_connected_to_server), Toast.LENGTH_LONG).show();
		} else {
			startProgressImage(id);
			try {
				JSONObject jsonObject = contentHashMap.get(id);
				String text = jsonObject.getString("text");
				if (!isLaborServerRuning()) {
					mSessionIdRequestLabor = id;
					if (!requestLabour(false)) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								stopProgressImage(id);
							}
						}, 3000);
					}
				} else {
					labourchat.sendMsg(text, System.currentTimeMillis(), true,id);
				}
			} catch (Exception e) {
				stopProgressImage(id);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Puts a row back to the spinning loading icon and the sending text; a missing map entry is
	 * only logged.
	 */
	private void startProgressImage(int id) {
		try {
			ImageView proImageView = progressImageHashMap.get(id);
			proImageView.setBackgroundResource(R.drawable.refresh_loading);
			startProgressImageAnimation(proImageView);
			
			TextView timeTextView = timeHashMap.get(id);
			timeTextView.setText(getString(R.string.sending));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the failure icon and text for a row and stops its spin; a missing map entry is only
	 * logged.
	 */
	private void stopProgressImage(int id) {
		try {
			ImageView proImageView = progressImageHashMap.get(id);
			proImageView.setBackgroundResource(R.drawable.failure);
			stopProgressImageAnimation(proImageView);
			
			TextView timeTextView = timeHashMap.get(id);
			timeTextView.setText(getString(R.string.send_failure));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Agent-pane server bubble showing s; a long press copies text, not the rendered span.
	 */
	public void addLabourServerContentToBottom(String text, Spanned s) {
		labourLinearLayout.addView(createServerChatItemLayout(text, s,
				getLocalTime()));
		mHandler.post(mLabourScrollToBottomRunnable);
	}

	/**
	 * Filled by decodeFile on each call, from the current display width.
	 */
	private WindowManager winManager = null;

	private int standard_width = 0;

	private View createServerChatItemLayout(final String text,
			Spanned Content, String time) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View serverView = inflater.inflate(
				R.layout.server_content_common_layout, null);
		RelativeLayout contentRelativeLayout = (RelativeLayout) serverView
				.findViewById(R.id.server_content_layout);

		FaqContentTag tag = new FaqContentTag(Content.toString());
		contentRelativeLayout.setTag(tag);
		contentRelativeLayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				FaqContentTag tag = (FaqContentTag) v.getTag();
				String content = tag.getContent();
				Log.e(TAG, "onLongClick content=" + content);
				showClipCopyDialog(OnlineServiceActivity.this, text);
				return false;
			}

		});
		TextView contentView = (TextView) serverView
				.findViewById(R.id.online_server_text);
		contentView.setText(Content);
		TextView timeView = (TextView) serverView
				.findViewById(R.id.online_server_text_time);
		timeView.setText(time);
		return serverView;
	}

	/**
	 * Every img source must be a decimal resource id. Anything else gets no drawable.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			int rId;
			try {
				rId = Integer.parseInt(source);
			} catch (NumberFormatException e) {
				return null;
			}
			drawable = getResources().getDrawable(rId);
			// Bounds are set to the drawable's intrinsic size, so the image is drawn at its
			// natural size within the text.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	// Surrounds every http URL in the text with spaces
	private String getProcessedString(String content) {
		// Text without "http:" comes back unchanged. Otherwise the same pattern both collects the
		// URLs and splits the text, and the pieces are rejoined with each URL padded by one space
		// on each side: text A, URL U, text B becomes A, then " U ", then B. Text that is nothing
		// but one URL splits into no parts and comes back as it was.
		if (content.contains("http:")) {
			content.replaceAll(" ", "");
			Pattern p;
			Matcher m;
			p = Pattern.compile("http://([\\w-]+\\.)+[\\w-]+(/[\\w- ./?%&=]*)?");
			m = p.matcher(content);
			List<String> urls = new ArrayList<String>();
			while (m.find()) {
				urls.add(" " + m.group() + " ");
			}
			String[] parts = content.split("http://([\\w-]+\\.)+[\\w-]+(/[\\w- ./?%&=]*)?");
			if (parts.length != 0) {
				String newString = "";
				// A URL at the very end leaves no trailing part, but it is still appended after
				// the last part, because ind is then below urls.size().
				if (urls.size() > 0) {
					int ind = 0;
					for (String item : parts) {
						try {
							newString += item;
							if (ind < urls.size()) {
								newString += urls.get(ind);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						ind++;
					}
				} else {
					newString = content;
				}
				content = newString;
			}
		}
		return content;
	}

	/**
	 * Variant used when the agent message has a show name, displayed on the seat line.
	 */
	public void addLabourServerContentToBottom(String seat, String text,
			Spanned s) {
		labourLinearLayout.addView(createServerChatItemLayout(seat, text, s,
				getLocalTime()));
		mHandler.post(mLabourScrollToBottomRunnable);
	}

	/**
	 * Agent bubble built from the seat layout: the seat line reads the labour_seat_from string
	 * followed by the seat name, and a long press copies the plain text.
	 */
	private View createServerChatItemLayout(String seat, String text,
			Spanned Content, String time) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View serverView = inflater.inflate(
				R.layout.labour_server_content_common_layout, null);
		RelativeLayout contentRelativeLayout = (RelativeLayout) serverView
				.findViewById(R.id.server_content_layout);

		FaqContentTag tag = new FaqContentTag(Content.toString());
		contentRelativeLayout.setTag(tag);
		contentRelativeLayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				FaqContentTag tag = (FaqContentTag) v.getTag();
				String content = tag.getContent();
				Log.e(TAG, "onLongClick content=" + content);
				showClipCopyDialog(OnlineServiceActivity.this, text);
				return false;
			}

		});
		TextView contentView = (TextView) serverView
				.findViewById(R.id.online_server_text);
		contentView.setText(Content);
		TextView timeView1 = (TextView) serverView
				.findViewById(R.id.online_server_text_time);
		timeView1.setText(time);
		TextView timeView2 = (TextView) serverView
				.findViewById(R.id.labour_server_seat);
		timeView2.setText(getString(R.string.labour_seat_from) + seat);
		return serverView;
	}

	/**
	 * Agent-pane send: the bubble shows the emoticon-processed HTML while LabourChat gets the raw
	 * text, both under one new id. labourchat must already exist, which is the case only after
	 * requestLabour's delayed creation.
	 */
	@Override
	public void onLabourText(final String sendText) {
		Log.e(TAG, "send text=" + sendText);
		ChatMessage cm = new ChatMessage();
		cm.setLeft(false);
		cm.setMessage(sendText);

		// Process emotion
		cm.setMessage(EmotIcon.getInstance(OnlineServiceActivity.this).process(
				cm.getMessage(), cm, true));
		Log.e(TAG, "cm.getMessage()=" + cm.getMessage());
		Spanned spanned = Html.fromHtml(cm.getMessage(), imageGetter,
				null);
		final int id = sessionId++;
		addLabourClientContentToBottom(sendText, spanned, id);
		labourchat.sendMsg(sendText, System.currentTimeMillis(), true, id);
	}

	/**
	 * Switches to the agent pane unless it is already showing with a running session. The first
	 * switch adds the request greeting and loads one page of history without a toast. The pane
	 * scrolls down after 200 ms, and a user who is neither logged in nor has a moaUserName gets
	 * UpdateDialogActivity with dialog_key 260.
	 */
	@Override
	public void initLabourService() {
		if ((CURRENT_TAB_STATE != CURRENT_TAB_STATE_LABOUR) || !labourServerRunning) {
			if (mIsLaborServiceFirst) {
				mIsLaborServiceFirst = false;
				String greet = getString(R.string.labour_chat_request);
				ChatMessage cm = new ChatMessage();
				cm.setLeft(false);
				cm.setMessage(greet);
				Spanned spanned = Html.fromHtml(getProcessedString(cm.getMessage()), imageGetter,
						null);
				addLabourServerContentToBottom(greet, spanned);
			}

			Log.e(TAG, "change tab to labour");
			CURRENT_TAB_STATE = CURRENT_TAB_STATE_LABOUR;
			faqScrollView.setVisibility(View.GONE);
			labourScrollView.setVisibility(View.VISIBLE);
			banner_view.setVisibility(View.GONE);
			if (!mIsHistoryAdd) {
				addLabourHistory(++requestLabourHistoryTime, false, false);
				mIsHistoryAdd = true;
			}

			mHandler.postDelayed(mLabourScrollToBottomRunnable, 200);

			if (!UserLoginController.getInstance().isLogin() && HandServiceMainActivity.moaUserName.isEmpty()) {
				Intent intent = new Intent(this,
						UpdateDialogActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("dialog_key", 260);
				startActivity(intent);
			}
			
		}
	}

	/**
	 * Starts an agent session. Returns false without starting when the user is neither logged in
	 * nor has a moaUserName (a dialog opens), or when there is no network (a toast shows only if
	 * bShowToast is true). Otherwise it marks the session running, shows the greeting and creates
	 * LabourChat 1.5 s later; LabourChat reports through mHandler, and CAN_SEND_USER_INPUT then
	 * sends the held items.
	 */
	public boolean requestLabour(boolean bShowToast) {
		boolean requestLabour = false;
		if (!UserLoginController.getInstance().isLogin() && HandServiceMainActivity.moaUserName.isEmpty()) {
			Intent intent = new Intent(this, UpdateDialogActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("dialog_key", 260);
			startActivity(intent);
		} else if (!NetUtil.hasConnected(this)) {
			if (bShowToast) {
				Toast.makeText(getApplicationContext(),
						getString((R.string.send_not_allowed)),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			labourClosedByServer = false;
			labourServerRunning = true;
			String greet = getString(R.string.labour_chat_greet);
			ChatMessage cm = new ChatMessage();
			cm.setLeft(false);
			cm.setMessage(greet);

			// Process emotion
			cm.setMessage(EmotIcon.getInstance(OnlineServiceActivity.this)
					.process(cm.getMessage(), cm, true));
			Spanned spanned = Html.fromHtml(getProcessedString(cm.getMessage()),
					imageGetter, null);
			addLabourServerContentToBottom(greet, spanned);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.e(TAG, "labour is not running,init it ");
					labourchat = new LabourChat(getParent(), mHandler);
					Log.e(TAG, "labourchat init success ");
				}
			}, 1500);
			requestLabour = true;
		}
		return requestLabour;
	}

	/**
	 * Returns to the FAQ pane and the banner; the agent session itself is closed by
	 * breakConnection.
	 */
	@Override
	public void closeChat() {
		labourScrollView.setVisibility(View.GONE);
		faqScrollView.setVisibility(View.VISIBLE);
		banner_view.setVisibility(View.VISIBLE);
		if (CURRENT_TAB_STATE != CURRENT_TAB_STATE_ONLINE) {
			CURRENT_TAB_STATE = CURRENT_TAB_STATE_ONLINE;
			Log.e(TAG, "change tab to faq");
		}
	}

	/**
	 * Two-step picture flow. Step one resolves a gallery Uri to a file path, or saves a camera
	 * bitmap from the data extra under external storage with a millisecond name, then opens
	 * ShowImgActivity through the parent with RESULT_SEND_IMAGE. Step two takes back path and
	 * compresspath; when both are non-empty, it either holds them and requests a session or sends
	 * the picture at once under a new id. Any exception is swallowed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			Log.e(TAG, "onActivityResult");
			String picturePath = null;
			if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
					&& null != data) {

				Uri selectedImage = data.getData();
				Log.e(TAG, "selectedImage=" + selectedImage);

				if (selectedImage == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Bitmap photo = (Bitmap) bundle.get("data");
						String path = Environment.getExternalStorageDirectory()
								+ "/zte/img/";
						File f = new File(path);
						if(!f.exists()){
							f.mkdirs();
						}
						picturePath = path +System.currentTimeMillis()+".png";
						saveImage(photo,picturePath);
					}
				} else {
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					// A managedQuery cursor is owned by the activity; it is closed by hand here
					// only below API level 14.
					@SuppressWarnings("deprecation")
					Cursor cursor = managedQuery(selectedImage, filePathColumn,
							null, null, null);

					if (cursor != null) {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						picturePath = cursor.getString(columnIndex);
						if(Integer.parseInt(Build.VERSION.SDK) < 14){
							cursor.close();
						}
					}
				}

				Log.d(TAG, picturePath);
				Intent intent = new Intent(this, ShowImgActivity.class);
				intent.putExtra("path", picturePath);
				getParent().startActivityForResult(intent, RESULT_SEND_IMAGE);

			} else if (requestCode == RESULT_SEND_IMAGE
					&& resultCode == RESULT_OK && null != data) {
				String path = data.getStringExtra("path");
				if (path == null) {
					path = "";
				}
				picturePath = path;
				Log.d(TAG, "picturePath=" + picturePath);
				String compresspath = data.getStringExtra("compresspath");
				if (compresspath == null) {
					compresspath = "";
				}
				Log.d(TAG, "compresspath=" + compresspath);
				final String picPath = picturePath, picCompreePtah = compresspath;

				Log.d(TAG, "requestCode:" + requestCode + ",path:" + picPath
						+ ",compresspath:" + picCompreePtah);
				// Both paths must be present. With no running session they wait in mPicturePath
				// and mPicCompressPath until sendUserInfo sends them.
				if (!picPath.equals("") && !picCompreePtah.equals("")) {
					if (!isLaborServerRuning()) {
						mPicturePath = picPath;
						mPicCompressPath = picCompreePtah;
						requestLabour(true);
					} else {
						Log.d(TAG, "send img to server");
						final int id = sessionId++;
						addClientPicToBottom(picPath, id, picCompreePtah);
						labourchat.sendMsg(data, System.currentTimeMillis(), id);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 100, replacing any existing file; errors are only
	 * logged.
	 */
	public static void saveImage(Bitmap photo,String spath)  {
	    try {  
	        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(spath, false));  
	        photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);  
	        bos.flush();  
	        bos.close();  
	    } catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Client-side close: unless the server has already closed the chat, it tells LabourChat to
	 * close, if one was created, and marks the session stopped.
	 */
	@Override
	public void breakConnection() {
		try {
			Log.e(TAG, "breakConnection");
			if (!labourClosedByServer) {
				Log.e(TAG, "labourClosedByClient");
				if (labourchat != null) {
					labourchat.closeChat(true);
				}
				labourServerRunning = false;
			} else {
				Log.e(TAG, "labourClosedByServer");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Jumps the visible pane to its end at once, checking the agent pane first.
	 */
	public void toBottomScrollView() {
		if (labourScrollView.getVisibility() == View.VISIBLE) {
			labourScrollView.fullScroll(View.FOCUS_DOWN);
		} else if (faqScrollView.getVisibility() == View.VISIBLE) {
			faqScrollView.fullScroll(View.FOCUS_DOWN);
		}
	}

	/**
	 * Scrolls the agent pane to the bottom after 200 ms.
	 */
	public void toButtomLabourScrollView() {
		mHandler.postDelayed(mLabourScrollToBottomRunnable, 200);
	}

	/**
	 * Shows the agent pane if it is hidden and scrolls it to the bottom; CURRENT_TAB_STATE is left
	 * as it is.
	 */
	public void showLabourScrollView() {
		if (labourScrollView.getVisibility() == View.GONE) {
			labourScrollView.setVisibility(View.VISIBLE);
			faqScrollView.setVisibility(View.GONE);
		}
		mHandler.post(mLabourScrollToBottomRunnable);
	}

	public boolean islabourScrollViewVisble() {
		return labourScrollView.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Service that loadBannerImage posts to; its JSON reply carries result and serviceInfo.
	 */
	private final String weixin_domain = "http://service.example/server/getServiceInfo.html";
	
	/**
	 * Index that ViewPagerTask advances and onPageSelected syncs with manual swipes.
	 */
	private int bannerCurrentItem ;
	private ArrayList<ImageView> bannerImages;

	private ViewPager mBannerViewPager;
	private ArrayList<View> bannerDots;
	private ScheduledExecutorService scheduledExecutorService;
	private TextView bannerTitle;
	private ArrayList<AdBanner> adbanner ;
	private PagerAdapter bannerAdapter;
	private int bannerOldPosition = 0;
	/**
	 * Set once a network banner load succeeds; from then on, initViewPager does nothing on later
	 * starts.
	 */
	private boolean loadAdBanner = false;
	
	private FeedbackManager feedbackManger = null;
	/**
	 * Runs on the scheduler thread. It advances the index modulo the banner count and leaves the
	 * page change to handler on the main thread; for example, with 3 banners, index 2 wraps to 0.
	 */
	private class ViewPagerTask implements Runnable{
		@Override
		public void run() {
			bannerCurrentItem = (bannerCurrentItem + 1) % adbanner.size();
			handler.obtainMessage().sendToTarget();
		}

	}


	/**
	 * Pages are the prebuilt ImageViews in bannerImages. instantiateItem adds the view itself and
	 * returns it, which is why isViewFromObject compares by identity.
	 */
	private class ViewPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return adbanner.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			view.removeView(bannerImages.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup view, int position){
			View item = bannerImages.get(position);
			// A tap opens the banner's url through MiscHelper and records an ad-click statistic.
			item.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new MiscHelper(OnlineServiceActivity.this).openExplorer(adbanner.get(position).getUrl());
					statistics.sendStatisticsInfo("advertisement_click");
				}
			});
			view.addView(item);
			return bannerImages.get(position);
		}
	}
	
	public void initBannerData(){
		File bf = new File(AdBanner.banner_dir,"bannerFile");
		if(bf.exists()){
			FileInputStream fin = null;
			try {
				fin = new FileInputStream(bf);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(fin));
			String line = "";
			ArrayList<String> line_ls = new ArrayList<String>();
			try {
				while ((line = br.readLine()) != null)
				{
					line_ls.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(line_ls.size() != 12){
				loaddDefaultBannerData();
			}else{
				try {
					ArrayList<String[]> bannerParaList = new ArrayList<String[]>();
					int bannerNumber = 3;
					int perBannerParaSize = 4;
					for(int j=0;j<bannerNumber;j++){
						String[] perBannerdata = new String[perBannerParaSize];
						for(int m=0;m<perBannerParaSize;m++){
							perBannerdata[m] = line_ls.get((perBannerParaSize*j)+m);
						}
						bannerParaList.add(perBannerdata);
					}
					for(int j=0;j<bannerNumber;j++){
						String[]s = bannerParaList.get(j);
						Drawable draw = Drawable.createFromPath(bannerParaList.get(j)[3]);
						AdBanner item = new AdBanner();
						item.setDrawable(draw);
						item.setTitle(bannerParaList.get(j)[1]);
						item.setUrl(bannerParaList.get(j)[0]);
						adbanner.add(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
					loaddDefaultBannerData();
				}
			}
		}else{
			loaddDefaultBannerData();
		}
	}
	
	private void getDrawableFromFile(String path){
		Bitmap bt = BitmapFactory.decodeFile(path); 
		Drawable dw = Drawable.createFromPath(path);
	}
	
	/**
	 * Adds three bundled drawables with their titles and no link.
	 */
	public void loaddDefaultBannerData(){
		Drawable draw = getResources().getDrawable(R.drawable.banner_1);
		AdBanner item = new AdBanner();
		item.setDrawable(draw);
		item.setTitle(getResources().getString(R.string.advertise_title_1));
		adbanner.add(item);
		draw = getResources().getDrawable(R.drawable.banner_2);
		AdBanner item2 = new AdBanner();
		item2.setDrawable(draw);
		item2.setTitle(getResources().getString(R.string.advertise_title_2));
		adbanner.add(item2);
		draw = getResources().getDrawable(R.drawable.banner_3);
		AdBanner item3 = new AdBanner();
		item3.setDrawable(draw);
		item3.setTitle(getResources().getString(R.string.advertise_title_3));
		adbanner.add(item3);
	}

	/**
	 * Builds the banner only until a network load succeeds: a fresh list, cached or default data,
	 * three page views, and a worker thread that fetches newer banners. The page listener moves
	 * the focus dot and syncs bannerCurrentItem, so auto-advance continues from a swipe.
	 */
	public void initViewPager(){
		if(!loadAdBanner){
		adbanner = new ArrayList<AdBanner>();
		initBannerData();
		refreshViewPagerData();
		new Thread(loadBannerImage).start();
		bannerDots = new ArrayList<View>();
		bannerDots.add(findViewById(R.id.dot_0));
		bannerDots.add(findViewById(R.id.dot_1));
		bannerDots.add(findViewById(R.id.dot_2));
		bannerTitle = (TextView) findViewById(R.id.banner_title);
		mBannerViewPager = (ViewPager) findViewById(R.id.banner_vp);
		bannerAdapter = new ViewPagerAdapter();
		mBannerViewPager.setAdapter(bannerAdapter);
		mBannerViewPager.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Log.e("main","arg0:"+arg0);
			}
		});
		mBannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int position) {
				bannerTitle.setText(adbanner.get(position).getTitle());
				bannerDots.get(bannerOldPosition).setBackgroundResource(R.drawable.dot_normal);
				bannerDots.get(position).setBackgroundResource(R.drawable.dot_focused);
				bannerOldPosition = position;
				bannerCurrentItem = position;
			}
		});
		}
	}
	/**
	 * Makes one ImageView for each of the first three banners. adbanner must hold at least three
	 * entries, which each completed branch of initBannerData supplies.
	 */
	private void refreshViewPagerData(){
		bannerImages = new ArrayList<ImageView>();
		for (int i = 0; i < 3; i++) {
			final ImageView imageView = new ImageView(this);
			imageView.setBackgroundDrawable(adbanner.get(i).getDrawable());
			bannerImages.add(imageView);
		}

	}

	/**
	 * Runs on a worker thread. When result is "true", it sets loadAdBanner, then for each banner i
	 * reads serviceInfo[i], updates the title and link, downloads the image into memory, writes it
	 * to a file through AdBanner and builds a drawable. A banner that fails keeps its old data and
	 * is left out of the list written to the cache file; the page views are rebuilt on the main
	 * thread through handler.
	 */
	Runnable loadBannerImage = new Runnable(){
		@Override
		public void run() {
			String HttpPostMethod = VASUtils.HttpPostMethod(weixin_domain);
			if(HttpPostMethod != null && !HttpPostMethod.isEmpty()){
				try {
					JSONObject j = new JSONObject(HttpPostMethod);
					final String result = (String) j.get("result");
					if(result.equalsIgnoreCase("true")){
						loadAdBanner = true;
						JSONArray ja = j.getJSONArray("serviceInfo");
						final ArrayList<String[]>bannerDataList = new ArrayList<String[]>();
						for(int i=0;i<adbanner.size();i++){
							String[] bannerData = new String[4];
							InputStream in = null;
							try {
								URL url = new URL(ja.getJSONObject(i).getString("imgPath"));
								adbanner.get(i).setTitle(ja.getJSONObject(i).getString("newsTitle"));
								adbanner.get(i).setUrl(ja.getJSONObject(i).getString("newsPath"));
								bannerData[0] = ja.getJSONObject(i).getString("newsPath");
								bannerData[1] = ja.getJSONObject(i).getString("newsTitle");
								bannerData[2] = ja.getJSONObject(i).getString("imgPath");
								in = url.openStream();
								// The downloaded bytes are wrapped in two streams, because one is
								// consumed writing the file and the other decoding the drawable.
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								byte[] buffer = new byte[1024];
								int len = -1;
								while((len = in.read(buffer)) > -1){
									baos.write(buffer, 0, len);
								}
								baos.flush();
								InputStream stream1 = new ByteArrayInputStream(baos.toByteArray());
								InputStream stream2 = new ByteArrayInputStream(baos.toByteArray());
								bannerData[3] = AdBanner.writeImageFile(AdBanner.toByteArray(stream1),i);
								Drawable image = Drawable.createFromStream(stream2, null);
								adbanner.get(i).setDrawable(image);
								bannerDataList.add(bannerData);
								in.close();
								stream1.close();
								stream2.close();
								baos.close();
							} catch (Exception e) {
								e.printStackTrace();
								if (in != null) {
									try {
										in.close();
									} catch (IOException ioe) {
									}
								}
							}
						}
						OnlineServiceActivity.this.handler.post(new Runnable(){
							@Override
							public void run() {
								refreshViewPagerData();
								bannerAdapter= new ViewPagerAdapter();
								mBannerViewPager.setAdapter(bannerAdapter);
							}
						});
						AdBanner.writeBannerDataFile(bannerDataList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}		
	};

	/**
	 * Main-thread handler for the banner: any message moves the pager to bannerCurrentItem, and
	 * the network load also posts its page rebuild here.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			mBannerViewPager.setCurrentItem(bannerCurrentItem);
		}
	};
    
}
