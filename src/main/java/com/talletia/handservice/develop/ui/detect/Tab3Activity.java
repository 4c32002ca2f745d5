/*
 * Hosts a tab with two buttons. The first always opens VASMainActivity. The second leads to
 * detection or, where detection is not supported, to identification, and it is shown only when the
 * first UIUtils check in onCreate passes.
 */
package com.talletia.handservice.develop.ui.detect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.identify.IdentifyInfoActivity;
import com.talletia.handservice.develop.ui.main.UIUtils;
import com.talletia.handservice.develop.ui.vas.VASMainActivity;

public class Tab3Activity extends Activity implements View.OnClickListener {
    private Button vas_main_button;
    private Button hd_main_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tab3_activity);

        vas_main_button = (Button) findViewById(R.id.vas_main_button);
        hd_main_button = (Button) findViewById(R.id.hd_main_button);

        vas_main_button.setOnClickListener(this);
        hd_main_button.setOnClickListener(this);

        // Where that check passes, the second button is relabelled as identify when detection is
        // unsupported, so the label names the screen onClick will open; otherwise the button is
        // removed from the layout.
        if (UIUtils.isZTE()) {
            if (!UIUtils.isSupportDetect()) {
                hd_main_button.setText(getString(R.string.identify));
            }
        } else {
            hd_main_button.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.vas_main_button:
                intent = new Intent(Tab3Activity.this, VASMainActivity.class);
                startActivity(intent);
                break;
            case R.id.hd_main_button:
                // Uses the same isSupportDetect check as onCreate, so the screen opened matches
                // the button label.
                if (UIUtils.isSupportDetect()) {
                    intent = new Intent(Tab3Activity.this, DetectMainActivity.class);
                } else {
                    intent = new Intent(Tab3Activity.this, IdentifyInfoActivity.class);
                }
                startActivity(intent);
                break;
        }
    }
}
