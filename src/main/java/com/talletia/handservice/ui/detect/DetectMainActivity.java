/*
 * Shows the detection home screen: a grid of single test items, a one-key button that queues a
 * fixed list of item codes, and an other-info button. Tapping a grid cell picks the target screen
 * by comparing the cell's visible text with string resources, so the labels the adapter puts into
 * detect_txt must match those strings. The one-key path stores the list in the DetectManager
 * singleton and then opens the description screen, forwarding detectStage and orderNo from this
 * activity's launching intent. A battery receiver is registered in initViews and unregistered in
 * onDestroy, so those two calls must stay paired.
 */
package com.talletia.handservice.ui.detect;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.ui.detect.audio.AudioActivity;
import com.talletia.handservice.ui.detect.audio.HeadsetStateActivity;
import com.talletia.handservice.ui.detect.audio.ReceiverActivity;
import com.talletia.handservice.ui.detect.audio.RingstoneActivity;
import com.talletia.handservice.ui.detect.camera.CameraTestBeginActivity;
import com.talletia.handservice.ui.detect.lcd.LcdStartActivity;
import com.talletia.handservice.ui.detect.other.OtherInfoActivity;
import com.talletia.handservice.ui.detect.physicalkey.DetectPhysicalKeyActivity;
import com.talletia.handservice.ui.detect.sensor.SensorDetectGuideActivity;
import com.talletia.handservice.ui.detect.touch.DetectTouchActivity;
import com.talletia.handservice.ui.detect.vibrator.VibratorActivity;
import com.talletia.handservice.ui.main.BaseActivity;

import java.util.ArrayList;

public class DetectMainActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener  {
    TextView titleText;
    TextView subtitleText;
    private GridView detectGrid;
    private DetectItemAdapter detectAdapter;
    private RelativeLayout oneKeyButton;
    private RelativeLayout otherInfoButton;
    private boolean isDetecting = false;
    // 一键检测包含的检测项编号
    private int[] detectTypes = new int[]{257, 258, 259, 260, 261, 262, 263, 264, 265, 272, 274};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.detection_main);
        initViews();
        
        // Logs the screen density and the pixel width and height for debugging, and the values are
        // used nowhere else.
        float s = this.getResources().getDisplayMetrics().density;
        int weight = this.getResources().getDisplayMetrics().widthPixels;
        int hight = this.getResources().getDisplayMetrics().heightPixels;
        Log.e("detect_dbg","w:" + weight);
        Log.e("detect_dbg","h:" + hight);
        Log.e("detect_dbg","s:" + s);
    }

    @Override
    public void onDestroy(){
        // Pairs with registerReceiver in initViews and runs before super.onDestroy, so the
        // receiver does not outlive the activity.
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }
    
    @Override
    public void onReady(){
    	
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Acts only on clicks from the detect grid and ignores any other AdapterView wired to this
        // listener.
        if (parent.getId() == R.id.detect_grid) {
            TextView t = (TextView) view.findViewById(R.id.detect_txt);
            Intent intent = null;
            // Matches on the displayed label, ignoring case. For example, a cell whose text equals
            // getString(R.string.detect_camera) opens CameraTestBeginActivity.
            String s = t.getText().toString();
            if (s.equalsIgnoreCase(getString(R.string.detect_lcd))) {
                intent = new Intent(this, LcdStartActivity.class);
            } else if (s.equalsIgnoreCase(getString(R.string.detect_ring))) {
                intent = new Intent(this, RingstoneActivity.class);
            } else if (s.equalsIgnoreCase(getString(R.string.detect_receiver))) {
                intent = new Intent(this, ReceiverActivity.class);
            } else if (s.equalsIgnoreCase(getString(R.string.detect_audio))) {
                intent = new Intent(this, AudioActivity.class);
            } else if (s.equalsIgnoreCase(getString(R.string.detect_headset))) {
                intent = new Intent(this, HeadsetStateActivity.class);
            } else if (s.equalsIgnoreCase(getString(R.string.detect_camera))) {
                intent = new Intent(this, CameraTestBeginActivity.class);
            }else if (s.equalsIgnoreCase(getString(R.string.detect_touch))) {
                intent = new Intent(this, DetectTouchActivity.class);
            }else if (s.equalsIgnoreCase(getString(R.string.detect_physical))) {
                intent = new Intent(this, DetectPhysicalKeyActivity.class);
            }else if (s.equalsIgnoreCase(getString(R.string.detect_sensor))) {
                intent = new Intent(this, SensorDetectGuideActivity.class);
            }else if (s.equalsIgnoreCase(getString(R.string.detect_vibrator))) {
                intent = new Intent(this, VibratorActivity.class);
            }else if (s.equalsIgnoreCase(getString(R.string.detect_other_information))) {
                intent = new Intent(this, OtherInfoActivity.class);
            }            
            
            // A label that matches none of the strings leaves intent null, so the tap does
            // nothing.
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.main_title);
        subtitleText = (TextView) findViewById(R.id.sub_title);
        oneKeyButton = (RelativeLayout) findViewById(R.id.detect_one_key);
        otherInfoButton = (RelativeLayout) findViewById(R.id.detect_other_information);
        
        oneKeyButton.setOnClickListener(this);
        otherInfoButton.setOnClickListener(this);
        
        

        detectAdapter = new DetectItemAdapter(this);
        detectGrid = (GridView) findViewById(R.id.detect_grid);
        detectGrid.setAdapter(detectAdapter);
        detectGrid.setOnItemClickListener(this);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state to the receiver at once, not only on the next change.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.detect_other_information:
        	Intent infoIntent = new Intent(this, OtherInfoActivity.class);
            startActivity(infoIntent);
        	break;
        case R.id.detect_one_key:
            // Boxes each int into a new list, so DetectManager receives an ArrayList<Integer> of
            // 11 codes rather than the array.
            ArrayList<Integer> oneKeyDetectList = new ArrayList<Integer>();
            for (int i = 0; i < detectTypes.length; ++i) {
                oneKeyDetectList.add(detectTypes[i]);
            }
            DetectManager.getInstance().setDetectItems(oneKeyDetectList);                        
            Intent intent = new Intent(this, OnekeyDetectDescriptionActivity.class);
            
            // 传递外部传入的检测阶段和工单号
    	    String stage = getIntent().getStringExtra("detectStage");
    	    String orderNo = getIntent().getStringExtra("orderNo");
    	    if(stage != null){
    	    	intent.putExtra("detectStage", stage);
    	    	intent.putExtra("orderNo", orderNo);
    	    }
            startActivity(intent);
            
            
            break;
        }
    }
    
   
    /**
     * This field initializer runs before onCreate, so the receiver already exists when initViews
     * registers it. The activity itself is passed to the receiver's constructor.
     */
    public BroadcastReceiver batteryReceiver = new BatteryReceiver(DetectMainActivity.this);

}
