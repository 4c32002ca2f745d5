/*
 * Runs the physical-key test: the user presses volume up, volume down, back and menu, and each
 * press is recorded in a per-key flag and shown on that key's row. Every key-down marks its row
 * pressed, sets its flag and calls detectAllKeyResult. Once all four flags are set, that call
 * opens the result screen with a success extra and finishes this screen; key-up only restyles the
 * row. The result button opens the same screen with a failure extra while any flag is still clear,
 * and the onekey_detect extra switches titles and step dots for the one-key sequence.
 */
package com.talletia.handservice.develop.ui.detect.physicalkey;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.detect.DetectController;
import com.talletia.handservice.develop.ui.main.SuperActivity;

public class DetectPhysicalKeyActivity extends SuperActivity{

	private TextView titleTextView,btnResult,btnResultOK;
	private TextView volumeUpView, volumeDownView, backView, menuView;
	private TextView volumeUpStatus, volumeDownStatus, backStatus, menuStatus;
	private LinearLayout volumeUpLayout, volumeDownLayout, backLayout, menuLayout;
	private LinearLayout menuLyt;
	/**
	 * Each flag goes true on the first key-down of its key and never returns to false for the life
	 * of the activity.
	 */
	private boolean keyDownOK = false, keyUpOK = false, keyMenuOK = false, keyBackOK = false;

	/** 是否是一键检测,默认是false*/
	public boolean isOneKeyDetect = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before setContentView, because the platform requires window features to be
		// requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detect_physical_key);

		titleTextView = (TextView) findViewById(R.id.title_text);
        volumeUpStatus = (TextView) findViewById(R.id.volume_up_status);
        volumeDownStatus = (TextView) findViewById(R.id.volume_down_status);
        backStatus = (TextView) findViewById(R.id.back_status);
        menuStatus = (TextView) findViewById(R.id.menu_status);

        volumeUpView = (TextView) findViewById(R.id.volume_up);
        volumeDownView = (TextView) findViewById(R.id.volume_down);
        backView = (TextView) findViewById(R.id.back);
        menuView = (TextView) findViewById(R.id.menu);

        volumeUpLayout = (LinearLayout) findViewById(R.id.key1);
        volumeDownLayout = (LinearLayout) findViewById(R.id.key2);
        backLayout = (LinearLayout) findViewById(R.id.key3);
        menuLayout = (LinearLayout) findViewById(R.id.key4);
        btnResult = (TextView) findViewById(R.id.button);

        menuLyt = (LinearLayout)findViewById(R.id.caidan);

		//一键检测
		Intent intent = this.getIntent();
		// A missing intent or extra leaves isOneKeyDetect false, so the screen runs as a
		// standalone test.
		if( null != intent  && intent.hasExtra("onekey_detect")){
			isOneKeyDetect = getIntent().getBooleanExtra("onekey_detect" , false);
		}
		String title = getString(R.string.key_test_open);
		if( isOneKeyDetect ){
			title = getString(R.string.key_test_open_onekey);
			btnResult.setText(getString(R.string.touch_detect_next));
		}
		((TextView) findViewById(R.id.title_text)).setText(title);

		//back
		((ImageView)findViewById(R.id.back_image)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				finish();
			}
		});

		// Tapping the title, like the back image, finishes without opening the result screen.
		titleTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
            
                finish();

			}
		});

		// Opens the result screen as a failure only while some key is untested. Once all four
		// flags are set, detectAllKeyResult has already opened it and finished this screen, so
		// this click then does nothing.
		btnResult.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				if( !keyDownOK || !keyUpOK || !keyBackOK || !keyMenuOK){
					Intent intent = new Intent(DetectPhysicalKeyActivity.this, DetectPhysicalKeyResultActivity.class);
					intent.putExtra("all_key_result", false);
					intent.putExtra("onekey_detect", isOneKeyDetect);
					startActivity(intent);
					finish();
				}
			}
		});
		//初始化界面step
		initsetpImg();
		//显示特殊机型处理
		forSpecialModel();
	}

	/**
	 * For the listed models, which have no menu key, the menu flag is preset true and its row
	 * hidden, so three presses complete the test. It runs at the end of onCreate, before any key
	 * event can arrive.
	 */
	private void forSpecialModel(){
		//特殊机型处理,没有菜单按键
        if(Build.MODEL.equalsIgnoreCase("ZTE S2010")
                || Build.MODEL.equalsIgnoreCase("ZTE G721C")
                || Build.MODEL.equalsIgnoreCase("ZTE G721T")
                || Build.MODEL.equalsIgnoreCase("ZTE B2015")
                || Build.MODEL.equalsIgnoreCase("ZTE C880")
                || Build.MODEL.equalsIgnoreCase("ZTE C880U"))
        {
            keyMenuOK = true ;
            menuLyt.setVisibility(View.GONE);
        }
	}
	
    /**
     * 初始化检测步骤图标
     */
    private void initsetpImg(){
		//一键检测
		Intent intent = this.getIntent();
		// Reads the same extra again, so this method gives the same answer if called on its own.
		// In one-key mode the first four step dots show as done and the fifth as current.
		if( null != intent  && intent.hasExtra("onekey_detect")){
			isOneKeyDetect = getIntent().getBooleanExtra("onekey_detect" , false);
		}
		//显示流水号
		if( isOneKeyDetect ){
			((LinearLayout)findViewById(R.id.physical_step_layout)).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.hd_step_1)).setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_history));
			((ImageView)findViewById(R.id.hd_step_2)).setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_history));
			((ImageView)findViewById(R.id.hd_step_3)).setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_history));
			((ImageView)findViewById(R.id.hd_step_4)).setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_history));
			((ImageView)findViewById(R.id.hd_step_5)).setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_present));
		}
    }
	/**
	 * Returns true and hands the outcome to the result screen only when all four flags are set;
	 * otherwise it changes nothing and returns false.
	 */
	public boolean detectAllKeyResult(){
		boolean result = false ;
		if( keyDownOK && keyUpOK && keyBackOK && keyMenuOK){
	        Intent intent = new Intent(DetectPhysicalKeyActivity.this, DetectPhysicalKeyResultActivity.class);
	        // The result screen reads this true value to show success.
	        intent.putExtra("all_key_result", true);
	        intent.putExtra("onekey_detect", isOneKeyDetect);
			startActivity(intent);
			finish();
			result = true ;
		}
		return result ;
	}
	/**
	 * Returning true for every key, listed or not, marks the event handled, so the platform's
	 * default action does not run. Back does not close the screen, and the volume keys do not
	 * change the volume.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch(keyCode){
		
		case KeyEvent.KEYCODE_VOLUME_UP:
			volumeUpStatus.setText(getResources().getString(R.string.key_press_status));
			volumeUpStatus.setTextColor(getResources().getColor(R.color.touch_press));
			volumeUpView.setTextColor(Color.GRAY);
			volumeUpLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.senso_operator_backgournd));
			keyUpOK = true ;
			detectAllKeyResult();
			break;
			
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			volumeDownStatus.setText(getResources().getString(R.string.key_press_status));
			volumeDownStatus.setTextColor(getResources().getColor(R.color.touch_press));
			volumeDownView.setTextColor(Color.GRAY);
			volumeDownLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.senso_operator_backgournd));
			keyDownOK = true ;
			detectAllKeyResult();
			break;
				
		case KeyEvent.KEYCODE_BACK:
			backStatus.setText(getResources().getString(R.string.key_press_status));
			backStatus.setTextColor(getResources().getColor(R.color.touch_press));
			backView.setTextColor(Color.GRAY);
			backLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.senso_operator_backgournd));
			keyBackOK = true ;
			detectAllKeyResult();
			break;
			
		case KeyEvent.KEYCODE_MENU:
			menuStatus.setText(getResources().getString(R.string.key_press_status));
			menuStatus.setTextColor(getResources().getColor(R.color.touch_press));
			menuView.setTextColor(Color.GRAY);
			menuLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.senso_operator_backgournd));
			keyMenuOK = true ;
			detectAllKeyResult();
			break;
		default:
			break;
		}
		
		return true;
	}
	
	/**
	 * Restores the row to its released look without touching the flag, so a key stays counted
	 * after it is released.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		switch(keyCode){
		
		case KeyEvent.KEYCODE_VOLUME_UP:
			volumeUpStatus.setText(getResources().getString(R.string.key_reset_status));
			volumeUpStatus.setTextColor(getResources().getColor(R.color.touch_result_isOk));
			volumeUpView.setTextColor(Color.WHITE);
			volumeUpLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.senso_success_backgournd));
			break;
			
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			volumeDownStatus.setText(getResources().getString(R.string.key_reset_status));
			volumeDownStatus.setTextColor(getResources().getColor(R.color.touch_result_isOk));
			volumeDownView.setTextColor(Color.WHITE);
			volumeDownLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.senso_success_backgournd));
			break;
				
		case KeyEvent.KEYCODE_BACK:
			backStatus.setText(getResources().getString(R.string.key_reset_status));
			backStatus.setTextColor(getResources().getColor(R.color.touch_result_isOk));
			backView.setTextColor(Color.WHITE);
			backLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.senso_success_backgournd));
			break;
			
		case KeyEvent.KEYCODE_MENU:
			menuStatus.setText(getResources().getString(R.string.key_reset_status));
			menuStatus.setTextColor(getResources().getColor(R.color.touch_result_isOk));
			menuView.setTextColor(Color.WHITE);
			menuLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.senso_success_backgournd));
			break;

		default:
			break;
		}
	        
		return true;
	}

	/**
	 * Adds a two-string entry, the key-test name and a status string, to DetectController's normal
	 * results.
	 */
	void setDetectResult(boolean result ){
		String[] resultStr = new String[]{
				getString(R.string.key_test_name),
				getString(R.string.hd_vibrator_ok)
		};
		DetectController.getInstance().addNormalDetectData(resultStr);
	}

	void toResult(boolean result){

	}
}
