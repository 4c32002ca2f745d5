/*
 * Runs the screen test full screen. On create it reads whether this run belongs to a one-key
 * detection sequence, then hands a Handler bound to this activity, plus the layout, to
 * LcdDetectController and starts it. onDestroy stops the controller, and openEndActivity opens
 * LcdEndActivity with the one-key flag passed on.
 */
package com.talletia.handservice.ui.detect.lcd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class LcdActivity extends Activity {
    private boolean onekeyDetect = false;
    boolean detectStarted = false;
    private LcdDetectController controller;
    private Handler handler = new LcdHandler(this);
    private LinearLayout layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 1024 is the full-screen window flag; it is set before super.onCreate so the status bar
        // is hidden during the test.
        getWindow().setFlags(1024, 1024);
        super.onCreate(savedInstanceState);
        // Feature 1 is no-title, and it has to be requested before setContentView or the framework
        // throws.
        requestWindowFeature(1);
        setContentView(2131361887);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("onekey_detect")) {
                this.onekeyDetect = intent.getBooleanExtra("onekey_detect", false);
            }
        }
        this.layout = (LinearLayout) findViewById(2131230914);
        this.controller = new LcdDetectController(this.handler, this.layout);
        this.controller.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the controller started in onCreate, so each start has a matching stop.
        this.controller.stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    void openEndActivity() {
        Intent intent = new Intent(this, LcdEndActivity.class);
        if (this.onekeyDetect) {
            // The extra is added only when true; the next screen treats an absent extra as false.
            intent.putExtra("onekey_detect", true);
        }
        startActivity(intent);
    }
}
