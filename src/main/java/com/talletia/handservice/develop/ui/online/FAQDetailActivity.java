package com.talletia.handservice.develop.ui.online;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;
import com.talletia.handservice.develop.ui.online.bean.FAQBean;
import com.talletia.handservice.develop.ui.online.common.ComContext;
import com.talletia.handservice.develop.ui.online.common.FaqDataUtils;
import com.talletia.handservice.develop.ui.online.common.FaqInfoHelp;
import com.talletia.handservice.develop.ui.online.common.LogUtils;
import com.talletia.handservice.develop.ui.online.dao.FAQDao;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FAQDetailActivity extends SuperActivity implements View.OnClickListener {
	private LinearLayout backImgBtnLayout;
	private TextView title;
	private TextView contentTitle;
	private TextView contentInfo;
	private RelativeLayout contentLayout;
	private ImageView faqTitleIcon;
	private LinearLayout loadingRoundLayout;
	private ImageView loadingRound1;
	private ImageView loadingRound2;
	private LinearLayout netLayout;
	/**
	 * Written by the loader thread in setContent and read on the main thread by display after the
	 * handler message arrives.
	 */
	private FAQBean bean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.faqdetaillayout);
		backImgBtnLayout = (LinearLayout) this.findViewById(R.id.back_image_layout);
		backImgBtnLayout.setOnClickListener(this);
		this.title = (TextView) this.findViewById(R.id.title_text);
		this.title.setText(this.getString(R.string.faq_common_title));
		this.faqTitleIcon = (ImageView) this.findViewById(R.id.content_ask_icon);
		this.faqTitleIcon.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.icon_list_question));
		this.contentLayout = (RelativeLayout) this.findViewById(R.id.faq_answer_layout);
		this.contentTitle = (TextView) this.findViewById(R.id.content_title);
		this.contentInfo = (TextView) this.findViewById(R.id.content_info);
		this.contentInfo.setTextIsSelectable(true);
		// getExtras() must return a bundle, so the activity has to be started with extras; the
		// title is shown at once, before the answer loads.
		String title = this.getIntent().getExtras().getString("faqTitle");
		if (title != null) {
			this.contentTitle.setText(title);
		}

		// 显示加载圈界面
		this.loadingRound1 = (ImageView) this.findViewById(R.id.loading_round_1);
		this.loadingRound2 = (ImageView) this.findViewById(R.id.loading_round_2);
		this.loadingRoundLayout = (LinearLayout) this.findViewById(R.id.loading_data_progress_layout);
		this.netLayout = (LinearLayout) this.findViewById(R.id.network_failure_layout);
		this.netLayout.setOnClickListener(this);
		// Loading starts here, and onStart starts the spinner, so the spinner is already turning
		// while the thread works.
		this.requestData();
	}
	
	//添加一个线程访问加载界面和数据库并行处理
	class LoadContentTask extends Thread {
		
		/**
		 * Runs setContent off the main thread so network and database access don't block the UI;
		 * results come back only through mHandler.
		 */
		public void run() {
			setContent();
		}
	}
	
	/**
	 * Each call starts a new thread, so a retry from the failure view runs a full new load.
	 */
	public void requestData() {
		new LoadContentTask().start();
	}
	
	@Override
	protected void onStart() {
		// The spinner restarts every time the activity becomes visible, even if the content is
		// already shown.
		OnlineAnimationUtil.startLoadingAnimation(this.loadingRound1, this.loadingRound2);
		super.onStart();
	}
	
	/**
	 * Created on the main thread with that thread's looper. Message 1 shows the loaded answer, or
	 * the failure view if there is none; message 2 stops the spinner and shows the failure view
	 * directly.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				display();
			} else if (msg.what == 2) {
				OnlineAnimationUtil.stopLoadingAnimation(loadingRound1, loadingRound2);
				loadingRoundLayout.setVisibility(View.GONE);
				netLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	
	/**
	 * 启动图片动画
	 * 
	 * @param imageView
	 */
	public void startLoadingAnimation(final ImageView imageView) {

		// Posting runs the start on the view's UI thread; the view's background must be an
		// AnimationDrawable, or the cast throws.
		imageView.post(new Runnable() {
			@Override
			public void run() {
				AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
				animationDrawable.start();
			}
		});
	}

	/**
	 * 取消图片动画
	 * 
	 * @param imageView
	 */
	public void stopLoadingAnimation(ImageView imageView) {

		if (imageView != null) {
			// A null view is skipped; a non-null one must have an AnimationDrawable background.
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
			animationDrawable.stop();
		}
	}

	public String buildHtmlForWebUrl(String url) {
		return "<a href=" + url + ">" + url + "</a>";
	}

	public void display() {
		
		// A null bean or an empty answer both end on the failure view; only a non-empty answer
		// shows the content layout.
		if (bean != null) {
			// Without LinkMovementMethod the URLSpans added below would be drawn but not
			// clickable.
			contentInfo.setMovementMethod(LinkMovementMethod.getInstance());
				String answer = bean.getFaq_answer();
				if (answer != null && !"".equals(answer)) {
				//这里定义一个正则表达式  
			    String regex="http://([\\w-]+\\.)+[\\w-]+(/[\\w- ./?%&=]*)?";
			    Pattern pattern = Pattern.compile(regex);  
			    Matcher matcher = pattern.matcher(answer);  
			    ArrayList<String> webList = new ArrayList<String>(); 
			    SpannableString msp = new SpannableString(answer);
			    while(matcher.find()){  
			    	String matchedString = matcher.group(0);
			    	Log.d("msghand","matchedString: " + matchedString);
			    	webList.add(matchedString);
			    } 
			    int searchFrom = 0;
			    for(String item : webList){
			    	if(answer.indexOf(item, searchFrom) >= 0){
			    	int start = answer.indexOf(item, searchFrom);
			    	int end = start+item.length();
			    	searchFrom = end;
			    	// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the link.
			    	msp.setSpan(new URLSpan(item), start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    	}
			    }
			    contentInfo.setText(msp);
					OnlineAnimationUtil.stopLoadingAnimation(loadingRound1, loadingRound2);
					loadingRoundLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
				} else {
					OnlineAnimationUtil.stopLoadingAnimation(loadingRound1, loadingRound2);
					loadingRoundLayout.setVisibility(View.GONE);
					netLayout.setVisibility(View.VISIBLE);
				}
		} else {
			OnlineAnimationUtil.stopLoadingAnimation(loadingRound1, loadingRound2);
			loadingRoundLayout.setVisibility(View.GONE);
			netLayout.setVisibility(View.VISIBLE);
		}
	}

	private void setContent() {

		Intent intent = this.getIntent();
		// getInt returns 0 when the "faqid" key is missing.
		int faqid = intent.getExtras().getInt("faqid");
		FAQDao faqDao = new FAQDao(this);
		try {
			// Offline, only the database copy is used. A stored row with an empty answer goes
			// straight to the failure view. A missing row leaves bean null, and display then shows
			// the failure view.
			if (!FaqInfoHelp.checkNetWork(this)) {
				bean = faqDao.getFapInfoContent(String.valueOf(faqid));
				//如果数据库为空，则显示没网界面
				if (bean != null && !this.isHaveData()) {
					mHandler.sendEmptyMessage(2);
					return;
				}
			} else {
				 // Online, a fetched answer with text replaces the database copy. A fetched bean
				 // with an empty answer is swapped for the database copy. A failed fetch also
				 // falls back to the database.
				 bean = FaqDataUtils.getFAQContentByID(faqid, null, this);
				if (bean != null) {
					// The hit report is sent whenever the network call returned a bean, even if
					// the database copy is what gets shown.
					if (this.isHaveData()) {
						faqDao.updateFAQContent(bean);
					} else {
						bean = faqDao.getFapInfoContent(String.valueOf(faqid));
					}
					//发送日活
					new faqHitSendThread(faqid, this).start();
				} else {
					bean = faqDao.getFapInfoContent(String.valueOf(faqid));
				}
			}
		} catch (Exception ex) {
			LogUtils.error(ex.getMessage(), ex, FAQDetailActivity.class.getName());
			// After an exception the database copy is loaded into bean, but message 2 still shows
			// the failure view rather than that copy.
			bean = faqDao.getFapInfoContent(String.valueOf(faqid));
			mHandler.sendEmptyMessage(2);
			return;
		}
		// 展示问题答案
		mHandler.sendEmptyMessage(1);
	}

	//线程日活
	class faqHitSendThread extends Thread{
		int faqId = -1;
		Activity act;//在构造函数里传入
		
		public faqHitSendThread(int faqId, Activity act){
			this.faqId = faqId;
			this.act = act;
		}
		/**
		 * Exceptions from sending the hit are only printed, so a failed report does not affect the
		 * page.
		 */
		public void run(){
			try {
				ComContext.sendHitToServer(act, faqId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * True only when bean is non-null and its answer is neither null nor empty; setContent and
	 * display use the same test.
	 */
	private boolean isHaveData() {
		boolean isHave = false;
		if (bean != null) {
			String tcont = this.bean.getFaq_answer();
			if (tcont == null || "".equals(tcont)) {
				isHave = false;
			} else {
				isHave = true;
			}
		}
		return isHave;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_image_layout:
			finish();
			break;
		case R.id.network_failure_layout:
			//添加网络失败点击重新加载功能
			if (this.netLayout.getVisibility() == View.VISIBLE) {
				this.netLayout.setVisibility(View.GONE);
				this.loadingRoundLayout.setVisibility(View.VISIBLE);
				OnlineAnimationUtil.startLoadingAnimation(loadingRound1, loadingRound2);
			}
			this.requestData();	
			break;
		default:
			break;
		}
	}
}
