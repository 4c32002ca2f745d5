/*
 * Checks physical keys by listening for presses. onKeyDown marks a key's label as pressed and sets
 * its flag, onKeyUp restores the label, and after every press launchResultIfComplete checks
 * whether all four flags are set. hideUnusedViews presets the back and menu flags during onCreate,
 * so only volume up and volume down have to be pressed. Once both have been pressed, the result
 * screen opens with a pass and the one-key flag, and this screen finishes.
 */
package com.talletia.handservice.ui.detect.physicalkey;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.handservice.ui.detect.DetectManager;
import com.talletia.handservice.ui.main.BaseActivity2;

public class DetectPhysicalKeyActivity extends BaseActivity2 {
    private TextView titleView;
    private TextView actionButton;
    private TextView volumeUpView, volumeDownView, backKeyView, menuKeyView;
    private TextView keyTextF, keyTextG, keyTextH, keyTextI;
    private LinearLayout keyRow1, keyRow2, keyRow3, keyRow4;
    private RelativeLayout hiddenPanel;
    private View hiddenView;
    /**
     * Read from the launching intent, and false unless the one-key extra is present and true.
     */
    public boolean onekeyDetect = false;
    /**
     * These four flags only ever change from false to true; nothing here resets them.
     */
    boolean backPressed = false;
    boolean menuPressed = false;
    boolean volumeUpPressed = false;
    boolean volumeDownPressed = false;

    private void initsetpImg() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("onekey_detect")) {
            this.onekeyDetect = getIntent().getBooleanExtra("onekey_detect", false);
        }
        LinearLayout container = (LinearLayout) findViewById(2131231066);
        // Visibility 0 shows the step indicator and rebuilds it from empty; 4 hides it but keeps
        // its space.
        if (this.onekeyDetect) {
            container.setVisibility(0);
            container.removeAllViews();
            DetectManager.getInstance().addStepIndicator(this, container);
            return;
        }
        container.setVisibility(4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(2131361858);
        this.titleView = (TextView) findViewById(2131231204);
        this.volumeUpView = (TextView) findViewById(2131231260);
        this.volumeDownView = (TextView) findViewById(2131231258);
        this.backKeyView = (TextView) findViewById(2131230780);
        this.menuKeyView = (TextView) findViewById(2131231012);
        this.keyTextF = (TextView) findViewById(2131231259);
        this.keyTextG = (TextView) findViewById(2131231257);
        this.keyTextH = (TextView) findViewById(2131230776);
        this.keyTextI = (TextView) findViewById(2131231011);
        this.keyRow1 = (LinearLayout) findViewById(2131230963);
        this.keyRow2 = (LinearLayout) findViewById(2131230964);
        this.keyRow3 = (LinearLayout) findViewById(2131230965);
        this.keyRow4 = (LinearLayout) findViewById(2131230966);
        this.actionButton = (TextView) findViewById(2131231035);
        this.hiddenPanel = (RelativeLayout) findViewById(2131230809);
        this.hiddenView = findViewById(2131231100);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("onekey_detect")) {
            this.onekeyDetect = getIntent().getBooleanExtra("onekey_detect", false);
        }
        // The action button text depends on whether this is a one-key run.
        if (this.onekeyDetect) {
            this.actionButton.setText(getString(2131559186));
        } else {
            this.actionButton.setText(getString(2131558882));
        }
        String title = getString(2131558887);
        ((TextView) findViewById(2131231204)).setText(title);
        ((ImageView) findViewById(2131230777)).setOnClickListener(new PhysicalBackClickListener(this));
        this.titleView.setOnClickListener(new TitleClickListener(this));
        this.actionButton.setOnClickListener(new NextClickListener(this));
        initsetpImg();
        // Must run in onCreate, before any key event arrives; without it the test would also wait
        // for back and menu presses.
        hideUnusedViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key codes are platform constants: 4 back, 24 volume up, 25 volume down, 82 menu.
        // Each one sets its label to the pressed text and colour, sets its flag and checks for
        // completion; other keys change nothing.
        switch (keyCode) {
            case 4:
                this.backKeyView.setText(getResources().getString(2131558884));
                this.backKeyView.setTextColor(getResources().getColor(2131034281));
                this.backPressed = true;
                launchResultIfComplete();
                break;
            case 24:
                this.volumeUpView.setText(getResources().getString(2131558884));
                this.volumeUpView.setTextColor(getResources().getColor(2131034281));
                this.volumeUpPressed = true;
                launchResultIfComplete();
                break;
            case 25:
                this.volumeDownView.setText(getResources().getString(2131558884));
                this.volumeDownView.setTextColor(getResources().getColor(2131034281));
                this.volumeDownPressed = true;
                launchResultIfComplete();
                break;
            case 82:
                this.menuKeyView.setText(getResources().getString(2131558884));
                this.menuKeyView.setTextColor(getResources().getColor(2131034281));
                this.menuPressed = true;
                launchResultIfComplete();
                break;
        }
        // Returning true for every key consumes it instead of passing it on to the default key
        // handling.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case 4:
                this.backKeyView.setText(getResources().getString(2131558885));
                this.backKeyView.setTextColor(getResources().getColor(2131034282));
                break;
            case 24:
                this.volumeUpView.setText(getResources().getString(2131558885));
                this.volumeUpView.setTextColor(getResources().getColor(2131034282));
                break;
            case 25:
                this.volumeDownView.setText(getResources().getString(2131558885));
                this.volumeDownView.setTextColor(getResources().getColor(2131034282));
                break;
            case 82:
                this.menuKeyView.setText(getResources().getString(2131558885));
                this.menuKeyView.setTextColor(getResources().getColor(2131034282));
                break;
        }
        // Releasing a key restores the label's idle text and colour but leaves its pressed flag
        // set.
        return true;
    }

    private void hideUnusedViews() {
        // Presetting these two flags makes completion depend only on the volume keys; visibility 8
        // removes the panel and the view from the layout.
        this.menuPressed = true;
        this.hiddenPanel.setVisibility(8);
        this.backPressed = true;
        this.hiddenView.setVisibility(8);
    }

    public boolean launchResultIfComplete() {
        // For example, after volume up alone volumeDownPressed is false, so this returns false; a
        // later volume down press makes all four flags true and opens the result screen.
        if (!this.volumeDownPressed || !this.volumeUpPressed || !this.backPressed || !this.menuPressed) {
            return false;
        }
        Intent resultIntent = new Intent(this, DetectPhysicalKeyResultActivity.class);
        // From this screen the result is only ever sent as true.
        resultIntent.putExtra("all_key_result", true);
        resultIntent.putExtra("onekey_detect", this.onekeyDetect);
        startActivity(resultIntent);
        // Finishing keeps the key test off the back stack.
        finish();
        return true;
    }
}
