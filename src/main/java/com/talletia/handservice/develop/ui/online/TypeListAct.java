/*
 * Main FAQ category page. onStart starts the loading animation, and the page then waits for
 * "category_list_success" or "category_list_error" broadcasts. On success, a LoadFAQTypeThread
 * reads categories through CategoryDao off the main thread, stores them in the shared list field,
 * and posts DATA_GET_SUCCESS to mHandler, which hands the list to TypeAdapter on the main thread.
 * Tapping the network-failure layout starts FAQUpdateTask with mHandler, whose messages with what
 * 3, 5 and 6 swap the loading, list and error layouts. It then relays "faq_list_success" or
 * "faq_list_error" as broadcasts.
 */
package com.talletia.handservice.develop.ui.online;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.online.bean.CategoryBean;
import com.talletia.handservice.develop.ui.online.common.ComContext;
import com.talletia.handservice.develop.ui.online.dao.CategoryDao;
import com.talletia.handservice.develop.ui.online.task.FAQUpdateTask;

import java.util.ArrayList;
import java.util.List;

/**
 * FAQ子只南的主页面
 */
public class TypeListAct extends Activity implements View.OnClickListener {

	/**
	 * Extra keys that TypeDetailListAct reads back with getInt("classid") and
	 * getString("className"). The string values must stay in step with those reads.
	 */
	public static final String CATE_ID = "classid";

	public static final String CATE_NAME = "className";

	/**
	 * Codes posted by LoadFAQTypeThread. mHandler also reacts to what values 3, 5 and 6.
	 */
	final public int DATA_GET_SUCCESS = 0;

	final public int DATA_GET_FALSE = 1;
	/**
	 * 在线手册主菜单链表
	 */
	private ListView typeList = null;

	private TypeAdapter typeAdapter;

	/**
	 * Shared between threads: LoadFAQTypeThread assigns it off the main thread, and mHandler reads
	 * it after the success message arrives.
	 */
	List<CategoryBean> list = new ArrayList<CategoryBean>();

	/**
	 * 导航条中部的标题控件
	 */
	private TextView title;

	/**
	 * 导航条中部的返回按钮控件
	 */
	private ImageView backImage;

	/*
	 * 加载数据等待动画控件
	 */
	private ImageView loadingRound1;
	private ImageView loadingRound2;

	// 加载数据布局
	private LinearLayout loadingRoundLayout;
	/*
	 * 网络无法连接布局
	 */
	private LinearLayout netLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.typelistview);
		ComContext.addStackList(this);
		backImage = (ImageView) findViewById(R.id.back_image);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		title = (TextView) findViewById(R.id.title_text);
		title.setText(this.getString(R.string.faq_category_title));

		// 找到加载动画控件
		loadingRound1 = (ImageView) findViewById(R.id.loading_round_1);
		loadingRound2 = (ImageView) findViewById(R.id.loading_round_2);
		// 找到加载布局
		loadingRoundLayout = (LinearLayout) findViewById(R.id.loading_data_progress_layout);
		// 找到网络异常布局
		netLayout = (LinearLayout) findViewById(R.id.network_failure_layout);
		netLayout.setOnClickListener(this);

		// 主页ListView
		typeList = (ListView) findViewById(R.id.type_listview);
		// The adapter starts with no list, so the list stays empty until DATA_GET_SUCCESS hands it
		// the categories.
		typeAdapter = new TypeAdapter(this);
		typeList.setAdapter(typeAdapter);
		// 响应主页面listview列表按钮的触发事件
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				CategoryBean bean = (CategoryBean) typeList
						.getItemAtPosition(position);
				// getItemAtPosition can return null, for example for a header or footer position.
				// In that case nothing is started.
				if (bean != null) {
					Intent intent = new Intent(TypeListAct.this,
							TypeDetailListAct.class);
					intent.putExtra(CATE_ID, bean.getClassid());
					intent.putExtra(CATE_NAME, bean.getClass_name());
					TypeListAct.this.startActivity(intent);
				}
			}
		});

		// 注册一个广播接收器
		IntentFilter intentFilter = new IntentFilter();
		/*
		 * 获取分类数据成功的广播通知
		 */
		intentFilter.addAction("category_list_success");
		/*
		 * 获取分类数据失败的广播通知
		 */
		intentFilter.addAction("category_list_error");
		// Registered here and paired with unregisterReceiver in onDestroy. The receiver exists for
		// the whole life of the activity, not just while it is visible.
		registerReceiver(Receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(Receiver);
		super.onDestroy();
	}

	/**
	 * Built during activity construction on the main thread, so messages sent from worker threads
	 * are handled on the UI thread. This is what makes the view changes below valid.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == DATA_GET_SUCCESS) {
				// An empty or null result leaves the adapter's previous rows in place instead of
				// clearing them.
				if (list != null && list.size() > 0) {
					typeAdapter.setList(list);
				}
			} else if (msg.what == DATA_GET_FALSE) {

			} else if (msg.what == 3) {// TITLE_GET_SUCCESS
				Log.e("TypeListAct","Constant.TITLE_GET_SUCCESS");
				// After code 3 the categories are reloaded from the local DAO, and the screen
				// moves from the loading layout to the list. The outcome is also forwarded by
				// broadcast.
				new LoadFAQTypeThread(TypeListAct.this, mHandler).start();

				// 在数据加载成功后停止界面的加载动画
				OnlineAnimationUtil.stopLoadingAnimation(loadingRound1,
						loadingRound2);
				// 在数据加载成功后隐藏加载界面
				loadingRoundLayout.setVisibility(View.GONE);
				// 显示数据列表
				typeList.setVisibility(View.VISIBLE);
				sendBroadCastToFaqListActivity("faq_list_success");
			} else if (msg.what == 5) {// NO_MOBILE_DATA
				Log.e("TypeListAct","Constant.NO_MOBILE_DATA");
				// 停止界面的加载动画
				OnlineAnimationUtil.stopLoadingAnimation(loadingRound1,
						loadingRound2);
				// 隐藏加载界面
				loadingRoundLayout.setVisibility(View.GONE);
				// 因网络问题显示网络异常布局
				netLayout.setVisibility(View.VISIBLE);
				// Codes 5 and 6 run the same steps: stop the animation, hide the loading layout,
				// show the network-failure layout and relay "faq_list_error".
				sendBroadCastToFaqListActivity("faq_list_error");
			} else if (msg.what == 6) {// UPDATE_TITLE_ERROR
				Log.e("TypeListAct","Constant.UPDATE_TITLE_ERROR");
				// 停止界面的加载动画
				OnlineAnimationUtil.stopLoadingAnimation(loadingRound1,
						loadingRound2);
				// 隐藏加载界面
				loadingRoundLayout.setVisibility(View.GONE);
				// 因网络问题显示网络异常布局
				netLayout.setVisibility(View.VISIBLE);
				sendBroadCastToFaqListActivity("faq_list_error");
			}
		}
	};

	/**
	 * A receiver registered without a handler runs onReceive on the main thread, so it can change
	 * views directly. Its branches match codes 3 and 5/6 of mHandler, but without relaying a
	 * broadcast.
	 */
	BroadcastReceiver Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e("TypeListAct","action="+action);
			if (action.equals("category_list_success")) {
				Log.e("TypeListAct","category_list_success");
				new LoadFAQTypeThread(TypeListAct.this, mHandler).start();
				// 在数据加载成功后停止界面的加载动画
				OnlineAnimationUtil.stopLoadingAnimation(loadingRound1,
						loadingRound2);
				// 在数据加载成功后隐藏加载界面
				loadingRoundLayout.setVisibility(View.GONE);
				// 显示数据列表
				typeList.setVisibility(View.VISIBLE);
			} else if (action.equals("category_list_error")) {
				Log.e("TypeListAct","category_list_error");
				// 停止界面的加载动画
				OnlineAnimationUtil.stopLoadingAnimation(loadingRound1,
						loadingRound2);
				// 隐藏加载界面
				loadingRoundLayout.setVisibility(View.GONE);
				// 因网络问题显示网络异常布局
				netLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	public void sendBroadCastToFaqListActivity(String message) {
		// The message string becomes the broadcast's action, so receivers must filter on exactly
		// "faq_list_success" or "faq_list_error".
		Intent myintent = new Intent(message);
		sendBroadcast(myintent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.network_failure_layout: {
			// 点击后取消网络异常提示布局
			if (netLayout.getVisibility() == View.VISIBLE) {
				netLayout.setVisibility(View.GONE);
				// 显示加载数据布局
				loadingRoundLayout.setVisibility(View.VISIBLE);
				// 开启加载界面的动画
				OnlineAnimationUtil.startLoadingAnimation(loadingRound1,
						loadingRound2);
			}
			// 重新加载数据
			requestData();
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		// 开启加载界面的动画
		OnlineAnimationUtil.startLoadingAnimation(loadingRound1, loadingRound2);
		super.onStart();
	}

	/**
	 * 启动线程更新全部FAQ数据
	 */
	private void requestData() {
		Log.e("TypeListAct","start a thread to update all faq data");
		// Given mHandler, so its outcome comes back as messages handled above.
		FAQUpdateTask test = new FAQUpdateTask(this, mHandler);
		test.start();
	}

	// 动画处理
	public void startLoadingAnimation(final ImageView image) {
		// Posted to the view's queue so the frame animation starts once the view is attached. The
		// background must be an AnimationDrawable or the cast throws.
		image.post(new Runnable() {
			@Override
			public void run() {
				AnimationDrawable animationDrawable = (AnimationDrawable) image
						.getBackground();
				animationDrawable.start();
			}
		});
	}

	// 动画处理
	public void stopLoadingAnimation(ImageView image) {
		// A null image is skipped. A non-null image must still have an AnimationDrawable
		// background.
		if (image != null) {
			AnimationDrawable animationDrawable = (AnimationDrawable) image
					.getBackground();
			animationDrawable.stop();
		}
	}

	class LoadFAQTypeThread extends Thread {
		Handler handler;
		Context context;

		public LoadFAQTypeThread(Context context, Handler handler) {
			this.context = context;
			this.handler = handler;
		};

		/**
		 * Reads categories off the main thread. It posts through the activity's mHandler and
		 * builds the DAO with TypeListAct.this, not with the handler and context fields set in the
		 * constructor.
		 */
		public void run() {
			try {
				CategoryDao dao = new CategoryDao(TypeListAct.this);
				// The assignment to the shared field happens before the message is sent, so
				// handleMessage sees the new list.
				list = dao.getFaqCateory();
				Message msg = mHandler.obtainMessage();
				msg.what = DATA_GET_SUCCESS;// 数据加载完成
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				// Any exception from the DAO becomes DATA_GET_FALSE, and mHandler takes no action
				// for that code.
				Message msg = mHandler.obtainMessage();
				msg.what = DATA_GET_FALSE;// 数据加载失败
				mHandler.sendMessage(msg);
			}
		};
	}

}
