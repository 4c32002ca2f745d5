/*
 * Runs the headset-microphone check that HeadsetStateActivity opens. onCreate reads the one-key
 * flag and the earlier HEADSET_RECEIVER_STATE verdict from the intent. Tapping the record view
 * requests audio permissions, and startRecord builds a SpeakerMicTester in headset mode on the
 * shared handler. The user's yes, no or skip then either goes into DetectManager and starts the
 * next step, or opens ResultActivity with module 4, which carries both the state verdict and this
 * one. setDetectResult and skipDetect both end in exit, which releases the tester and finishes.
 */
package com.talletia.handservice.ui.detect.audio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.permission.PermissionHelper;
import com.talletia.handservice.ui.detect.DetectManager;
import com.talletia.handservice.ui.main.BaseActivity2;
import com.talletia.handservice.ui.utils.RingsView;
import com.talletia.handservice.config.AppConfig;

public class HeadsetActivity extends BaseActivity2 implements View.OnClickListener {
   Handler handler = new HeadsetHandler(this);
   private Runnable waitCircleViewRunnable = new HeadsetWaitRunnable(this);
   /**
    * The headset state verdict from the previous screen. It is read only when the "onekey_detect"
    * extra is present and stays false otherwise. It is forwarded to ResultActivity, which shows it
    * as the first of two result lines.
    */
   private boolean headsetReceiverState;
   private SpeakerMicTester speakerAndMicTester;
   boolean micTestFinished = false;
   /**
    * Set on the first record-view tap. Until then, close just finishes.
    */
   private boolean recordStarted = false;
   public boolean isOneKeyDetect = false;
   LinearLayout resultLayout;
   TextView descTextView;
   TextView recordView;
   RingsView ringView;
   private ImageView hdImg;
   TextView errorTextView;
   TextView okTextView;
   protected int percent;
   RoundProgressBar progressBar;
   Button recordButton;
   View oneButtonLayout;

   /**
    * In one-key mode, the success or failed word is built into one_key_headset_mic_result and
    * stored under headphone_mic_test_name, then the next step starts. Otherwise ResultActivity
    * receives this verdict, module 4 and the state verdict. Both branches then call exit.
    */
   void setDetectResult(boolean detectSuccess) {
      if (this.isOneKeyDetect) {
         int descId;
         if (detectSuccess) {
            descId = R.string.success;
         } else {
            descId = R.string.failed;
         }
         String desc = getString(R.string.one_key_headset_mic_result, new Object[]{getResources().getString(descId)});
         String[] detectResult = {getString(R.string.headphone_mic_test_name), desc};
         if (detectSuccess) {
            DetectManager.getInstance().addSuccessResult(detectResult);
         } else {
            DetectManager.getInstance().addFailResult(detectResult);
         }
         finishOneKey();
      } else {
         toResult(detectSuccess);
         Intent intent = new Intent(this, ResultActivity.class);
         intent.putExtra("DETECT_RESULT", detectSuccess);
         intent.putExtra("MODULE_NAME", 4);
         // Needed because module 4 on the result screen shows the state line and the mic line
         // together.
         intent.putExtra("HEADSET_RECEIVER_STATE", this.headsetReceiverState);
         startActivity(intent);
      }
      exit();
   }

   final void startRecord() {
      // Each run creates a new tester. Headset mode is set before startRecord is called.
      this.speakerAndMicTester = new SpeakerMicTester(getApplicationContext(), this.handler);
      this.speakerAndMicTester.setHeadsetMode(true);
      this.speakerAndMicTester.startRecord();
      this.progressBar.setVisibility(View.GONE);
      this.percent = 0;

      this.hdImg.setImageResource(R.drawable.hd_headphone_1);
      this.ringView.setVisibility(View.VISIBLE);
      this.descTextView.setText(getString(R.string.headphone_record_hint));
      // The record view is swapped for the one-button layout labelled "testing". Skip, ok and no
      // are hidden while the test runs.
      this.recordView.setVisibility(View.GONE);
      this.oneButtonLayout.setVisibility(View.VISIBLE);
      this.recordButton.setTextColor(getResources().getColor(R.color.a244c3_color));
      this.recordButton.setText(getString(R.string.testing));
      this.skipView.setVisibility(View.GONE);
      this.okTextView.setVisibility(View.GONE);
      this.errorTextView.setVisibility(View.GONE);
      // waitCircleViewRunnable is posted on the handler 200 ms after recording starts.
      this.handler.postDelayed(this.waitCircleViewRunnable, 200);
   }

   public void exit() {
      if (this.speakerAndMicTester != null) {
         this.speakerAndMicTester.release();
      }
      finish();
   }

   /**
    * Back stops playback and then releases the tester. The default back handling then finishes the
    * activity.
    */
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         stopAudio();
         if (this.speakerAndMicTester != null) {
            this.speakerAndMicTester.release();
         }
      }
      return super.onKeyDown(keyCode, event);
   }

   /**
    * Only stops playback. Unlike exit, it neither releases the tester nor finishes the activity.
    */
   protected void stopAudio() {
      if (this.speakerAndMicTester != null) {
         try {
            this.speakerAndMicTester.stopPlay();
         } catch (Exception e) {
            Log.i("AudioActivity", "onDestroy");
         }
      }
   }

   public void finishOneKey() {
      // Passes 261 to startNext, the same value HeadsetStateActivity uses.
      DetectManager.getInstance().startNext(this, 261);
   }

   /**
    * In one-key mode, a skip entry is stored under headphone_mic_test_name and the next step
    * starts. Otherwise ResultActivity gets HEADSET_MIC_DETECT_SIKP -1 with no DETECT_RESULT, so
    * the mic line reads as skipped while the state line still uses headsetReceiverState.
    */
   void skipDetect() {
      if (this.isOneKeyDetect) {
         String[] detectResult = {getString(R.string.headphone_mic_test_name), getString(R.string.skip)};
         DetectManager.getInstance().addSkipResult(detectResult);
         finishOneKey();
      } else {
         Intent intent = new Intent(this, ResultActivity.class);
         intent.putExtra("HEADSET_MIC_DETECT_SIKP", -1);
         intent.putExtra("MODULE_NAME", 4);
         intent.putExtra("HEADSET_RECEIVER_STATE", this.headsetReceiverState);
         startActivity(intent);
      }
      exit();
   }

   private TextView skipView;

   @Override
   public void onClick(View view) {
      switch (view.getId()) {
         case R.id.close_btn:
            // Before any run, or once micTestFinished is set, close simply finishes. During a run
            // it only stops playback and stays on screen.
            if (this.micTestFinished || !this.recordStarted) {
               finish();
               return;
            }
            stopAudio();
            return;
         case R.id.skip_test_done:
            skipDetect();
            return;
         case R.id.error_view:
            stopAudio();
            setDetectResult(false);
            return;
         // This id is the one recordView is found by in onCreate.
         case 2131230925:
            this.recordStarted = true;
            // On a re-test, the previous tester's recording and playback are stopped, ignoring
            // errors, before permissions are requested again.
            if (this.recordView.getText().equals(getString(R.string.re_test))) {
               try {
                  if (this.speakerAndMicTester != null) {
                     this.speakerAndMicTester.stopRecord();
                     this.speakerAndMicTester.stopPlay();
                  }
               } catch (Exception e) {
               }
            }
            // Request code 2 matches the one forwarded in onRequestPermissionsResult.
            PermissionHelper.requestPermissions(this, 2, AppConfig.AUDIO_PERMISSIONS, new HeadsetClickCallback(this));
            return;
         case R.id.ok_view:
            stopAudio();
            setDetectResult(true);
            return;
         default:
            return;
      }
   }

   void toResult(boolean status) {
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      PermissionHelper.onPermissionsResult(this, 2, permissions, grantResults);
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(1);
      setContentView(R.layout.activity_headset_test);
      Intent intent = getIntent();
      // Both extras are read only inside this check. A launch without "onekey_detect" keeps both
      // flags false.
      if (intent != null && intent.hasExtra("onekey_detect")) {
         this.isOneKeyDetect = intent.getBooleanExtra("onekey_detect", false);
         this.headsetReceiverState = intent.getBooleanExtra("HEADSET_RECEIVER_STATE", false);
      }
      String title = getString(2131558761);
      LinearLayout linearLayout = (LinearLayout) findViewById(R.id.step_layout);
      if (!this.isOneKeyDetect) {
         // INVISIBLE outside one-key mode. In one-key mode the strip is cleared and refilled by
         // DetectManager.
         linearLayout.setVisibility(4);
      } else {
         linearLayout.setVisibility(0);
         linearLayout.removeAllViews();
         DetectManager.getInstance().showSteps(this, linearLayout);
      }
      ((TextView) findViewById(R.id.bar_title_textview)).setText(title);
      ((ImageView) findViewById(R.id.close_btn)).setOnClickListener(this);
      this.hdImg = (ImageView) findViewById(R.id.hd_img);
      this.ringView = (RingsView) findViewById(R.id.ring_view);
      this.ringView.setVisibility(View.GONE);
      this.errorTextView = (TextView) findViewById(R.id.error_view);
      this.errorTextView.setOnClickListener(this);
      this.okTextView = (TextView) findViewById(R.id.ok_view);
      this.okTextView.setOnClickListener(this);
      this.okTextView.setText(getString(R.string.yes));
      this.errorTextView.setText(getString(R.string.no));
      this.skipView = (TextView) findViewById(R.id.skip_test_done);
      this.skipView.setOnClickListener(this);
      this.resultLayout = findViewById(R.id.result_layout);
      this.descTextView = findViewById(R.id.test_desc);
      // The record view is a TextView. recordButton, below, is the separate button_layout view
      // that shows "testing".
      this.recordView = findViewById(2131230925);
      this.recordView.setOnClickListener(this);
      this.progressBar = findViewById(R.id.record_progressBar);
      this.recordButton = findViewById(R.id.button_layout);
      this.oneButtonLayout = findViewById(2131230917);
   }
}
