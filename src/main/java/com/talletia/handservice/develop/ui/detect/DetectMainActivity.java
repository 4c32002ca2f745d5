/*
 * Shows the detection home screen, with a grid of test items and buttons for back, one-key
 * detection and device identification. A tap on a grid cell is routed by comparing the cell's
 * label text with string resources, then opens that single test directly. dispatchTouchEvent
 * swallows touch-downs in the bottom-right region whose corner initGridItem computes from screen
 * width and layout sizes. mBroadcastReceiver fills the three battery text views from
 * battery-change broadcasts.
 */
package com.talletia.handservice.develop.ui.detect;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.detect.audio.AudioActivity;
import com.talletia.handservice.develop.ui.detect.audio.HeadsetStateActivity;
import com.talletia.handservice.develop.ui.detect.audio.ReceiverActivity;
import com.talletia.handservice.develop.ui.detect.audio.RingstoneActivity;
import com.talletia.handservice.develop.ui.detect.camera.CameraTestBeginActivity;
import com.talletia.handservice.develop.ui.detect.lcd.LcdStartActivity;
import com.talletia.handservice.develop.ui.detect.other.OtherInfoActivity;
import com.talletia.handservice.develop.ui.detect.physicalkey.DetectPhysicalKeyActivity;
import com.talletia.handservice.develop.ui.detect.sensor.SensorDetectGuideActivity;
import com.talletia.handservice.develop.ui.detect.touch.DetectTouchActivity;
import com.talletia.handservice.develop.ui.detect.vibrator.VibratorActivity;
import com.talletia.handservice.develop.ui.identify.IdentifyInfoActivity;
import com.talletia.handservice.develop.ui.main.UIUtils;

import java.text.DecimalFormat;

/**
 * 检测功能界面.显示以gridview(网格)形式显示各项检测.
 */
public class DetectMainActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener {
	/**
	 * Key of the boolean extra that DetectController sets on every screen it starts in the one-key
	 * chain.
	 */
	public static final String ONEKEY_DETECT = "onekey_detect";
	private DetectGridviewAdapter adapter;
	private GridView gridView;
	private ImageView back;
	private TextView title;
	private TextView onekeyDetec;
	private TextView identify;

	/**
	 * Threshold set by initGridItem; a touch-down counts as blocked only when its x exceeds
	 * mGridItemX and its y exceeds mGridItemY.
	 */
	private int mGridItemX;
	private int mGridItemY;

	private TextView batteryStatus;
	private TextView batteryTemperature;
	private TextView batteryCapacity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.detect_activity);

		init();
		
		// Listens for the "identify_receiver" action; its onReceive body is empty, so such
		// broadcasts change nothing on this screen.
		registerReceiver(identifyReceiver, new IntentFilter("identify_receiver"));
	}
	
	private BroadcastReceiver identifyReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
	};

	private void init() {
		batteryStatus = (TextView) findViewById(R.id.battery_status);
		batteryTemperature = (TextView) findViewById(R.id.battery_temperature);
		batteryCapacity = (TextView) findViewById(R.id.battery_capacity);
		onekeyDetec = (TextView) findViewById(R.id.start_btn);
		onekeyDetec.setOnClickListener(this);
		identify = (TextView) findViewById(R.id.identify_btn);
		identify.setOnClickListener(this);
		// The adapter is built before initGridItem runs; initGridItem needs btn_layout already
		// inflated by setContentView.
		adapter = new DetectGridviewAdapter(this);
		gridView = (GridView) findViewById(R.id.detect_gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		
		back = (ImageView) findViewById(R.id.back_image);
		title = (TextView) findViewById(R.id.title_text);
		back.setOnClickListener(this);
		title.setText(getString(R.string.detect));
		initGridItem();
	}
	
	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){
	                // The level extra is shown as given with a percent sign appended, so 85
	                // becomes "85%".
	                int level = intent.getIntExtra("level", 0);
	                batteryCapacity.setText(String.format(getString(R.string.battery_capacity), level + "%"));
	                
	                // EXTRA_TEMPERATURE is in tenths of a degree Celsius: 315 times 0.1 gives
	                // 31.5, which the "#0.00" pattern formats as "31.50".
	                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
	                DecimalFormat df = new DecimalFormat("#0.00");
                    String batteryTFormat = df.format(temperature * 0.1);
                    batteryTemperature.setText(String.format(getString(R.string.battery_temperature), batteryTFormat));
                    
                    int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                    // GOOD shows the ok text, and DEAD, UNKNOWN, OVERHEAT, OVER_VOLTAGE and
                    // UNSPECIFIED_FAILURE all show the exception text. Any other value, such as
                    // COLD, leaves the previous status text unchanged.
                    switch (health) {
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                    	batteryStatus.setText(String.format(getString(R.string.battery_status), getString(R.string.battery_status_exception)));
                    	break;
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                    	batteryStatus.setText(String.format(getString(R.string.battery_status), getString(R.string.battery_status_ok)));
                    	break;
                    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    	batteryStatus.setText(String.format(getString(R.string.battery_status), getString(R.string.battery_status_exception)));
                    	break;
                    default:
                        break;
                    }
			  }
		}
	};
	
	// 计算右下角需屏蔽触摸的区域起点
	private void initGridItem() {
		LinearLayout btnlayout = (LinearLayout) findViewById(R.id.btn_layout);
		LinearLayout.LayoutParams lpBtn = (LinearLayout.LayoutParams) btnlayout.getLayoutParams();
		// This is a pixel size only when the layout declares a fixed height; wrap_content or
		// match_parent give their negative constants instead.
		int heightBtn = lpBtn.height;
		WindowManager wm = this.getWindowManager();
		int widthWin = wm.getDefaultDisplay().getWidth();

		// The blocked region starts 312dp plus the button bar height from the top and two thirds
		// of the way across. At density 3 with a 150px bar and a 1080px-wide screen, that is y
		// above 1086 and x above 720.
		mGridItemY =UIUtils.dip2px(this, 312) + heightBtn;
		mGridItemX = widthWin * 2 / 3;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		switch (parent.getId()) {
		case R.id.detect_gridview:
			// Routing depends on the label text exactly matching one of these string resources,
			// ignoring case. A label that matches none leaves intent null, and nothing opens.
			TextView text = (TextView) view.findViewById(R.id.detect_item);
			String result = text.getText().toString();
			if (result.equalsIgnoreCase(getString(R.string.display))) {
				intent = new Intent(this, LcdStartActivity.class);
			} else if (result.equalsIgnoreCase(getString(R.string.output))) {
				intent = new Intent(this, RingstoneActivity.class);
			} else if (result
					.equalsIgnoreCase(getString(R.string.telephone_receiver))) {
				intent = new Intent(this, ReceiverActivity.class);
			} else if (result
					.equalsIgnoreCase(getString(R.string.microphone))) {
				intent = new Intent(this, AudioActivity.class);
			} else if (result.equalsIgnoreCase(getString(R.string.earphone))) {
				intent = new Intent(this, HeadsetStateActivity.class);
			} else if (result.equalsIgnoreCase(getString(R.string.camera))) {
				intent = new Intent(this, CameraTestBeginActivity.class);
			} else if (result
					.equalsIgnoreCase(getString(R.string.touch_screen))) {
				intent = new Intent(this, DetectTouchActivity.class);
			} else if (result.equalsIgnoreCase(getString(R.string.key))) {
				intent = new Intent(this, DetectPhysicalKeyActivity.class);
			} else if (result.equalsIgnoreCase(getString(R.string.sensor))) {
				intent = new Intent(this, SensorDetectGuideActivity.class);
			} else if (result.equalsIgnoreCase(getString(R.string.vibrator))) {
				intent = new Intent(this, VibratorActivity.class);
			} else if (result.equalsIgnoreCase(getString(R.string.other_info))) {
				intent = new Intent(this, OtherInfoActivity.class);
			}

			if(null != intent){
				// A single test is opened without the ONEKEY_DETECT extra, unlike the screens
				// DetectController starts.
				startActivity(intent);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is consumed, and super is skipped, so no view sees the press. Moves and
		// releases of a gesture that began elsewhere still pass through.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() > mGridItemX && ev.getY() > mGridItemY) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.back_image:
			this.finish();
			break;
		
		// One-key detection starts at a description screen rather than calling DetectController
		// directly.
		case R.id.start_btn:
			Intent intent = new Intent(this,OnekeyDetectDescriptionActivity.class);
			startActivity(intent);
			break;
		
		case R.id.identify_btn:
			// Reuses the intent variable declared in the start_btn case; both cases share the
			// switch block's scope.
			intent = new Intent(this,IdentifyInfoActivity.class);
			startActivity(intent);
			break;
		}
	}
	
}
