/*
 * Shows a system update screen whose update button is made invisible unless a specific update
 * package is installed. Tapping the button launches that updater through a custom intent action
 * and, if no activity handles the action, opens the device information settings instead. The back
 * layout closes the screen.
 */
package com.talletia.handservice.develop.ui.online;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;

/**
 * 系统升级界面
 * 
 */
public class SystemUpdateActivity extends SuperActivity implements
        View.OnClickListener {

    private LinearLayout backImgBtnLayout;
    private TextView title;
    LinearLayout systemUpdateButtonLayout;
    private ImageView faqTitleIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.systemupdatelayout);

        backImgBtnLayout = (LinearLayout) findViewById(R.id.back_image_layout);
        backImgBtnLayout.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title_text);
        title.setText(getString(R.string.faq_common_title));

        faqTitleIcon = (ImageView) findViewById(R.id.content_ask_icon);
        faqTitleIcon.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.icon_list_question));

        systemUpdateButtonLayout = (LinearLayout) findViewById(R.id.system_update_button_layout);
        systemUpdateButtonLayout.setOnClickListener(this);
        if (isUpdateApkInstalled() == false) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            systemUpdateButtonLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_image_layout:
            finish();
            break;
        case R.id.system_update_button_layout:
            launchPhoneVersionUpdate();
            break;
        default:
            break;
        }
    }

    /**
     * startActivity throws ActivityNotFoundException when no activity matches the custom action,
     * and that exception selects the settings fallback.
     */
    private void launchPhoneVersionUpdate() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.zdm.LAUNCHER");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Intent intent = new Intent();
            intent.setAction("android.settings.DEVICE_INFO_SETTINGS");
            startActivity(intent);
        }
    }

	/**
	 * Reports whether the named package is installed. getPackageInfo throws when the package is
	 * absent, and any exception is treated as not installed.
	 */
	public boolean isUpdateApkInstalled() {
		PackageInfo packageInfo;
		try {
			String packName = "com.talletia.zdm";
			packageInfo = getPackageManager().getPackageInfo(packName, 0);
		} catch (Exception e) {
			packageInfo = null;
		}
		return packageInfo != null;
	}
}
