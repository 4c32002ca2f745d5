/*
 * Shows the value-added services found for this device. On create, init binds the views, starts
 * the loading animation, stores the device ID and model in static fields, sets up item clicks and
 * registers a receiver that finishes the activity on an activation-success broadcast. startRequest
 * then creates VASUtils with mHandler and the device ID. The handler's message codes pick the
 * panel through showPage, and HAS_VAS messages also fill vasDataList. Tapping the no-network panel
 * reloads, and list taps either toast a notice or open ScreenServiceActivity.
 */
package com.talletia.handservice.develop.ui.vas;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;
import com.talletia.handservice.develop.ui.online.OnlineAnimationUtil;
import com.talletia.handservice.develop.ui.screenservice.ScreenServiceActivity;
import com.talletia.handservice.develop.ui.screenservice.ScreenServiceData;

import java.util.ArrayList;

public class VASMainActivity extends SuperActivity implements View.OnClickListener {

	private static final String TAG = "VASMainActivity";

	/**
	 * These static fields are replaced each time init runs; Imei must be set before startRequest
	 * reads it.
	 */
	public static String Imei;
	public static String Model;
	private ImageView back;
	private TextView title;
	private TextView query;
	private ImageView loadingRound1;
	private ImageView loadingRound2;
	private LinearLayout vas_loading, vas_detail, vas_nothing, vas_no_network;
	private TextView vas_detail_query_other;
	private TextView vas_detail_imei;
	private TextView vas_no_available_title;
	private Handler mhandler;
	private ArrayList<VASData> vasDataList;
	private ListView vasList;

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may change
	 * views. LOADING_VAS messages are ignored.
	 */
	public Handler mHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VASConstant.LOADING_VAS:
				break;
			case VASConstant.HAS_NO_VAS:
				Log.e(TAG, "HAS_NO_VAS");
				showPage(VASConstant.HAS_NO_VAS);
				break;
			case VASConstant.HAS_VAS:
				Log.e(TAG, "HAS_VAS");
				// Each HAS_VAS message appends one entry, renamed to the screen-service label, and
				// showPage rebuilds the adapter over the whole list.
				VASData data = (VASData) msg.obj;
				data.setName(getString(R.string.screen_service));
				vasDataList.add(data);
				showPage(VASConstant.HAS_VAS);
				break;
			case VASConstant.NETWORK_ERROR:
				Log.e(TAG, "NETWORK_ERROR");
				showPage(VASConstant.NETWORK_ERROR);
				break;
			default:
				break;
			}
		};
	};

	private BroadcastReceiver SceenServiceActivateSuccess = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vas_main);
		init();
		// init has to come first because it fills Imei, which startRequest passes on.
		startRequest();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back_image);
		title = (TextView) findViewById(R.id.title_text);
		vas_loading = (LinearLayout) findViewById(R.id.vas_loading);
		vas_detail = (LinearLayout) findViewById(R.id.vas_detail);
		vas_nothing = (LinearLayout) findViewById(R.id.vas_nothing);
		vas_no_network = (LinearLayout) findViewById(R.id.vas_no_network);
		loadingRound1 = (ImageView) findViewById(R.id.vas_loading_round_1);
		loadingRound2 = (ImageView) findViewById(R.id.vas_loading_round_2);
		OnlineAnimationUtil.startLoadingAnimation(loadingRound1, loadingRound2);
		vas_detail_imei = (TextView) findViewById(R.id.vas_detail_imei);
		vasList = (ListView) findViewById(R.id.vas_detail_lst);

		vas_detail_query_other = (TextView) findViewById(R.id.vas_detail_query_other);
		vas_no_available_title = (TextView) findViewById(R.id.vas_no_available_title);
		query = (TextView) findViewById(R.id.vas_wait_query_other);

		query.setOnClickListener(this);
		back.setOnClickListener(this);
		vas_no_network.setOnClickListener(this);
		vas_detail_query_other.setOnClickListener(this);
		title.setText(getString(R.string.vas_main));

		vasDataList = new ArrayList<VASData>();
		vasList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes vasDataList directly, matching the adapter, whose getItem
				// returns only the position.
				VASData vasData = vasDataList.get(position);
				ScreenServiceData data = (ScreenServiceData) vasData.getData();
				// A type 1 entry in state 8 only shows its info text; every other entry opens
				// ScreenServiceActivity with its ScreenServiceData serialized under SS_KEY.
				if (vasData.getState()==8 && vasData.getType()==1) {
					Toast.makeText(VASMainActivity.this,
							data.getInfo(), Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(VASMainActivity.this,
								ScreenServiceActivity.class);
					Bundle extras = new Bundle();
					extras.putSerializable(VASConstant.SS_KEY, data);
					intent.putExtras(extras);
					startActivity(intent);
				}
			}
			
		});
		Imei = getImei();
		Model = Build.MODEL;
		IntentFilter filter = new IntentFilter(
				VASConstant.SS_ACTIVATE_SUCCESS);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(SceenServiceActivateSuccess, filter);
	}

	private void startRequest() {
		// Each call builds a new VASUtils with the handler and the current Imei.
		new VASUtils(VASMainActivity.this, mHandler, Imei).start();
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
		int id = v.getId();
		switch (id) {
		case R.id.back_image:
			finish();
			break;
		case R.id.vas_detail_query_other:
		case R.id.vas_wait_query_other:
			Intent intent = new Intent(VASMainActivity.this,
					VASQueryActivity.class);
			startActivity(intent);
			break;
		case R.id.vas_no_network:
			// On retry the loading panel and animation come back before a fresh request starts.
			showPage(VASConstant.LOADING_VAS);
			startRequest();
			break;
		}
	}


	private void showPage(int type) {
		// The animation is stopped and all four panels hidden first, so exactly one panel shows
		// afterwards; an unknown type leaves all of them hidden.
		OnlineAnimationUtil.stopLoadingAnimation(loadingRound1, loadingRound2);
		vas_loading.setVisibility(View.GONE);
		vas_detail.setVisibility(View.GONE);
		vas_nothing.setVisibility(View.GONE);
		vas_no_network.setVisibility(View.GONE);
		switch (type) {
		case VASConstant.HAS_NO_VAS:
			String model = Model;
			// The device model fills the format placeholder in the "no services" title.
			vas_no_available_title.setText(String.format(getString(
				R.string.vas_user_title), model));
			vas_nothing.setVisibility(View.VISIBLE);
			break;
		case VASConstant.LOADING_VAS:
			// Only LOADING_VAS restarts the animation that was stopped at the top.
			OnlineAnimationUtil.startLoadingAnimation(loadingRound1,
					loadingRound2);
			vas_loading.setVisibility(View.VISIBLE);
			break;
		case VASConstant.HAS_VAS:
			QueryResultAdapter adapter = new QueryResultAdapter(
					VASMainActivity.this, vasDataList,false);
			vasList.setAdapter(adapter);
			vas_detail_imei.setText(Imei);
			vas_detail.setVisibility(View.VISIBLE);
			break;
		case VASConstant.NETWORK_ERROR:
			vas_no_network.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public String getImei() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		return imei;
	}

	@Override
	public void onDestroy(){
		unregisterReceiver(SceenServiceActivateSuccess);
		super.onDestroy();
	}

}
