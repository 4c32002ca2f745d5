/*
 * Hosts the statistics SDK screen with no title bar. It parses the "module" extra into Module but,
 * whatever the value, inflates the "zte_about" layout and lets AboutModule fill it.
 */
package com.talletia.handservice.develop.ui.feedback.statistics.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.talletia.handservice.develop.ui.feedback.statistics.sdk.util.ResourceUtil;

public class ViewActivity extends Activity {
    
    public enum Module {
        ABOUT,
        SURVEY
    }

    private Module activeModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        // Enum.valueOf throws if the extra is missing or does not exactly match ABOUT or SURVEY.
        activeModule = Module.valueOf(intent.getStringExtra("module"));
        setContentView(ResourceUtil.getLayoutId(this, "zte_about"));
        AboutModule.getInstance().doShow(this);

    }

}
