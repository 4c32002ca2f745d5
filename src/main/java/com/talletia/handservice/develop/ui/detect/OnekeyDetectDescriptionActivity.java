/*
 * Shows the introduction screen for the one-key detection run. The screen holds an HTML
 * description with inline drawables, seven dot views and a start button. When stored history
 * exists, it also holds a link to the last report. Start hands control to the shared
 * DetectController through setDetectIndex, which the test screens also call to move the run on.
 */
package com.talletia.handservice.develop.ui.detect;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;
import com.talletia.handservice.develop.ui.online.db.ProviderCommon;

public class OnekeyDetectDescriptionActivity extends SuperActivity implements View.OnClickListener {
    private TextView informationContent;
    private TextView start;
    /**
     * Singleton shared with the test screens; init gives it the application context rather than
     * this activity.
     */
    private DetectController detectController;
    private LinearLayout dotsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置为无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onekey_detect_description_activity);
        init();
    }

    private void init() {
        detectController = DetectController.getInstance();
        detectController.setContext(getApplicationContext());
        informationContent = (TextView) findViewById(R.id.information_content);

        dotsLayout = (LinearLayout)findViewById(R.id.dots_layout);
        addDots();

        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(getString(R.string.onekey_detect));

        ((RelativeLayout) findViewById(R.id.back_layout)).setOnClickListener(this);

        start = (TextView) findViewById(R.id.start);
        start.setOnClickListener(this);

        this.setInformationContent();

        lastDetectViewHandle();

    }

    /**
     * Each dot is inflated with a null parent and then attached by addView, so its layout params
     * come from dotsLayout's defaults.
     */
    private void addDots(){
        for (int i=0;i<7;i++){
            View dot = LayoutInflater.from(this).inflate(R.layout.dot_img,null);
            dotsLayout.addView(dot);
        }
    }

    /**
     * With a stored history count of zero, the report icon is hidden and gets no listener;
     * otherwise it is shown and wired to onClick.
     */
    private void lastDetectViewHandle() {
        int detectResultNum = ProviderCommon.getDetectHistoryInfoCount(this);
        if (detectResultNum == 0) {
            ((ImageView) findViewById(R.id.last_detect_report)).setVisibility(View.GONE);
        } else {
            ((ImageView) findViewById(R.id.last_detect_report)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.last_detect_report)).setOnClickListener(this);
        }
    }

    private void setInformationContent() {
        // Each img tag's src in the description is passed to imageGetter and looked up as a
        // drawable name. imageGetter is a field initializer, so it is already set before onCreate
        // runs.
        final Spanned spanned = Html.fromHtml(getString(R.string.onekey_detect_decription), imageGetter, null);
        informationContent.setText(spanned);
    }

    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = getResources().getDrawable(getDrawableId(OnekeyDetectDescriptionActivity.this, source));
            // Html spans draw a drawable inside its bounds, so the bounds are set to the
            // drawable's intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.start:
                // The controller's collected data is cleared before setDetectIndex(this, 256); the
                // test screens later add their entries to this same singleton.
                detectController.clearDetectData();
                detectController.setDetectIndex(this, 256);
                break;
            case R.id.last_detect_report:
                Intent intent = new Intent(OnekeyDetectDescriptionActivity.this, DetectResultActivity.class);
                intent.putExtra("is_lastdetect", true);
                startActivity(intent);
                // The extra asks DetectResultActivity for the stored last run, and finishing
                // removes this screen from the back stack.
                finish();
                break;
        }
    }

    public int getDrawableId(Context context, String resourceName) {
        // Looks the name up among this package's drawables; getIdentifier returns 0 when none
        // matches.
        return context.getResources().getIdentifier(resourceName, "drawable",
                context.getPackageName());
    }
}
