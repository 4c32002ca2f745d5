/*
 * Runs a full-screen touch test. A grid of 120 cells fills the screen, touching cells marks them
 * through DetectTouchAdapater, and a description panel covers a central block. onCreate sizes the
 * rows and the panel from the window height, puts the adapter in a static field, and starts a
 * ThreadShow poller that ends the test once getSelectNum reaches 76. threadFlg is shared by that
 * poller and the UI thread, and each exit path clears it. In one-key mode results go to
 * DetectController; otherwise DetectTouchResultActivity shows the outcome.
 */
package com.talletia.handservice.develop.ui.detect.touch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.detect.DetectController;

public class DetectTouchActivity extends Activity{
	
	public static DetectTouchAdapater detect_touch_adapater = null;  
	
	private TouchGridView mygridview = null;
	
	private TextView textview;
	
	private int itemHeight = 0;
	
	public static String DETECT_TOUCH_RESULT = "DetectTouchResult";

	private int mwinWidth;

	private int mwinHeight;

	private RelativeLayout description_layout;

	public boolean isOneKeyDetect = false;

	private Button btn_no_response;
	/**
	 * Volatile so the poller thread sees a clear made on the UI thread at its next check.
	 */
	private volatile boolean threadFlg = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.getWindow().setFlags(
		         WindowManager.LayoutParams.FLAG_FULLSCREEN,//全屏
		         WindowManager.LayoutParams.FLAG_FULLSCREEN );
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detect_touch);
		mygridview=(TouchGridView)findViewById(R.id.mygridview);
		
		btn_no_response = (Button)findViewById(R.id.button_no_response);
		
		description_layout = (RelativeLayout)findViewById(R.id.description_layout);
		
		getWindowsWidthAndHeight();
		// 30 rows separated by 29 one-pixel gaps
		itemHeight = (mwinHeight-dp2px(1)*29)/30;
		
		//description_layout会随着itemheight变化而变化--按照比例
		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) description_layout.getLayoutParams();	
		// The panel spans 22 rows plus their 21 gaps and starts below 4 rows and 4 gaps, so it
		// covers rows 4 to 25 and the middle half of the width. For a 1920-pixel height,
		// itemHeight is (1920-29)/30 = 63, so the height is 63*22+21 = 1407 and the top margin is
		// 256.
		lp.height = itemHeight*22+dp2px(1)*21;
		lp.leftMargin = mwinWidth/4;
		lp.topMargin = itemHeight*4+dp2px(1)*4;
		lp.width = mwinWidth/2-dp2px(1);		
		description_layout.setLayoutParams(lp);
		
		Intent intent = getIntent();
		if (intent!=null) {
			if (intent.hasExtra("onekey_detect")) {
				isOneKeyDetect = getIntent().getBooleanExtra("onekey_detect", false);
			}
		}
		
		// The last four rows take whatever height is left after 26 normal rows and 29 gaps, so
		// rounding remainders land there: for 1920 and 63 this is (1920-1638-29)/4 = 63.
		int itemHeight2 = (mwinHeight-itemHeight*26-dp2px(1)*29)/4;
		detect_touch_adapater = new DetectTouchAdapater(getApplicationContext(),itemHeight,itemHeight2);
		mygridview.setAdapter(detect_touch_adapater);
        
		btn_no_response.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// One-key mode records a failure and hands over to DetectController, while
				// standalone mode opens the result screen with DETECT_TOUCH_RESULT false.
				if (isOneKeyDetect) {
					setDetectResult(false);
					DetectController.getInstance().setDetectIndex(DetectTouchActivity.this, 263);
				} else {
					Intent intent = new Intent(DetectTouchActivity.this,DetectTouchResultActivity.class);
					intent.putExtra("onekey_detect", isOneKeyDetect);
					intent.putExtra(DETECT_TOUCH_RESULT, false);
					startActivity(intent);
					threadFlg = false;
					finish();
				}
			}
		});
		
		initsetpImg();
		
		new Thread(new ThreadShow()).start();
	}
	
	/**
	 * Polls every 500 ms, and the second threadFlg check skips acting when an exit path cleared
	 * the flag during the sleep. 76 is the most the adapter counts. The intent carries no
	 * DETECT_TOUCH_RESULT, which the result screen reads as a pass.
	 */
	class ThreadShow implements Runnable {
		public void run() {
			while (threadFlg) {
				try {
					Thread.sleep(500);
					if (threadFlg && detect_touch_adapater.getSelectNum()>=76) {
						threadFlg=false;
						Intent intent = new Intent(DetectTouchActivity.this,DetectTouchResultActivity.class);
						intent.putExtra("onekey_detect", isOneKeyDetect);
						startActivity(intent);
						finish();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println("thread error...");
				}
			}
		}
	}
	
	private void initsetpImg(){
		Intent intent = getIntent();
		if (intent!=null) {
			if (intent.hasExtra("onekey_detect")) {
				isOneKeyDetect = getIntent().getBooleanExtra("onekey_detect", false);
			}
		}
		if (isOneKeyDetect) {
			LinearLayout imgLayout = (LinearLayout)findViewById(R.id.touch_step_by_stepImg);
			imgLayout.setVisibility(View.VISIBLE);
			ImageView step1 = (ImageView)findViewById(R.id.hd_step_1);
			ImageView step2 = (ImageView)findViewById(R.id.hd_step_2);
			ImageView step3 = (ImageView)findViewById(R.id.hd_step_3);
			ImageView step4 = (ImageView)findViewById(R.id.hd_step_4);
			step1.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_history));
			step2.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_history)); 
			step3.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_history));
			step4.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_present));
		}
	}

	void getWindowsWidthAndHeight() {
	    WindowManager manage = getWindowManager();
	    mwinWidth = manage.getDefaultDisplay().getWidth();
	    mwinHeight = manage.getDefaultDisplay().getHeight();
	    Log.d("winWidth ", mwinWidth + "....");
	    Log.d("winHeight", mwinHeight + "....");
	}

	/**
	 * Returns the input truncated to int with no density scaling, so each dp2px(1) in the size
	 * arithmetic is one pixel.
	 */
	public int dp2px(float input){
		return (int)input;
	}
	
    // pix转dip/pd
	public int px2dp(float input){
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (input / scale);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// One-key mode records a pass only when all 76 counted cells were touched, and a
			// failure otherwise; standalone mode only stops the poller and closes.
			if (isOneKeyDetect) {
				if (detect_touch_adapater.getSelectNum()>=76) {
					setDetectResult(true);
				} else {
					setDetectResult(false);
				}
				DetectController.getInstance().setDetectIndex(this, 263);
			} else {
				threadFlg=false;
				finish();
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Clears threadFlg first so the poller cannot also open the result screen, then records either
	 * a normal entry or a problem entry that pairs the test name with the LCD exception string.
	 */
	void setDetectResult(boolean flg) {
		threadFlg = false;
		if (flg) {
			DetectController.getInstance().addNormalDetectData(new String[]{getResources().getString(R.string.touch_test_name)});
		} else {
			Log.d("touch", "error.............");
			String []strings = {getString(R.string.touch_test_name),getString(R.string.hd_lcd_exception)};
			DetectController.getInstance().addProblemDetectData(strings);
		}
	}


	void toResult(boolean flg) {
	}

	@Override
	protected void onDestroy() {
		// Stops the poller so it exits after its current sleep.
		threadFlg = false;
		super.onDestroy();
	}
}
