/*
 * Runs the app's main screen: a horizontal pager (ScrollViewGroup) whose pages are the decor views
 * of child activities started through a LocalActivityManager (online chat, after-sale, and an
 * optional detect or identify page), plus a tab bar and a bottom send bar with an emoji grid and
 * an insert panel. onClick routes every widget tap, switches between intelligent and labour chat
 * modes, and passes typed text to the SendEditInterface that the chat child registers.
 * NetworkChangeReceiver feeds handleNetState, which shows or hides the error bar, starts the SSO
 * check while moaUserName is empty and refreshes the online page. showMsgNotification posts a chat
 * notification whose tap re-enters through onNewIntent, and onResume turns it into a switch to the
 * labour view. Auto-login, the SSO check and the feedback reply count run on background threads
 * and post their results to fields or the UI thread.
 */
package com.talletia.handservice.develop.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.talletia.android.securityauth.interfaces.SSOAuthCheckCallBack;
import cn.com.talletia.android.securityauth.manager.SSOAuthCheckManager;
import cn.com.talletia.android.securityauth.manager.SSOAuthManager;
import cn.com.talletia.android.securityauth.model.SSOAuthResultData;
import cn.com.talletia.android.securityauth.model.UserInfo;

import com.readystatesoftware.viewbadger.BadgeView;
import com.talletia.feedback.sdk.FeedbackManager;
import com.talletia.handservice.MyApplication;
import com.talletia.handservice.R;
import com.talletia.handservice.develop.account.AccountManage;
import com.talletia.handservice.develop.ui.about.UpdateDialogActivity;
import com.talletia.handservice.develop.ui.aftersale.AfterSaleActivity;
import com.talletia.handservice.develop.ui.aftersale.AfterSaleNewActivity;
import com.talletia.handservice.develop.ui.detect.DetectMainActivity;
import com.talletia.handservice.develop.ui.identify.IdentifyInfoActivity;
import com.talletia.handservice.develop.ui.labour.util.SharePreferenceUtil;
import com.talletia.handservice.develop.ui.online.MoreActivity;
import com.talletia.handservice.develop.ui.online.OnlineServiceActivity;
import com.talletia.handservice.develop.ui.setting.SettingsActivity;
import com.talletia.handservice.develop.ui.user.UserInfoActivity;
import com.talletia.handservice.develop.ui.user.UserLoginActivity;
import com.talletia.handservice.develop.ui.user.UserLoginController;
import com.talletia.handservice.develop.util.Configuration;
import com.talletia.handservice.develop.util.Constant;
import com.talletia.handservice.develop.util.NetUtil;
import com.talletia.handservice.develop.util.Preferences;
import com.talletia.handservice.develop.util.statistics;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.ZTEStatistics;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Listens to its own widget clicks, to pager position changes through ScrollViewGroupListener, and
 * to item clicks from both the emoji grid and the popup list; the lint suppression covers the
 * anonymous Handler below.
 */
@SuppressLint("HandlerLeak")
public class HandServiceMainActivity extends SuperActivity implements
		View.OnClickListener, ScrollViewGroupListener, AdapterView.OnItemClickListener {

	/**
	 * Also serves as the Intent extra key that showMsgNotification writes and processExtraData
	 * reads back, so renaming it changes the notification round trip.
	 */
	private final String TAG = "HandServiceMainActivity";

	/**
	 * Owns the embedded child activities; the ids "online", "aftersale", "detect" and "identify"
	 * given at start are the keys later getActivity lookups depend on.
	 */
	private LocalActivityManager manager;

	private ScrollViewGroup mainPager;

	private ImageView feedbackImg;
	private ImageView settingsImg;
	private TextView onlineText;
	private TextView detectText;
	private TextView aftersaleText;
	private Button sendBtn;
	private EditText sendEdit;
	private RelativeLayout sendLayout;
	private View assistView;
	private LinearLayout netError;

	/**
	 * Last page index reported by onWhichScreen; onScrolling uses it to decide when the send bar's
	 * visibility may change.
	 */
	private int whichScreen = 0;

	/**
	 * Set by visiableSendLayout; onResume then re-shows the send bar, but only while page 0 is
	 * current.
	 */
	private boolean visiableSendlayout = false;

	private NetworkChangeReceiver networkChangeReceiver;
	private OnlineServiceActivity onlineServiceActivity;
	private TextView intelligentText;
	private TextView labourText;

	private ImageView faceImg;
	private ImageView comProImg;

	private LinearLayout insertEmotion;
	private LinearLayout insertCamera;
	private LinearLayout insertPicture;

	private ImageView insertEmotionImg;
	private ImageView insertCameraImg;
	private ImageView insertPictureImg;

	private LinearLayout insertLayout;

	private GridView emotionGrid;

	private SendEditInterface sendInterface;

	private SharePreferenceUtil spu;

	/**
	 * Back-press exit guard: true for 2000 ms after the first back press, then reset by
	 * quitRunnable.
	 */
	private boolean isQuit = false;

	private FeedbackManager feedbackManger = null;

	BadgeView badge;

	/**
	 * Written on the HttpTask worker thread and read on the UI thread inside UIRunnalbe.
	 */
	int feedbackReplyCount;

	/**
	 * Compared with the adapter view id in onItemClick so popup list clicks are told apart from
	 * emoji grid clicks.
	 */
	private static final int POPWIN_LISTVIEW_ID = 0x100;

	private PopupWindow popWin;

	/**
	 * Set when the activity is reached from the chat notification; consumed once in onResume.
	 */
	private boolean bNewMsgIntent = false;
	/**
	 * Set by showMsgNotification; toButtomLabourView clears it and scrolls the labour view to its
	 * bottom.
	 */
	private boolean bNewMsgComing = false;

	private int screenHeight;
	private int screenWidth;

	/**
	 * Both heights are measured by posted runnables after the first layout pass and stay 0 until
	 * then, so panel animations started earlier use zero offsets.
	 */
	private int insertLayoutHeight;
	private int emotionGridHeight;

	/**
	 * The same id is given to SSOAuthManager and SSOAuthCheckManager.
	 */
	String appId = "A00207";
	SSOAuthManager ssoManager;
	/**
	 * Static, so one value is shared by every instance in the process; empty means no SSO user
	 * yet, which makes handleNetState call initMOA again and makes the labour send path demand an
	 * app login.
	 */
	public static String moaUserName = "";

	/**
	 * Tapping the edit text collapses an open emoji grid or insert panel, then scrolls the chat to
	 * its bottom 500 ms later through the handler.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (emotionGrid.getVisibility() != View.GONE
					|| insertLayout.getVisibility() != View.GONE) {
				hiddenFaceIfNecessary();
			}
			handler.postDelayed(scrollViewRunnable, 500);
		}
	};

	private Runnable scrollViewRunnable = new Runnable() {
		public void run() {
			onlineServiceActivity.toBottomScrollView();
		}
	};

	/**
	 * Handles no messages of its own; it is only used to postDelayed runnables on the thread that
	 * built the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private Runnable quitRunnable = new Runnable() {
		public void run() {
			isQuit = false;
		}
	};

	/**
	 * On the "identify_receiver" broadcast the pager snaps to the after-sale page and
	 * AfterSaleActivity is opened on top.
	 */
	private BroadcastReceiver identifyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switchToScreen();
			Intent afterSaleIntent = new Intent(HandServiceMainActivity.this,
					AfterSaleActivity.class);
			startActivity(afterSaleIntent);
		}
	};

	/**
	 * On the "user_logout" broadcast the chat connection is dropped through the registered
	 * SendEditInterface.
	 */
	private BroadcastReceiver userLogoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (sendInterface != null) {
				sendInterface.breakConnection();
			}
		}
	};

	/**
	 * getPackageInfo throws NameNotFoundException when the named package is absent, so the SSO
	 * check starts only when it is installed; ssoManager is assigned before the thread starts
	 * because checkSSOLogin's success callback reads it.
	 */
	private void initMOA() {
		Log.e(TAG,"info----initMOA:");
		String packageName = "com.talletia.softda";
		PackageManager packageManager = this.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				ssoManager = new SSOAuthManager(this,appId);
				Log.e(TAG,"info----checkSSOLogin:");
				new Thread(checkSSOLogin).start();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Order matters: processExtraData runs before init so init sees bNewMsgIntent, and
	 * initComponent runs before init so spu, accountManage and feedbackManger exist before any
	 * click or destroy handler uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.handservice_main_activity);
		processExtraData();
		initComponent();
		init(savedInstanceState);
		userAutoLogin();

		// Registered on the Application, so these callbacks report the pause and resume of every
		// activity in the app by class name to the statistics library, not only this one.
		getApplication().registerActivityLifecycleCallbacks(
				new Application.ActivityLifecycleCallbacks() {

					@Override
					public void onActivityPaused(Activity activity) {
						String ac = activity.getClass().getName();
						System.out
								.println(activity.getClass().getName() + " Stopped");
						ZTEStatistics.onPause(ac);
					}

					@Override
					public void onActivityStopped(Activity activity) {
					}

					@Override
					public void onActivitySaveInstanceState(Activity activity,
                                                            Bundle outState) {
					}

					@Override
					public void onActivityStarted(Activity activity) {
					}

					@Override
					public void onActivityResumed(Activity activity) {
						String ac = activity.getClass().getName();
						System.out.println(ac + " Started");
						ZTEStatistics.onResume(ac);
					}


					@Override
					public void onActivityDestroyed(Activity activity) {
					}

					@Override
					public void onActivityCreated(Activity activity,
                                                  Bundle savedInstanceState) {
					}
				}
		);
		// Both statistics helpers get the application context; "online" is recorded because page 0
		// is shown first.
		ZTEStatistics.init(getApplicationContext());
		statistics.init(getApplicationContext());
		statistics.sendStatisticsInfo("online");

	}

	/**
	 * Logs in on a background thread with the stored credentials; the username is stored whatever
	 * the outcome, while the id is stored only when the JSON "result" field is the string "true",
	 * so a null reply or a parse failure leaves it unset.
	 */
	private void userAutoLogin() {
		new Thread(new Runnable() {
			public void run() {
				Preferences pref = new Preferences(
						HandServiceMainActivity.this);
				if (pref == null) {
					return;
				}
				String jsonStr = UserLoginController.getInstance().login(
						pref.getUsername(), pref.getUserPwd());
				UserLoginController.getInstance().setUsername(
						pref.getUsername());
				if (jsonStr != null) {
					try {
						JSONObject obj = new JSONObject(jsonStr);
						if (obj != null
								&& obj.optString("result").equals("true")) {
							String idMsg = obj.optString("id");
							UserLoginController.getInstance().setIdMsg(idMsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}).start();
	}

	/**
	 * setIntent makes processExtraData read the new intent instead of the one that first started
	 * the activity; onResume, which follows onNewIntent, then acts on the flag.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		processExtraData();
	}

	/**
	 * Only ever sets the flag to true; clearing it is left to onResume after it has acted.
	 */
	private void processExtraData() {
		Intent intent = getIntent();
		if (intent != null) {
			String sMsg = intent.getStringExtra(TAG);
			if (sMsg != null && sMsg.equals("newMsgView")) {
				bNewMsgIntent = true;
			}

		}
	}

	/**
	 * dispatchCreate must run before the first startActivity on the LocalActivityManager; pages
	 * are added in index order: online 0, after-sale 1, and detect or identify 2 only when the
	 * UIUtils device check passes.
	 */
	private void init(Bundle savedInstanceState) {
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		mainPager = (ScrollViewGroup) findViewById(R.id.main_pager);
		mainPager.setOnScrollViewGroupListener(this);
		View online = getView("online", new Intent(HandServiceMainActivity.this,
				OnlineServiceActivity.class));
		mainPager.addView(online);
		// Kept for direct calls; the cast holds because "online" was just started with
		// OnlineServiceActivity.
		onlineServiceActivity = (OnlineServiceActivity) manager.getActivity("online");
		View afterSale = getView("aftersale", new Intent(
				HandServiceMainActivity.this, AfterSaleNewActivity.class));
		mainPager.addView(afterSale);
		LinearLayout stayViewOne = (LinearLayout) findViewById(R.id.tab_view);
		detectText = (TextView) stayViewOne.findViewById(R.id.detect);
		// Devices that fail the check get no third page and a hidden tab, so snapping to index 2
		// has no page to land on there.
		if (UIUtils.isZTE()) {
			View detect;
			if (UIUtils.isSupportDetect()) {
				detect = getView("detect", new Intent(
						HandServiceMainActivity.this, DetectMainActivity.class));
				detectText.setText(getString(R.string.detect));
			} else {
				detect = getView("identify", new Intent(
						HandServiceMainActivity.this, IdentifyInfoActivity.class));
				detectText.setText(getString(R.string.identify));
			}
			mainPager.addView(detect);
		} else {
			detectText.setVisibility(View.GONE);
		}
		View cursor = LayoutInflater.from(HandServiceMainActivity.this).inflate(
				R.layout.cursor, null);
		mainPager.addView(cursor);

		onlineText = (TextView) stayViewOne.findViewById(R.id.online);
		onlineText.setOnClickListener(this);
		aftersaleText = (TextView) stayViewOne
				.findViewById(R.id.aftersale_service);
		aftersaleText.setOnClickListener(this);
		detectText.setOnClickListener(this);
		// Records the statistics event for the default page; for index 1 it also hides the
		// keyboard.
		handleTabTextSelector(mainPager.getDefaultScreen());

		sendEdit = (EditText) findViewById(R.id.send_edit);
		sendEdit.setOnClickListener(onClickListener);
		sendBtn = (Button) findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);
		sendLayout = (RelativeLayout) findViewById(R.id.send_layout);
		// Cached screen size feeds the layout arithmetic in onScrolling and visiableSendLayout.
		screenWidth = new GetScreenInfo().getWidth(this);
		screenHeight = new GetScreenInfo().getHeight(this);
		assistView = findViewById(R.id.assist_view);
		intelligentText = (TextView) findViewById(R.id.intelligent_text);
		intelligentText.setOnClickListener(this);
		// Intelligent mode is the starting mode; the mode tabs are hidden below when the device
		// check fails, leaving that selection in place.
		intelligentText.setSelected(true);
		labourText = (TextView) findViewById(R.id.labour_text);
		labourText.setOnClickListener(this);
		if (!UIUtils.isZTE()) {
			intelligentText.setVisibility(View.GONE);
			labourText.setVisibility(View.GONE);
		}
		comProImg = (ImageView) findViewById(R.id.common_problem_img);
		Drawable bg = UIUtils.readDrawable(this,
				R.drawable.common_problem_img);

		comProImg.setBackgroundDrawable(bg);
		comProImg.setOnClickListener(this);
		faceImg = (ImageView) findViewById(R.id.face_img_img);
		bg = UIUtils.readDrawable(this, R.drawable.face_img_img);
		faceImg.setBackgroundDrawable(bg);
		faceImg.setOnClickListener(this);
		feedbackImg = (ImageView) findViewById(R.id.feedback);
		feedbackImg.setOnClickListener(this);
		settingsImg = (ImageView) findViewById(R.id.settings);
		settingsImg.setOnClickListener(this);
		login = (ImageView) findViewById(R.id.login);
		login.setOnClickListener(this);

		Preferences preferences = new Preferences(getApplicationContext());
		// Initial login icon visibility; accountCheck may change it later.
		if (preferences.isSupportedCN() == false) {
			login.setVisibility(View.GONE);
		} else {
			login.setVisibility(View.VISIBLE);
		}

		insertEmotion = (LinearLayout) findViewById(R.id.insert_emotion);
		insertEmotion.setOnClickListener(this);
		insertCamera = (LinearLayout) findViewById(R.id.insert_camera);
		insertCamera.setOnClickListener(this);
		insertPicture = (LinearLayout) findViewById(R.id.insert_picture);
		insertPicture.setOnClickListener(this);

		insertEmotionImg = (ImageView) findViewById(R.id.insert_emotion_img);
		bg = UIUtils.readDrawable(this, R.drawable.insert_emotion);
		insertEmotionImg.setBackgroundDrawable(bg);
		insertPictureImg = (ImageView) findViewById(R.id.insert_picture_img);
		bg = UIUtils.readDrawable(this, R.drawable.insert_picture);
		insertPictureImg.setBackgroundDrawable(bg);
		insertCameraImg = (ImageView) findViewById(R.id.insert_camera_img);
		bg = UIUtils.readDrawable(this, R.drawable.insert_camera);
		insertCameraImg.setBackgroundDrawable(bg);

		insertLayout = (LinearLayout) findViewById(R.id.insert_layout);
		// INVISIBLE rather than GONE so the panel takes part in the first layout and gets a real
		// height; the posted runnable runs after layout, records that height, and only then hides
		// it with GONE.
		insertLayout.setVisibility(View.INVISIBLE);
		// measure the height once laid out, then hide it
		insertLayout.post(new Runnable() {
			@Override
			public void run() {
				insertLayoutHeight = insertLayout.getHeight();
				insertLayout.setVisibility(View.GONE);
			}
		});

		emotionGrid = (GridView) findViewById(R.id.gv_emotion);
		// Same measure-then-hide sequence as the insert panel, giving emotionGridHeight for the
		// send bar animations.
		emotionGrid.setVisibility(View.INVISIBLE);
		emotionGrid.setOnItemClickListener(this);

		emotionGrid.setAdapter(UIUtils.createGridViewSimpleAdapter(this));
		// measure the height once laid out, then hide it
		emotionGrid.post(new Runnable() {
			@Override
			public void run() {
				emotionGridHeight = emotionGrid.getHeight();
				emotionGrid.setVisibility(View.GONE);
			}
		});

		netError = (LinearLayout) findViewById(R.id.net_error);
		// Tapping the error bar opens the system settings screen.
		netError.setOnClickListener(this);

		// Registered on the application context, which is why onDestroy unregisters it with the
		// application context too; the current connection state is applied right after.
		networkChangeReceiver = new HandServiceMainActivity.NetworkChangeReceiver();
		networkChangeReceiver
				.registerReceiver(getApplicationContext());
		handleNetState(NetUtil.hasConnected(HandServiceMainActivity.this));

		// Coming from the notification, labour mode is preselected before the first resume.
		if (bNewMsgIntent) {
			intelligentText.setSelected(false);
			labourText.setSelected(true);
			comProImg.setVisibility(View.GONE);
			faceImg.setVisibility(View.VISIBLE);
			if (sendInterface != null) {
				sendInterface.initLabourService();
			}
		}
		new Preferences(this).setUpdateMsgNotified(false);
		// Both receivers are registered on the activity context and matched by unregisterReceiver
		// in onDestroy.
		registerReceiver(identifyReceiver, new IntentFilter(
				"identify_receiver"));
		registerReceiver(userLogoutReceiver, new IntentFilter(
				"user_logout"));

	}

	/**
	 * The error bar changes only when its visibility actually flips, so checkFeedbackState runs
	 * only on a no-net to net transition. Every connected event also retries initMOA while
	 * moaUserName is empty and reinitialises the online pager. Example: start offline, bar shown;
	 * connect later: bar hidden, feedback check, SSO check started, pager rebuilt.
	 */
	private void handleNetState(boolean hasNet) {
		if (hasNet && netError.getVisibility() == View.VISIBLE) {
			netError.setVisibility(View.GONE);
			checkFeedbackState();
		} else if (hasNet != true
				&& netError.getVisibility() == View.GONE) {
			netError.setVisibility(View.VISIBLE);
		}
		Log.e(TAG,"info handleNetState:hasNet"+hasNet);
		Log.e(TAG,"info moaUserName"+moaUserName);

		if(hasNet&&moaUserName.isEmpty()){
			initMOA();
		}
		if (hasNet) {
			onlineServiceActivity.initViewPager();
		}
	}

	private void checkFeedbackState() {
		if (NetUtil.hasConnected(HandServiceMainActivity.this)) {
		}
	}

	/**
	 * Maps a page index to its statistics event; index 1 also hides the keyboard, and any other
	 * index does nothing.
	 */
	private void handleTabTextSelector(int screen) {
		switch (screen) {
			case 0:
				statistics.sendStatisticsInfo("online");
				break;
			case 1:
				hiddenSoftInput();
				statistics.sendStatisticsInfo("aftersale_service");
				break;
			case 2:
				statistics.sendStatisticsInfo("detect");
				break;
			default:
				break;
		}
	}

	/**
	 * Starts the child under the given id and returns its window's decor view so the child's UI
	 * can be added to the pager as a page.
	 */
	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}



	/**
	 * Animated snap to the after-sale page, index 1.
	 */
	public void switchToScreen() {
		mainPager.snapToScreen(1);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.net_error: {
				// Generic settings action, so the platform picks the settings screen.
				Intent settingIntent = new Intent("android.settings.SETTINGS");
				startActivity(settingIntent);
				break;
			}
			// Intelligent mode: clears the input, swaps tab selection, shows the FAQ icon instead
			// of the face icon, closes the labour chat and lets the online child show its network
			// layout.
			case R.id.intelligent_text:
				sendEdit.setText("");
				intelligentText.setSelected(true);
				labourText.setSelected(false);
				comProImg.setVisibility(View.VISIBLE);
				faceImg.setVisibility(View.GONE);

				if (sendInterface != null) {
					sendInterface.closeChat();
				}
				onlineServiceActivity.showNetLayout(true);

				hiddenFaceIfNecessary();
				break;
			// Labour mode: the mirror of the case above, plus starting the labour service,
			// clearing notifications and scrolling to a pending new message.
			case R.id.labour_text:
				sendEdit.setText("");
				intelligentText.setSelected(false);
				labourText.setSelected(true);
				comProImg.setVisibility(View.GONE);
				onlineServiceActivity.showNetLayout(false);
				faceImg.setVisibility(View.VISIBLE);
				if (sendInterface != null) {
					sendInterface.initLabourService();
				}
				clearNotification();
				toButtomLabourView();

				break;
			case R.id.common_problem_img:
				startMoreFaqActivity();
				break;
			case R.id.face_img_img:
				handleFaceImgClick(view);
				hiddenSoftInput();
				// Keyboard is hidden first; the chat scrolls to its bottom 500 ms later.
				handler.postDelayed(scrollViewRunnable, 500);
				break;
			// Runs only when a SendEditInterface is registered. Empty text gives a toast. In
			// intelligent mode text is refused while the online child's network layout is visible,
			// otherwise sent; the input is cleared either way. In labour mode an app login or a
			// moaUserName is required, then the text is sent if the labour server runs, or saved
			// for later if requestLabour(true) accepts a new session.
			case R.id.send_btn:
				hiddenSoftInput();
				if (sendInterface != null) {
					if (sendEdit.getText() != null
							&& sendEdit.getText().toString().length() != 0) {
						//intelligentMode is true
						if (intelligentText.isSelected()) {
							if (onlineServiceActivity.isNetLayoutVisible()) {
								Toast.makeText(getApplicationContext(),
										getString(R.string.send_not_allowed),
										Toast.LENGTH_SHORT).show();
							} else {
								sendInterface.onText(sendEdit.getText().toString());
								statistics
										.sendStatisticsInfo("auto_consultants");
							}
							sendEdit.setText("");
						} else {
							if (UserLoginController.getInstance().isLogin() == false && moaUserName.isEmpty()) {
								Intent intent = new Intent(this,
										UpdateDialogActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// Opens the dialog activity with its key 260 when neither an app
								// login nor an SSO user exists.
								intent.putExtra("dialog_key", 260);
								startActivity(intent);

								// This break leaves the whole switch, so hiddenFaceIfNecessary at
								// the end of the case is skipped on this path.
								break;
							}
							if (onlineServiceActivity.isLaborServerRuning()) {
								Log.e("SENDTOSERVER",
										spu.loadIntSharedPreference(
												"INVITEING")
												+ "  : "
												+ spu.loadIntSharedPreference("WAITINDEX"));
								// WAITINDEX is checked before INVITEING, so a non-zero wait index
								// wins even when INVITEING is 1; only when both checks fail is the
								// text sent.
								if (spu.loadIntSharedPreference("WAITINDEX") != 0) {
									Toast.makeText(
											HandServiceMainActivity.this,
											getString(R.string.no_labour_on_server),
											Toast.LENGTH_LONG).show();
								} else if (1 == spu.loadIntSharedPreference("INVITEING")) {
									Toast.makeText(
											HandServiceMainActivity.this,
											getString(R.string.no_connected_to_server),
											Toast.LENGTH_LONG).show();
								} else {
									sendInterface.onLabourText(sendEdit.getText()
											.toString());
									sendEdit.setText("");
									statistics
											.sendStatisticsInfo("labour_consultants");
								}
							} else {
								// When requestLabour accepts, the typed text is handed to the
								// online child to keep instead of being sent now.
								if (onlineServiceActivity.requestLabour(true)) {

									onlineServiceActivity
											.saveUserInput(sendEdit.getText()
													.toString());
									sendEdit.setText("");
									hiddenSoftInput();
								}
							}
						}
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.input_null),
								Toast.LENGTH_SHORT).show();
					}
				}
				hiddenFaceIfNecessary();
				break;
			case R.id.insert_emotion:
				// Swaps the insert panel for the emoji grid and animates the send bar by the
				// height difference; for example a 300 px grid and a 120 px panel start the
				// animation at 180 and end at 0.
				emotionGrid.setVisibility(View.VISIBLE);
				insertLayout.setVisibility(View.GONE);
				sendLayout.startAnimation(UIUtils.getVerticalAnimation(
						emotionGridHeight - insertLayoutHeight, 0));
				break;
			case R.id.insert_picture:
				insertPicture();
				break;
			case R.id.insert_camera:
				insertCamera();
				break;
			case R.id.online:
				// Returning to the chat page also clears notifications that are no longer needed.
				clearNotification();
				mainPager.snapQuickToScreen(0);
				break;
			case R.id.aftersale_service:
				mainPager.snapQuickToScreen(1);
				statistics.sendStatisticsInfo("aftersale_service");
				break;
			case R.id.detect:
				hiddenSoftInput();
				mainPager.snapQuickToScreen(2);
				statistics.sendStatisticsInfo("handset_detect");
				break;
			case R.id.settings: {
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.feedback:
				// The reply badge is hidden before the feedback screen opens; feedbackManger comes
				// from initComponent.
				if (badge != null && badge.isShown()) {
					badge.hide();
				}
				feedbackManger.feedback();
				statistics.sendStatisticsInfo("feedback");
				break;
			case R.id.login:
				// The destination depends on the current login state: user info when logged in,
				// the login screen otherwise.
				if (UserLoginController.getInstance().isLogin()) {
					startActivity(new Intent(this, UserInfoActivity.class));
				} else {
					startActivity(new Intent(this, UserLoginActivity.class));
				}
				statistics.sendStatisticsInfo("login");
				break;
			default:
				break;
		}
	}

	public void startMoreFaqActivity() {
		Intent intentMore = new Intent(this, MoreActivity.class);
		startActivity(intentMore);
		statistics.sendStatisticsInfo("common_problem");
	}

	/**
	 * Three states: grid visible, so rotate left and collapse the grid; insert panel hidden, so
	 * rotate right, show it and slide the bar from insertLayoutHeight to 0; insert panel showing,
	 * so rotate left and collapse it. A grid still INVISIBLE before measurement counts as not
	 * visible.
	 */
	private void handleFaceImgClick(View view) {
		if (emotionGrid.getVisibility() == View.VISIBLE) {
			view.startAnimation(UIUtils.getRotateLeftAnimation());
			sendLayout.startAnimation(UIUtils.getVerticalAnimation(0,
					emotionGridHeight, emotionGrid, sendLayout));
		} else if (insertLayout.getVisibility() == View.GONE) {
			view.startAnimation(UIUtils.getRotateRightAnimation());
			insertLayout.setVisibility(View.VISIBLE);
			sendLayout.startAnimation(UIUtils.getVerticalAnimation(
					insertLayoutHeight, 0));
		} else {
			view.startAnimation(UIUtils.getRotateLeftAnimation());
			sendLayout.startAnimation(UIUtils.getVerticalAnimation(0,
					insertLayoutHeight, insertLayout, sendLayout));
		}
	}

	/**
	 * Collapses whichever of the grid or insert panel is open, grid first; the face icon rotates
	 * back only when it is visible, which it is not in intelligent mode, otherwise its animation
	 * is cleared.
	 */
	private void hiddenFaceIfNecessary() {
		if (emotionGrid.getVisibility() == View.VISIBLE) {
			if (faceImg.getVisibility() == View.VISIBLE) {
				faceImg.startAnimation(UIUtils.getRotateLeftAnimation());
			} else {
				faceImg.clearAnimation();
			}
			sendLayout.startAnimation(UIUtils.getVerticalAnimation(0,
					emotionGridHeight, emotionGrid, sendLayout));
		} else if (insertLayout.getVisibility() != View.GONE) {
			if (faceImg.getVisibility() == View.VISIBLE) {
				faceImg.startAnimation(UIUtils.getRotateLeftAnimation());
			} else {
				faceImg.clearAnimation();
			}
			sendLayout.startAnimation(UIUtils.getVerticalAnimation(0,
					insertLayoutHeight, insertLayout, sendLayout));
		}
	}

	/**
	 * Wraps the gallery pick in a chooser; the result arrives in onActivityResult and is passed on
	 * to the online child.
	 */
	private void insertPicture() {
		Intent innerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		innerIntent.setType("image/*");
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		startActivityForResult(wrapperIntent, Constant.RESULT_LOAD_IMAGE);
	}

	/**
	 * Uses the same request code as insertPicture, so the online child gets camera and gallery
	 * results under one code.
	 */
	private void insertCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("android.intent.extra.album", true);
		startActivityForResult(intent, Constant.RESULT_LOAD_IMAGE);
	}

	/**
	 * Forwards the index to the after-sale child, and to the identify child under the same
	 * condition that made init create it; any exception from that lookup or call is swallowed.
	 */
	@Override
	public void onWhichScreen(int whichScreen) {
		this.whichScreen = whichScreen;
		handleTabTextSelector(whichScreen);
		AfterSaleNewActivity afterSaleActivity = (AfterSaleNewActivity) manager
				.getActivity("aftersale");
		afterSaleActivity.onWhichScreen(whichScreen);
		if (UIUtils.isZTE()&&UIUtils.isSupportDetect()==false) {
			try {
				IdentifyInfoActivity identifyActivity = (IdentifyInfoActivity) manager
						.getActivity("identify");
				identifyActivity.onWhichScreen(whichScreen);
			} catch (Exception e) {
			}
		}
		clearNotification();
	}

	/**
	 * Example: screenHeight 1920 and assistView height 1720 give titleHeight 200; scrollX 0 gives
	 * ratio 0, top 1720, bottom 1920, alpha 1; one full page of scroll gives ratio 1, top 1920,
	 * just below the screen, and alpha 0, which hides the bar. The layout width comes from the
	 * parameter, which shadows the field.
	 */
	@Override
	public void onScrolling(int scrollX, int screenWidth) {
		float ratio = scrollX * 1.0f / screenWidth;
		int titleHeight = screenHeight - assistView.getHeight();
		float distance = titleHeight * (1 - ratio);
		int top = (int) (screenHeight - distance);
		int bottom = top + titleHeight;
		sendLayout.layout(0, top, screenWidth, bottom);
		sendLayout.setAlpha((1 - ratio));

		// On page 0 only a ratio of 0 or more may change visibility, so a negative scrollX leaves
		// it as is; a ratio above 1 gives negative alpha and also hides the bar.
		if (whichScreen == 1 || whichScreen == 2 || (whichScreen == 0 && ratio >= 0f)) {
			if (sendLayout.getAlpha() <= 0f) {
				if (sendLayout.getVisibility() != View.GONE) {
					sendLayout.setVisibility(View.GONE);
				}
			} else {
				if (sendLayout.getVisibility() != View.VISIBLE) {
					sendLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * The chat child registers here; every use in this class checks it for null first.
	 */
	public void setSendEditInterface(SendEditInterface sendInterface) {
		this.sendInterface = sendInterface;
	}

	/**
	 * Any view in the window gives a usable token; sendEdit is used because it is the view holding
	 * focus for typing.
	 */
	public void hiddenSoftInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(
					sendEdit.getWindowToken(), 0);
		}
	}

	public void hiddenSoftInput(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null && view != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * On page 0 the bar animates up; on other pages it is placed at top = screenHeight, the same
	 * off-screen spot onScrolling gives for ratio 1, and the layout is posted so it runs after the
	 * pending layout pass.
	 */
	public void visiableSendLayout() {
		visiableSendlayout = true;
		if (mainPager.getCurScreen() == 0) {
			sendLayout.startAnimation(UIUtils.getToTopAnimation());
		} else {
			final int top = screenHeight;
			int titleHeight = screenHeight - assistView.getHeight();
			final int bottom = top + titleHeight;
			sendLayout.post(new Runnable() {
				@Override
				public void run() {
					sendLayout.layout(0, top, screenWidth, bottom);
				}
			});
		}
	}

	/**
	 * Dispatches by the id of the adapter view, since one listener serves both the popup list and
	 * the emoji grid.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long arg3) {
		switch (adapterView.getId()) {
			case POPWIN_LISTVIEW_ID:
				closePopWin();
				handlePopWinListView(adapterView, position);
				break;
			case R.id.gv_emotion:
				gvEmotionClick(position);
				break;

			default:
				break;
		}
	}

	/**
	 * Finds the emoji map entries whose drawable name equals the tapped item's "value"; the name
	 * is the second array element when present, otherwise the first. The key, with backslashes
	 * removed, is the text appended, and an ImageSpan over its whole length draws it as the
	 * drawable found by reflection on the R.drawable field of that name. The loop does not stop at
	 * a match, so every matching entry appends; a missing field is printed and skipped.
	 */
	@SuppressWarnings("unchecked")
	private void gvEmotionClick(int position) {
		SimpleAdapter simpleAdapter = (SimpleAdapter) emotionGrid.getAdapter();
		Map<String, Object> listItem = (Map<String, Object>) simpleAdapter
				.getItem(position);
		Map<String, Object> map = EmotIcon.getInstance(HandServiceMainActivity.this)
				.getEmotMap();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String[] array = (String[]) (String[]) entry.getValue();
			String value = array[0];
			if (array.length > 1) {
				value = array[1];
			}

				if (listItem.get("value") != null
						&& value.equals(listItem.get("value"))) {
					String emotionStr = entry.getKey();
					emotionStr = emotionStr.replace("\\", "");
					try {
						Class<R.drawable> emotionName = R.drawable.class;
						Field field = emotionName.getDeclaredField(value);
						int resId = Integer.parseInt(field.get(null).toString());
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
								resId);
						ImageSpan imageSpan = new ImageSpan(HandServiceMainActivity.this,
								bitmap);
						SpannableString spannableString = new SpannableString(
								emotionStr);
						spannableString.setSpan(imageSpan, 0, emotionStr.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sendEdit.setText(sendEdit.getText().append(
								spannableString));
						// The cursor moves to the end so typing continues after the inserted
						// emoji.
						sendEdit.setSelection(sendEdit.getText().toString()
								.length());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
	}

	/**
	 * Item text is matched case-insensitively against string resources; only the common problems
	 * entry starts an activity.
	 */
	private void handlePopWinListView(View parent, int position) {
		@SuppressWarnings("unchecked")
		UIUtils.AdvisePopAdapter adapter = (UIUtils.AdvisePopAdapter) ((ListView) parent)
				.getAdapter();
		String str = (String) adapter.getItem(position);
		if (str != null) {
			if (str.equalsIgnoreCase(getString(R.string.common_problems))) {
				Intent intent = new Intent(this, MoreActivity.class);
				startActivity(intent);
			} else if (str.equalsIgnoreCase(getString(R.string.remove_obstacle))) {

			}

		}
	}

	/**
	 * Dismisses only while the popup is showing, so calling it with no popup or a closed one is
	 * harmless.
	 */
	private void closePopWin() {
		if (popWin != null && popWin.isShowing()) {
			popWin.dismiss();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Request 1000002 is the exit confirmation started from dispatchKeyEvent; an OK result
	 * finishes the activity. Every result is still forwarded to the online child, which owns the
	 * image pick results.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if ((RESULT_OK == resultCode)
				&& (1000002 == requestCode)) {
			finish();
		}

		OnlineServiceActivity activity = (OnlineServiceActivity) manager
				.getActivity("online");
		if (activity != null) {
			activity.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Handles back on every non-UP action in priority order: collapse an open panel; if a labour
	 * session runs, ask for exit confirmation; otherwise arm isQuit and show a toast. These paths
	 * return without calling super, so the event goes no further. Example: press at 0 s shows the
	 * toast; a press at 1.5 s finds isQuit true and falls through to default handling, while a
	 * press at 2.5 s shows the toast again.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bRet = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() != KeyEvent.ACTION_UP) {
			Log.e(TAG, "onKeyDown-key back");
			if (emotionGrid.getVisibility() != View.GONE
					|| insertLayout.getVisibility() != View.GONE) {
				hiddenFaceIfNecessary();
				return bRet;
			}
			if (onlineServiceActivity.isLaborServerRuning()) {

				Intent intent = new Intent(
						HandServiceMainActivity.this,
						LabourServiceExitActivity.class);
				startActivityForResult(intent, 1000002);
				return bRet;
			} else if (!isQuit
					&& !onlineServiceActivity.isLaborServerRuning()) {
				isQuit = true;
				Toast.makeText(this,
						R.string.keyback_click_notification,
						Toast.LENGTH_SHORT).show();
				handler.postDelayed(quitRunnable, 2000);
				return bRet;
			}
		}
		return super.dispatchKeyEvent(event);

	}

	/**
	 * Releases in order: feedback manager, chat connection, account service binding, network
	 * receiver on the application context, the two activity receivers and the after-sale child's
	 * own onDestroy, then ends the app's process through killProcess.
	 */
	@Override
	public void onDestroy() {

		feedbackManger.destroy();
		if (sendInterface != null) {
			sendInterface.breakConnection();
		}
		if (null != accountManage) {
			accountManage.unbindService(getApplicationContext());
		}
		if (networkChangeReceiver != null) {
			networkChangeReceiver.unregisterReceiver(getApplicationContext());
			networkChangeReceiver = null;
		}
		unregisterReceiver(identifyReceiver);
		unregisterReceiver(userLogoutReceiver);
		AfterSaleNewActivity afterSaleActivity = (AfterSaleNewActivity) manager
				.getActivity("aftersale");
		if (afterSaleActivity != null) {
			afterSaleActivity.onDestroy();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}

	/**
	 * Stops two services by action, each restricted to this app's package.
	 */
	private void stopService() {
		Intent intentDataService = new Intent();
		intentDataService.setAction("com.talletia.handservice.DataService");
		intentDataService.setPackage("com.talletia.handservice");
		stopService(intentDataService);
		Intent rmaService = new Intent();
		rmaService.setAction("com.android.DD.FileMgrService");
		rmaService.setPackage("com.talletia.handservice");
		stopService(rmaService);

	}

	/**
	 * Restores the send bar on page 0, resumes the after-sale child by hand, consumes the
	 * notification flag exactly once, then clears notifications and scrolls to any new labour
	 * message.
	 */
	@Override
	protected void onResume() {
		if (visiableSendlayout
				&& mainPager.getCurScreen() == 0)
			sendLayout.setVisibility(View.VISIBLE);


		AfterSaleNewActivity afterSaleActivity = (AfterSaleNewActivity) manager
				.getActivity("aftersale");
		if (afterSaleActivity != null) {
			afterSaleActivity.onResume();
		}

		checkFeedbackState();
		if (bNewMsgIntent) {
			bNewMsgIntent = false;
			viewLabourNewMsg();
		}
		clearNotification();
		toButtomLabourView();
		super.onResume();
	}

	/**
	 * Same mode state as tapping the labour tab, but it snaps to page 0 and asks the online child
	 * to show the labour view instead of starting the labour service.
	 */
	private void viewLabourNewMsg() {
		mainPager.snapToScreen(0);
		intelligentText.setSelected(false);
		labourText.setSelected(true);
		comProImg.setVisibility(View.GONE);
		faceImg.setVisibility(View.VISIBLE);
		onlineServiceActivity.showLabourScrollView();
	}

	/**
	 * The flag is cleared before scrolling, so a burst of messages causes one scroll at the next
	 * call.
	 */
	private void toButtomLabourView() {
		if (bNewMsgComing) {
			bNewMsgComing = !bNewMsgComing;
			onlineServiceActivity.toButtomLabourScrollView();
		}
	}

	/**
	 * True only while page 0 is current and the online child reports its labour scroll view
	 * visible.
	 */
	private boolean isLabourViewFront() {
		boolean bRet = false;
		if ((mainPager.getCurScreen() == 0)
				&& onlineServiceActivity.islabourScrollViewVisble()) {
			bRet = true;
		}
		return bRet;

	}

	/**
	 * Compares the package of the top activity in the most recent running task with the given
	 * name; no task info gives false.
	 */
	private boolean isTopActivity(Context context,String packageName) {
		ActivityManager activityManager = (ActivityManager)context.
				getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if(tasksInfo != null && tasksInfo.size() > 0) {
			String topPackage = tasksInfo.get(0).topActivity.getPackageName();
			if(packageName.equals(topPackage)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Disabled in preferences gives false; enabled with this app on top and the labour view in
	 * front gives false; any other case gives true.
	 */
	private boolean canNotify() {
		boolean bRet = true;
		if (new Preferences(this).isNotification()) {
			if (isTopActivity(this,this.getPackageName()) && isLabourViewFront()) {
                bRet = false;
			}
		} else {
			bRet = false;
		}
		return bRet;
	}

	/**
	 * The first id is cancelled every time; the chat notification id 666 used by
	 * showMsgNotification is cancelled, and its counter reset to 1, only while the labour view is
	 * in front, so switching to another tab keeps it.
	 */
	private void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1130435567);
		if (isLabourViewFront()) {
			iMsgCount = 1;
			notificationManager.cancel(666);
		}
	}

    /**
     * Static message counter shown in the notification text; it starts at 1 and is shared by every
     * instance in the process.
     */
    static int iMsgCount = 1;

	/**
	 * Marks a new message even when no notification is allowed. The earlier chat notification is
	 * cancelled and a new one posted under the same id 666, so two messages before the user looks
	 * show count 1 and then 2 in one entry. The tap intent carries the TAG extra that
	 * processExtraData turns into bNewMsgIntent.
	 */
	public void showMsgNotification(final String msg) {
		bNewMsgComing = true;
		if (canNotify()) {
			Context context = getApplicationContext();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(666);
			int icon = R.drawable.notify_logo;
			long when = System.currentTimeMillis();
			CharSequence tickerText = getString(R.string.noti_msg_ticker);
			Notification notification = new Notification(icon, tickerText,
					when);

			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_SOUND;

			// Assigned rather than OR-ed, so auto-cancel is the only flag; the notification
			// disappears once tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			// Line break tags become spaces so the message fits the single-line content text.
			String newMsg = msg.replace("<br>", " ");

			CharSequence contentTitle = getString(R.string.noti_msg_title);
			CharSequence contentText = String.format(
					getString(R.string.noti_msg_content), iMsgCount, newMsg);
			++iMsgCount;
			Intent intent = new Intent(context,
					HandServiceMainActivity.class);
			intent.putExtra(TAG, "newMsgView");
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, contentTitle, contentText,
					pi);
			notificationManager.notify(666,
					notification);
		}
	}

	/**
	 * Inner receiver, so it can call handleNetState on this activity; it reacts only to
	 * connectivity broadcasts, and register and unregister must get the same context.
	 */
	public class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.e("handservice","NetUtil.hasConnected(context)-->"+NetUtil.hasConnected(context));
				handleNetState(NetUtil.hasConnected(context));
			}
		}

		public void registerReceiver(Context context) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(this, filter);
		}

		public void unregisterReceiver(Context context) {
			context.unregisterReceiver(this);
		}
	}

	/**
	 * Forces labour mode and hides the intelligent tab, then starts the labour service when a
	 * SendEditInterface is registered.
	 */
	public void hideIntelligentView() {
		intelligentText.setVisibility(View.GONE);
		intelligentText.setSelected(false);
		labourText.setSelected(true);
		comProImg.setVisibility(View.GONE);
		faceImg.setVisibility(View.VISIBLE);
		if (sendInterface != null) {
			sendInterface.initLabourService();
		}
	}

	/**
	 * Null when isSupportedCN is false; onDestroy and accountCheck check for null before use.
	 */
	AccountManage accountManage;

	ImageView login;

	/**
	 * Fetches the new reply count on this worker thread and hands the badge update to the UI
	 * thread.
	 */
	public class HttpTask extends Thread {
		@Override
		public void run() {
			feedbackReplyCount = 0;
			feedbackReplyCount = feedbackManger.getMyNewReplyCount();

			runOnUiThread(new UIRunnalbe(feedbackReplyCount));
		}

		/**
		 * Its run reads the activity's feedbackReplyCount field; the constructor stores nothing.
		 */
		class UIRunnalbe implements Runnable {
			public UIRunnalbe(final int feedbackReplyCount) {

			}

			public void run() {
				Log.e(TAG, "feedbackReplyCount:"
						+ feedbackReplyCount);
				// A positive count attaches a new BadgeView to the feedback icon each time; zero
				// or less hides an existing badge if shown.
				if (feedbackReplyCount > 0) {
					badge = new BadgeView(HandServiceMainActivity.this,
							feedbackImg);
					badge.setText("" + feedbackReplyCount);
					badge.show();
				} else if (badge != null) {
					if (badge.isShown()) {
						badge.hide();
					}
				}
			}

		}
	}

	/**
	 * Acts only when CN support is on: shows the login icon and rebinds the account service,
	 * unbind then bind, when it is not bound; hides the icon when the account component is absent.
	 */
	void accountCheck() {
		Preferences preferences = new Preferences(getApplicationContext());
		if (preferences.isSupportedCN()) {
			if (AccountManage.getAccountComponent(HandServiceMainActivity.this) == true) {
				if (login != null) {
					login.setVisibility(View.VISIBLE);
				}

				if (accountManage == null) {
					return;
				}

				if (accountManage.serviceBinded() == false) {
					accountManage.unbindService(getApplicationContext());
					accountManage.bindService(getApplicationContext());
				}
			} else {
				if (login != null) {
					login.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Starts an implicit action; when no activity handles it the exception is caught and printed.
	 */
	void dologin() {

		try {
			Intent intent = new Intent("com.talletia.user_info");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before init: creates the map engine once per application, the account manager only
	 * with CN support, the preference helper holding WAITINDEX and INVITEING, and the feedback
	 * manager used by clicks and onDestroy.
	 */
	void initComponent() {
		Preferences preferences = new Preferences(getApplicationContext());
		if (preferences.isSupportedCN()) {
			MyApplication app = (MyApplication) this.getApplication();
			if (app.mBMapManager == null) {
				app.initEngineManager();
			}

			accountManage = new AccountManage();
		} else {
			accountManage = null;
		}

		spu = new SharePreferenceUtil(this);
		Configuration.startDataService(getApplicationContext());
		feedbackManger = new FeedbackManager(this);

	}

	/**
	 * Run on the thread started by initMOA. On success the SSO user info sets moaUserName to CNM
	 * followed by UID, which stops handleNetState from starting new checks and lets labour
	 * messages be sent without an app login; the other callbacks and appToMOALogin do nothing but
	 * log.
	 */
	Runnable checkSSOLogin = new Runnable() {
		@Override
		public void run() {
			SSOAuthCheckCallBack authCheckCallBack = new SSOAuthCheckCallBack() {
				@Override
				public void onAuthSuccess() {
					Log.i(TAG, "onAuthSuccess  app logic start...");

					SSOAuthResultData data = ssoManager.readAuthData();
					UserInfo info = data.getUserInfo();
					Log.e(TAG, "info:" + info.toString());
					Log.e(TAG, "infogetCNM:" + info.getCNM());
					Log.e(TAG, "infogetUID:" + info.getUID());
					Log.e(TAG, "infogetUID:" + info.getDPNM());
					moaUserName = info.getCNM() + info.getUID();

				}

				@Override
				public void onHttpError(String strCode, String strMsg) {
				}

				@Override
				public void onAppClosePre() {
				}

				@Override
				public void onMOANotInstalled() {
				}
			};


			SSOAuthCheckManager acm = new SSOAuthCheckManager(HandServiceMainActivity.this, appId, authCheckCallBack) {
				@Override
				public void appToMOALogin() {
					Log.e(TAG, "no action");

				}
			};
			// The checker is configured from the XML resource and switched to the outer network
			// before check() starts the verification.
			acm.config(R.xml.map_sso_config);
			acm.configToOuterNet();
			acm.check();

		}
	};

}
