/*
 * Lets the user look up a device's screen service by IMEI and phone number, then shows the reply
 * on one of four pages inside a single layout. Pressing OK checks the input, switches to the
 * loading page, clears the previous results and starts a VASUtils worker thread. That worker
 * reports back through mHandler, which stores the returned VASData and picks the page to show.
 * Tapping a result row opens ScreenServiceActivity with that row's ScreenServiceData, unless the
 * entry's state means it can't be opened yet. showPage is the only place that changes which page
 * is visible.
 */
package com.talletia.handservice.develop.ui.vas;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;
import com.talletia.handservice.develop.ui.online.OnlineAnimationUtil;
import com.talletia.handservice.develop.ui.screenservice.ScreenServiceActivity;
import com.talletia.handservice.develop.ui.screenservice.ScreenServiceData;
import com.talletia.handservice.develop.ui.screenservice.ScreenServiceUtitls;

import java.util.ArrayList;

public class VASQueryActivity extends SuperActivity implements View.OnClickListener {
	
	private static final String TAG = "VASQueryActivity";
	
	private ImageView back;
	private TextView title;
	private EditText vas_query_imei_edit;
	private EditText vas_query_phonenum_edit;
	private Button vas_query_cancel;
	private Button vas_query_ok;
	private Button vas_query_result_nothing_confirm;
	private RelativeLayout  vas_query_main_lyt;
	private RelativeLayout  vas_query_result_lyt;
	private RelativeLayout  vas_query_result_nothing_lyt;
	private LinearLayout  vas_loading;
	private ImageView loadingRound1;
	private ImageView loadingRound2;
	private TextView vas_loading_text;
	private ListView query_result_lst;
	private TextView vas_query_imei;
	/**
	 * Holds the IMEI read when OK is pressed. It is kept in a field because the result page, which
	 * shows it, is built later from the handler callback.
	 */
	private String queryImei = "";
	/**
	 * Backs the result ListView and the row-click lookup. doQuery clears it before each request,
	 * so row positions always refer to the current query's entries.
	 */
	private ArrayList<VASData> vasDataList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 this.setContentView(R.layout.vas_query_main);
		 init();
	}	
	
	private void init(){
		back =(ImageView)findViewById(R.id.back_image);
		title = (TextView) findViewById(R.id.title_text);
		back.setOnClickListener(this);
		title.setText(getString(R.string.vas_query_other));
		
		vas_query_imei_edit = (EditText)findViewById(R.id.vas_query_imei_edit);
		vas_query_phonenum_edit = (EditText)findViewById(R.id.vas_query_phonenum_edit);
		vas_query_cancel= (Button)findViewById(R.id.vas_query_cancel);
		vas_query_ok = (Button)findViewById(R.id.vas_query_ok);
		vas_query_result_nothing_confirm = (Button)findViewById(R.id.vas_query_result_nothing_confirm);
		vas_query_main_lyt = (RelativeLayout)findViewById(R.id.vas_query_main_lyt);
		vas_query_result_lyt = (RelativeLayout)findViewById(R.id.vas_query_result_lyt);
		vas_query_result_nothing_lyt = (RelativeLayout)findViewById(R.id.vas_query_result_nothing_lyt);
		
		vas_loading = (LinearLayout) findViewById(R.id.vas_loading);
		loadingRound1 = (ImageView) findViewById(R.id.vas_loading_round_1);
		loadingRound2 = (ImageView) findViewById(R.id.vas_loading_round_2);
		// showPage stops this animation whenever it shows any page other than loading, and
		// restarts it for the loading page.
		OnlineAnimationUtil.startLoadingAnimation(loadingRound1, loadingRound2);
		
		query_result_lst = (ListView)findViewById(R.id.query_result_lst);
		vas_query_imei = (TextView)findViewById(R.id.vas_query_imei);
		vas_query_phonenum_edit.addTextChangedListener(text_watcher);
		vas_query_imei_edit.addTextChangedListener(text_watcher);
		vas_query_cancel.setOnClickListener(this);
		vas_query_ok.setOnClickListener(this);
		vas_query_result_nothing_confirm.setOnClickListener(this);
		
		vasDataList = new ArrayList<VASData>();
		
		query_result_lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes vasDataList directly, which is the same list showPage hands
				// to the adapter, so rows and entries stay aligned.
				VASData vasData = vasDataList.get(position);
				ScreenServiceData data = (ScreenServiceData) vasData.getData();
				// Only type 1 entries are screened. State 2 (not yet activated) and state 8
				// (backend error, showing the server's Info text) stay on this screen with a
				// toast, and every other state opens the detail screen.
				if (vasData.getType() == 1) {// 屏幕服务
					if (vasData.getState() == 2) {// 还没激活
						Toast.makeText(VASQueryActivity.this, getString(R.string.screen_service_activate_on_right_phone), Toast.LENGTH_SHORT).show();
						return;
					} else if(vasData.getState() == 8){// 后台错误
						Toast.makeText(VASQueryActivity.this, data.getInfo(), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				Intent intent = new Intent(VASQueryActivity.this,
						ScreenServiceActivity.class);				
				Bundle bundle = new Bundle();							
				// The ScreenServiceData is passed as a Serializable extra under this key.
				bundle.putSerializable("com.talletia.handservice.screenservice", data);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();		
	}

	@Override
	public void onClick(View v) {
		// Back and cancel both close the activity. The confirm button on the no-result page
		// returns to the input form instead.
		switch (v.getId()) {
		case R.id.back_image:
		case R.id.vas_query_cancel:
			finish();
			break;
		case R.id.vas_query_ok:
			doQuery();
			break;
		case R.id.vas_query_result_nothing_confirm:
			showPage(SHOW_PAGE_MAIN);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only the length is checked, so any 11 or more characters pass: "12345678901" passes and
	 * "1380000000" (10 characters) fails.
	 */
	private boolean checkValidPhonenum(String phonenum) {
		if (phonenum.length() >= 11) {
			return true;
		} else {
			return false;
		}
	}
	
	private void checkEditText(){
		String imei = vas_query_imei_edit.getText().toString();
		String phonenum = vas_query_phonenum_edit.getText().toString();
		if (!imei.isEmpty() && phonenum.isEmpty()) {
						
		}
	}
	
	/**
	 * Hides the keyboard first, then either starts a lookup or shows a single toast. Nothing is
	 * sent unless both fields pass their checks.
	 */
	private void doQuery(){
		ScreenServiceUtitls.hideInputMethod(this);
		queryImei = vas_query_imei_edit.getText().toString();
		String phonenum = vas_query_phonenum_edit.getText().toString();
		if(checkValidImei(queryImei) && checkValidPhonenum(phonenum)){
			Log.e(TAG, "imei:"+queryImei);
			Log.e(TAG, "phonenum:"+phonenum);
			showPage(SHOW_PAGE_LOADING);
			// Clearing the list before the worker starts keeps a previous query's entry from
			// showing next to the new one.
			vasDataList.clear();
			// A new worker thread is made for each query. Its only route back to the UI is
			// mHandler.
			new VASUtils(this, mHandler, queryImei, phonenum).start();
		}else {
			Toast.makeText(this, getString(R.string.vas_query_wrong_info2), Toast.LENGTH_SHORT).show();
			return ;
		}	
	}
	
	/**
	 * Only the length is checked: a 15-digit IMEI passes, while 13 digits fails and doQuery shows
	 * the wrong-info toast.
	 */
	private boolean checkValidImei(String imei) {
		if (imei.length() >= 14) {
			return true;
		} else {
			return false;
		}
	}
	
	
	private TextWatcher text_watcher = new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1,
                        int arg2, int arg3) {
        }
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                        int arg3) {
        	Log.e(TAG, "onTextChanged:"+arg0);
        	checkEditText();
        }
        public void afterTextChanged(Editable arg0) {
        }        
	};
	
	/**
	 * This handler is created with the activity, so it is tied to the main thread's looper. That
	 * lets handleMessage change views directly, even though the messages are sent from VASUtils'
	 * worker thread.
	 */
	public Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VASUtils.HAS_VAS:{
				Log.e(TAG, "HAS_VAS");
				// msg.obj is the VASData that VASUtils filled in while parsing the server reply.
				VASData vasData = (VASData)msg.obj;
				vasData.setName(getString(R.string.screen_service));
				vasDataList.add(vasData);
				showPage(SHOW_PAGE_RESULT);
				break;}
			case VASUtils.HAS_NO_VAS:{
				VASData v_data = (VASData)msg.obj;
				// State 6 comes from reply Code 6. It sends the user back to the input form with a
				// toast rather than to the no-result page.
				if (v_data.getState() == 6) {// 手机号码错误
					showPage(SHOW_PAGE_MAIN);
					Toast.makeText(VASQueryActivity.this, getString(R.string.vas_query_wrong_info1), Toast.LENGTH_SHORT).show();	
				}
				else {
					showPage(SHOW_PAGE_NO_RESULT);
					Log.e(TAG, "HAS_NO_VAS");
				}
				break;}
			case VASUtils.NETWORK_ERROR:{
				Log.e(TAG, "NETWORK_ERROR");
				// NETWORK_ERROR (9) matches none of the page constants, so showPage falls through
				// to its else branch and shows the input form again.
				showPage(VASUtils.NETWORK_ERROR);
				Toast.makeText(VASQueryActivity.this, getString(R.string.vas_network_error), Toast.LENGTH_SHORT).show();
				break;}
			}
		};
	};
	
	// 统一显示页面的方法
	private void showPage(int page) {
		// Every page is hidden and the animation stopped first, so exactly one page is visible
		// afterwards whatever was shown before.
		Log.e(TAG, "showPage :" + page);
		vas_query_main_lyt.setVisibility(View.GONE);
		vas_query_result_lyt.setVisibility(View.GONE);
		vas_query_result_nothing_lyt.setVisibility(View.GONE);
		vas_loading.setVisibility(View.GONE);
		OnlineAnimationUtil.stopLoadingAnimation(loadingRound1, loadingRound2);		
		if (page == SHOW_PAGE_LOADING) {
			OnlineAnimationUtil.startLoadingAnimation(loadingRound1, loadingRound2);
			vas_loading.setVisibility(View.VISIBLE);
		}else if (page == SHOW_PAGE_RESULT){
			vas_query_imei.setText(queryImei);
			// A new adapter is built over vasDataList each time, so the list shows whatever the
			// handler has added since the last clear.
			QueryResultAdapter adapter = new QueryResultAdapter(this, vasDataList, true);
			query_result_lst.setAdapter(adapter);
			vas_query_result_lyt.setVisibility(View.VISIBLE);
		}else if(page == SHOW_PAGE_NO_RESULT){
			vas_query_result_nothing_lyt.setVisibility(View.VISIBLE);
		}else {
			vas_query_main_lyt.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Page codes for showPage. Any value other than -1, 0 or 1 shows the main input form.
	 */
	private static final int SHOW_PAGE_LOADING = -1;
	private static final int SHOW_PAGE_RESULT = 0;
	private static final int SHOW_PAGE_NO_RESULT = 1;
	private static final int SHOW_PAGE_MAIN = 2;
	
}
