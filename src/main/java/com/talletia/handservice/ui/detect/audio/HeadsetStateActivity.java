/*
 * First stage of the headset check. onCreate starts a HeadsetCircuit and a RingTester in headset
 * mode, both on the shared handler. The user then answers yes or no about the headset.
 * setDetectResult stores the verdict in DetectManager in one-key mode, and in both modes opens
 * HeadsetActivity with the verdict as HEADSET_RECEIVER_STATE. Skip ends the whole headset check
 * without opening HeadsetActivity. onPause pauses the ringer and drops the call receiver; onResume
 * brings both back only when resumeRingPending is set.
 */
package com.talletia.handservice.ui.detect.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.ui.detect.DetectManager;
import com.talletia.handservice.ui.main.BaseActivity2;

public class HeadsetStateActivity extends BaseActivity2 implements View.OnClickListener {
   Context context;
   /**
    * Set on every onPause, whatever caused it. It is cleared in onResume only together with
    * resumeRingPending.
    */
   public boolean pausedByCall = false;
   public boolean oneKeyDetect = false;
   Handler handler = new HeadsetStateHandler(this);
   RingTester ringer;
   private HeadsetCircuit circuit;
   /**
    * Gate for onResume. While it is false, a paused ringer stays paused and the call receiver
    * stays unregistered.
    */
   boolean resumeRingPending = false;
   private BroadcastReceiver callReceiver = new HeadsetStateCallReceiver(this);
   private LinearLayout stepLayout;
   ImageView hdImg;
   TextView descView;
   Button startButton;
   Button skipButton;
   RoundProgressBar progressBar;
   LinearLayout resultLayout;
   int percent;

   /**
    * In one-key mode, skip entries are added for both the state test and the mic test, because
    * HeadsetActivity is never opened on this path, and then the next step starts. The activity
    * finishes in both modes. Outside one-key mode, no result is recorded.
    */
   void skip() {
      if (this.oneKeyDetect) {
         String[] detectResult = {getString(R.string.headphone_state_test_name), getString(R.string.skip)};
         DetectManager.getInstance().addSkipResult(detectResult);
         String[] headsetResult = {getString(R.string.headphone_mic_test_name), getString(R.string.skip)};
         DetectManager.getInstance().addSkipResult(headsetResult);
         finishOneKey();
      }
      finish();
   }

   /**
    * The one-key branch stores the verdict under headphone_state_test_name. Either way the verdict
    * travels on to HeadsetActivity, which shows or stores the combined outcome.
    */
   void setDetectResult(boolean detectSuccess) {
      if (this.oneKeyDetect) {
         int descId;
         if (detectSuccess) {
            descId = R.string.success;
         } else {
            descId = R.string.failed;
         }
         String desc = getString(R.string.one_key_headset_state_result, new Object[]{getString(descId)});
         String[] detectResult = {getString(R.string.headphone_state_test_name), desc};
         if (detectSuccess) {
            DetectManager.getInstance().addSuccessResult(detectResult);
         } else {
            DetectManager.getInstance().addFailResult(detectResult);
         }
      } else {
         toResult(detectSuccess);
      }
      openHeadsetActivity(detectSuccess);
   }

   void toResult(boolean result) {
   }

   private void registerCallReceiver() {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("android.intent.action.PHONE_STATE");
      intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
      registerReceiver(this.callReceiver, intentFilter);
   }

   private void unregisterCallReceiver() {
      try {
         unregisterReceiver(this.callReceiver);
      } catch (Exception e) {
      }
   }

   /**
    * The view with id 2131230915 (skipButton) records a failure just like the no view. The view
    * with id 2131230923 (startButton) calls skip.
    */
   public void onClick(View view) {
      switch (view.getId()) {
         case R.id.close_btn:
            finish();
            return;
         case R.id.error_view:
            setDetectResult(false);
            return;
         case 2131230915:
            setDetectResult(false);
            return;
         case R.id.ok_view:
            setDetectResult(true);
            return;
         case 2131230923:
            skip();
            return;
         default:
            return;
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(1);
      setContentView(R.layout.activity_headset_state);
      this.context = getApplicationContext();
      Intent intent = getIntent();
      if (!(intent == null || !intent.hasExtra("onekey_detect"))) {
         this.oneKeyDetect = getIntent().getBooleanExtra("onekey_detect", false);
      }
      this.stepLayout = findViewById(R.id.step_layout);
      String title = getString(2131558768);
      if (!this.oneKeyDetect) {
         this.stepLayout.setVisibility(4);
      } else {
         this.stepLayout.setVisibility(0);
         this.stepLayout.removeAllViews();
         DetectManager.getInstance().showSteps(this, this.stepLayout);
      }
      ((TextView) findViewById(R.id.bar_title_textview)).setText(title);
      ((ImageView) findViewById(R.id.close_btn)).setOnClickListener(this);
      this.hdImg = (ImageView) findViewById(2131230870);
      this.progressBar = (RoundProgressBar) findViewById(R.id.record_progressBar);
      this.startButton = (Button) findViewById(2131230923);
      this.startButton.setOnClickListener(this);
      this.startButton.setVisibility(View.VISIBLE);
      this.descView = (TextView) findViewById(R.id.test_desc);
      this.skipButton = (Button) findViewById(2131230915);
      this.skipButton.setOnClickListener(this);
      this.resultLayout = (LinearLayout) findViewById(R.id.result_layout);
      TextView sbt = (TextView) findViewById(R.id.ok_view);
      TextView fbt = (TextView) findViewById(R.id.error_view);
      sbt.setOnClickListener(this);
      fbt.setOnClickListener(this);
      sbt.setText(getString(R.string.yes));
      fbt.setText(getString(R.string.no));
      this.resultLayout.setVisibility(View.GONE);
      // The circuit and the ringer both share the handler. They are started here and stopped in
      // onDestroy.
      this.circuit = new HeadsetCircuit(getApplicationContext(), this.handler);
      this.circuit.start();
      this.ringer = new RingTester(getApplicationContext(), this.handler);
      this.ringer.initForHeadset();
   }

   protected void onDestroy() {
      if (this.circuit != null) {
         this.circuit.stop();
      }
      // Unlike circuit, ringer has no null check; it is always set in onCreate.
      this.ringer.stopHeadset();
      super.onDestroy();
   }

   public void finishOneKey() {
      DetectManager.getInstance().startNext(this, 261);
   }

   /**
    * Always passes "onekey_detect", so HeadsetActivity reads the state extra in both modes.
    * finish() removes this screen, so back from the mic test does not return here.
    */
   public void openHeadsetActivity(boolean headsetReceiverState) {
      Intent intent = new Intent(this, HeadsetActivity.class);
      intent.putExtra("onekey_detect", this.oneKeyDetect);
      intent.putExtra("HEADSET_RECEIVER_STATE", headsetReceiverState);
      startActivity(intent);
      finish();
   }

   /**
    * The ringer is paused and the receiver dropped on any pause.
    */
   protected void onPause() {
      this.ringer.pause();
      unregisterCallReceiver();
      this.pausedByCall = true;
      super.onPause();
   }

   protected void onResume() {
      Log.d("AudioCircuit", "on resume");
      // The call receiver is not registered in onCreate. This is the only place it is registered,
      // after a pause with resumeRingPending set.
      if (this.pausedByCall && this.resumeRingPending) {
         Log.d("AudioCircuit", "resume media ring");
         this.ringer.resume();
         registerCallReceiver();
         this.pausedByCall = false;
      }
      super.onResume();
   }

}
