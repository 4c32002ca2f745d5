/*
 * Runs the speaker-and-microphone check. onCreate wires the layout and registers a receiver for
 * phone-state and outgoing-call broadcasts. startRecord builds a fresh SpeakerMicTester on the
 * shared handler and switches the screen into its testing state. The yes and no views report the
 * user's verdict through setDetectResult. In one-key mode, flagged by the "onekey_detect" extra,
 * the verdict goes into the DetectManager result lists and the next step is started; otherwise a
 * ResultActivity is opened with module 2. Closing, back and the no view all pass through exit,
 * which releases the tester before finishing.
 */
package com.talletia.handservice.ui.detect.audio;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.talletia.handservice.config.AppConfig;
import com.talletia.handservice.permission.PermissionHelper;
import com.talletia.handservice.ui.detect.DetectManager;
import com.talletia.handservice.ui.main.BaseActivity2;
import com.talletia.handservice.ui.utils.RingsView;

public class AudioActivity extends BaseActivity2 implements View.OnClickListener {
   /**
    * Handed to every SpeakerMicTester built in startRecord and also used to post
    * waitCircleViewRunnable, so the tester and the delayed screen step share this one handler.
    */
   Handler handler = new AudioHandler(this);
   private Runnable waitCircleViewRunnable = new WaitCircleRunnable(this);
   SpeakerMicTester speakerAndMicTester;
   TextView descView;
   TextView errorTextView;
   private ImageView hd_img;
   View ll_one_btn;
   TextView okTextView;
   /**
    * Reset to 0 at the start of each run in startRecord.
    */
   protected int percent;
   RoundProgressBar progressBar;
   private Button recordView;
   LinearLayout resultLayout;
   RingsView ringView;
   private LinearLayout stepLayout;
   /**
    * Read from the "onekey_detect" extra in onCreate. It decides whether the step strip is shown
    * and where setDetectResult sends the verdict.
    */
   public boolean isOneKeyDetect = false;
   private BroadcastReceiver myReceiver = new AudioCallReceiver(this);

   @Override
   public void onClick(View view) {
      // Close only stops and finishes with no verdict. The no view records a failure and the ok
      // view records a success. The record button does not start recording itself; it first asks
      // for AUDIO_PERMISSIONS.
      switch (view.getId()) {
         case R.id.close_btn:
            stopAudio();
            break;
         case R.id.error_view:
            stopAudio();
            setDetectResult(false);
            exit();
            break;
         case R.id.ok_view:
            stopAudio();
            setDetectResult(true);
            break;
         case R.id.button_layout:
            // Uses request code 2, the same code that onRequestPermissionsResult forwards to
            // PermissionHelper, so the answer is matched back to this request.
            PermissionHelper.requestPermissions(this, 2, AppConfig.AUDIO_PERMISSIONS, new AudioClickCallback(this));
            break;
      }
   }

   /**
    * In one-key mode, a success builds the success word into one_key_udio_result. The pair {title
    * string, that sentence} is then added to DetectManager's success list and startNext(this, 260)
    * moves on. A failure goes to the fail list instead. Outside one-key mode, ResultActivity gets
    * DETECT_RESULT and MODULE_NAME 2, and ResultActivity's case 2 then shows audio_result.
    */
   void setDetectResult(boolean detectSuccess) {
      if (!isOneKeyDetect) {
         toResult(detectSuccess);
         Intent intent = new Intent(this, ResultActivity.class);
         intent.putExtra("DETECT_RESULT", detectSuccess);
         intent.putExtra("MODULE_NAME", 2);
         startActivity(intent);
      } else {
         int descId;
         if (detectSuccess) {
            descId = R.string.success;
         } else {
            descId = R.string.failed;
         }
         // The second element of the pair is the formatted sentence; the first element is the
         // test's title string.
         String desc = getString(R.string.one_key_udio_result, new Object[]{getResources().getString(descId)});
         String[] detectResult = {getString(2131558814), desc};
         if (detectSuccess) {
            DetectManager.getInstance().addSuccessResult(detectResult);
         } else {
            DetectManager.getInstance().addFailResult(detectResult);
         }
         DetectManager.getInstance().startNext(this, 260);
      }
   }

   void toResult(boolean result) {
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Hands the grant results to PermissionHelper under request code 2 before the default
      // handling runs.
      PermissionHelper.onPermissionsResult(this, 2, permissions, grantResults);
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
   }

   final void startRecord() {
      // A re-run is recognised only by the button text equalling re_test. In that case the old
      // tester's recording and playback are stopped before the field is replaced, and any
      // exception from those calls is ignored.
      if (this.recordView.getText().equals(getString(R.string.re_test))) {
         try {
            if (this.speakerAndMicTester != null) {
               this.speakerAndMicTester.stopRecord();
               this.speakerAndMicTester.stopPlay();
            }
         } catch (Exception e) {
         }
      }
      // A new tester is built on every run rather than reused.
      this.speakerAndMicTester = new SpeakerMicTester(getApplicationContext(), this.handler);
      this.speakerAndMicTester.startRecord();
      this.hd_img.setImageResource(R.drawable.hd_audio_1);
      this.progressBar.setVisibility(View.GONE);
      this.percent = 0;
      this.ringView.setVisibility(View.VISIBLE);
      this.descView.setText(getString(R.string.audio_record_hint));
      // The button is disabled and relabelled "testing" so it cannot start a second run meanwhile.
      // The ok and error views are hidden during the test.
      this.recordView.setEnabled(false);
      this.recordView.setTextColor(getResources().getColor(R.color.recod_begin));
      this.recordView.setText(getString(R.string.testing));
      this.okTextView.setVisibility(View.GONE);
      this.errorTextView.setVisibility(View.GONE);
      // waitCircleViewRunnable runs on the handler 200 ms after recording starts.
      this.handler.postDelayed(this.waitCircleViewRunnable, 200);
   }

   /**
    * Listens for PHONE_STATE and NEW_OUTGOING_CALL. It is registered once in onCreate and removed
    * in onDestroy.
    */
   private void registerCallReceiver() {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("android.intent.action.PHONE_STATE");
      intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
      registerReceiver(this.myReceiver, intentFilter);
   }

   private void unregisterCallReceiver() {
      // unregisterReceiver throws if the receiver is not registered, so that case is swallowed
      // here.
      try {
         unregisterReceiver(this.myReceiver);
      } catch (Exception e) {
      }
   }

   public void exit() {
      if (this.speakerAndMicTester != null) {
         this.speakerAndMicTester.release();
      }
      finish();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Feature 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView.
      requestWindowFeature(1);
      setContentView(R.layout.activity_audio);
      Intent intent = getIntent();
      // Reads as: the intent exists and carries the extra. Without the extra, isOneKeyDetect stays
      // false.
      if (!(intent == null || !intent.hasExtra("onekey_detect"))) {
         this.isOneKeyDetect = getIntent().getBooleanExtra("onekey_detect", false);
      }
      this.stepLayout = findViewById(R.id.step_layout);
      String title = getString(R.string.audio_test_name);
      if (!this.isOneKeyDetect) {
         // Visibility 4 (INVISIBLE) keeps the strip's space. In one-key mode the strip is cleared
         // before showSteps refills it.
         this.stepLayout.setVisibility(4);
      } else {
         this.stepLayout.setVisibility(0);
         this.stepLayout.removeAllViews();
         DetectManager.getInstance().showSteps(this, this.stepLayout);
      }
      ((TextView) findViewById(R.id.bar_title_textview)).setText(title);
      ((ImageView) findViewById(R.id.close_btn)).setOnClickListener(this);
      this.hd_img = findViewById(R.id.hd_img);
      this.hd_img.setImageResource(R.drawable.hd_audio_1);
      this.ringView = findViewById(R.id.ring_view);
      // The ring view starts reset and hidden; startRecord shows it.
      this.ringView.reset();
      this.ringView.setVisibility(View.GONE);
      this.errorTextView = findViewById(R.id.error_view);
      this.errorTextView.setOnClickListener(this);
      this.okTextView = findViewById(R.id.ok_view);
      this.okTextView.setOnClickListener(this);
      this.okTextView.setText(getString(R.string.yes));
      this.errorTextView.setText(getString(R.string.no));
      this.resultLayout = findViewById(R.id.result_layout);
      this.descView = findViewById(R.id.test_desc);
      this.ll_one_btn = findViewById(R.id.ll_one_btn);
      this.recordView = findViewById(R.id.button_layout);
      // This starting label differs from re_test, so the first startRecord skips the
      // stop-old-tester branch.
      this.recordView.setText(R.string.test_record_audio);
      this.recordView.setTextColor(getResources().getColor(R.color.recod_finish));
      this.recordView.setOnClickListener(this);
      this.progressBar = findViewById(R.id.record_progressBar);
      registerCallReceiver();
   }

   protected void onDestroy() {
      unregisterCallReceiver();
      super.onDestroy();
   }

   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back stops and finishes through stopAudio, then falls through to the default key handling.
      if (keyCode == KeyEvent.KEYCODE_BACK) {  // keyCode=4
         stopAudio();
      }
      return super.onKeyDown(keyCode, event);
   }

   /**
    * Calls exit first, which releases the tester and finishes. It then asks the same tester to
    * stop playback and only logs an exception from that call.
    */
   protected void stopAudio() {
      exit();
      if (this.speakerAndMicTester != null) {
         try {
            this.speakerAndMicTester.stopPlay();
         } catch (Exception e) {
            Log.i("AudioActivity", "onDestroy");
         }
      }
   }
}
