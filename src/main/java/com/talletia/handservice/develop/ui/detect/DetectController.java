/*
 * Keeps one shared store of detection results and drives the one-key detection sequence from one
 * screen to the next. Each screen adds its outcome to the normal, skipped or problem list. It then
 * calls setDetectIndex with the code of the step it just finished. toWhichDetect finishes that
 * screen and starts the next one, ending at DetectResultActivity. setContext must have been given
 * a non-null Context first; otherwise the calling screen still finishes but nothing new opens.
 */
package com.talletia.handservice.develop.ui.detect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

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

import java.util.ArrayList;

public class DetectController {
	
	/**
	 * Created eagerly when the class loads, so every caller of getInstance shares these same three
	 * lists for the life of the process.
	 */
	private static DetectController detectController = new DetectController();
	// 保存正常的检测结果
	private ArrayList<String[]> sbNormal = new ArrayList<String[]>();
	// 保存跳过的检测结果
	private ArrayList<String[]> sbSkip = new ArrayList<String[]>();
	// 保存异常的检测结果
	private ArrayList<String[]> sbProblem = new ArrayList<String[]>();
	
	/**
	 * Each code names the step that has just completed, not the one to open: DISPLAY (0x101) leads
	 * to RingstoneActivity. The values are only matched in the switch, never ordered or
	 * incremented.
	 */
	public static final int START_DETECT = 0x100;
	public static final int DISPLAY = 0x101;
	public static final int OUTPUT = 0x102;
	public static final int TELEPHONE_RECEIVER = 0x103;
	public static final int MICROPHONE = 0x104;
	public static final int EARPHONE = 0x105;
	public static final int CAMERA = 0x106;
	public static final int TOUCH_SCREEN = 0x107;
	public static final int KEY = 0x108;
	public static final int SENSOR = 0x109;
	public static final int VIBRATOR = 0x110;
	public static final int OTHER_INFO = 0x112;
	public static final int INDICATOR_LIGHT = 0x111;
	public static final int CANCEL_DETECT = 0x113;
	/**
	 * Used to start the next screen; stays null until setContext is called.
	 */
	private Context context;
	
	private int detectIndex;
	
	/**
	 * Private so that getInstance is the only way to reach the shared store.
	 */
	private DetectController(){
		
	}
	
	public void setContext(Context context){
		this.context = context;
	}

	public static DetectController getInstance(){
		return detectController;
	}
	
	// 将检测结果添加到队列中
	public void addNormalDetectData(String[] detectData) {
		sbNormal.add(detectData);
	}

	/**
	 * Returns the live list rather than a copy, so later adds and clearDetectData are visible to
	 * anyone holding the reference, as DetectResultActivity does.
	 */
	public ArrayList<String[]> getNormalDetectData() {
		return sbNormal;
	}

	public void addSkipDetectData(String[] detectData) {
		sbSkip.add(detectData);
	}

	public ArrayList<String[]> getSkipDetectData() {
		return sbSkip;
	}

	public void addProblemDetectData(String[] detectData) {
		sbProblem.add(detectData);
	}

	public ArrayList<String[]> getProblemDetectData() {
		return sbProblem;
	}
	
	// 清除所有保存检测数据
	public void clearDetectData() {
		sbNormal.clear();
		sbSkip.clear();
		sbProblem.clear();
	}

	
	/**
	 * Records the finished step and navigates at once, so callers must have stored their own
	 * result before calling.
	 */
	public void setDetectIndex(Activity activity,int detectIndex){
		this.detectIndex = detectIndex;
		toWhichDetect(activity);
	}
	
	// 根据已完成的检测项跳转到下一项检测
	private void toWhichDetect(Activity activity){
		
		// Stays null for CANCEL_DETECT and for any code without a case, which skips both the
		// finish and the start below.
		Class<?> classes = null;
		switch (detectIndex) {
		case START_DETECT:
			classes = LcdStartActivity.class;
			break;
		case DISPLAY:
			classes = RingstoneActivity.class;
			break;
		case OUTPUT:
			classes = ReceiverActivity.class;
			break;
		case TELEPHONE_RECEIVER:
			classes = AudioActivity.class;
			break;
		case MICROPHONE:
			classes = HeadsetStateActivity.class;
			break;
		case EARPHONE:
			classes = CameraTestBeginActivity.class;
			break;
		case CAMERA:
			classes = DetectTouchActivity.class;
			break;
		case TOUCH_SCREEN:
			classes = DetectPhysicalKeyActivity.class;
			break;
		case KEY:
			classes = SensorDetectGuideActivity.class;
			break;
		case SENSOR:
			classes = VibratorActivity.class;
			break;
		case VIBRATOR:
			classes = OtherInfoActivity.class;
			break;
		case OTHER_INFO:
			classes = DetectResultActivity.class;
			break;
		// Cancelling only empties the stored results; the calling activity is left open.
		case CANCEL_DETECT:
			clearDetectData();
			break;

		default:
			break;
		}
		if(classes != null){
			// The finished step is closed before the next one starts, so completed screens do not
			// pile up on the back stack.
			activity.finish();
			Intent intent = new Intent(activity,classes);
			// Marks the target screen with a true DetectMainActivity.ONEKEY_DETECT extra so it can
			// tell it was reached through this chain.
			intent.putExtra(DetectMainActivity.ONEKEY_DETECT, true);
			// Required because the start goes through the stored Context, which need not be an
			// Activity, and Android requires this flag to start an activity from a non-activity
			// context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// With no context set, the caller has already been finished but no next screen opens.
			if(context != null){
				context.startActivity(intent);
			}
		}
	}

}
