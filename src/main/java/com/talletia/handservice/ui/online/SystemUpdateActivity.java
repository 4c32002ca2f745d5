/*
 * Shows the system update screen and launches the device's system updater when the update button
 * is tapped. On model N9518 the button opens a fixed Settings component directly. On other models
 * it tries two launcher intent actions in turn and shows a toast if neither can be started.
 * isZdmInstalled runs once in onCreate and only decides whether the warning text stays visible.
 */
package com.talletia.handservice.ui.online;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.handservice.R;
import com.talletia.handservice.ui.main.BaseActivity2;

/*
 * 描述：手机系统升级
 */
public class SystemUpdateActivity extends BaseActivity2 implements OnClickListener {
    /**
     * Header back area; a click on it finishes the activity through onClick.
     */
    private LinearLayout mBackView;

    //获取标题
    private TextView mTitleView;

    private ImageView mLogoView;

    //系统升级
    private TextView mUpdateBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.system_update);

        mBackView = (LinearLayout) findViewById(R.id.metro_head_back);
        mBackView.setOnClickListener(this);
        mTitleView = (TextView) findViewById(R.id.metro_head_title);
        mTitleView.setText(getString(R.string.system_update_title));
        mLogoView = (ImageView) findViewById(R.id.system_zte_phone_model);

        mUpdateBtn = (TextView) findViewById(R.id.system_update_btn);
        mUpdateBtn.setText(R.string.system_update_btn);
        mUpdateBtn.setOnClickListener(this);

        // INVISIBLE hides the warning but keeps its layout space, so the rest of the screen does
        // not shift up.
        if (!isZdmInstalled()) {
            findViewById(R.id.system_update_warning_text).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.metro_head_back:
            finish();
            break;
        case R.id.system_update_btn:
            launchUpdater();
            break;
        default:
            break;
        }
    }

    private void launchUpdater() {
        // The model is compared without regard to case. isZdmInstalled makes the same check, so on
        // this model the warning text always stays visible.
        if (Build.MODEL.equalsIgnoreCase("N9518")) {
            Intent it = new Intent();
            it.setComponent(new ComponentName("com.android.settings", "com.android.settings.adapt.function.UpdatingSystem"));
            startActivity(it);
        } else {
            try {
                Intent intent = new Intent();
                intent.setAction("zdm.intent.action.zdm.LAUNCHER");
                // NO_ANIMATION suppresses the window transition when the updater opens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }catch (ActivityNotFoundException ex) {
                // fall back to the alternative launcher action
                try {
                    // Reached only when no activity handles the first action; the second action is
                    // tried with the same flag.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.zdm.LAUNCHER");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }catch (ActivityNotFoundException ex2) {
                    // The toast appears only when both launcher actions fail to resolve.
                    Toast.makeText(SystemUpdateActivity.this, R.string.activity_not_starup_err, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns true for model N9518 without asking the package manager. Otherwise getPackageInfo
     * throws NameNotFoundException when the package is absent; the catch turns that, or any other
     * exception, into false.
     */
    public boolean isZdmInstalled() {
        if (Build.MODEL.equalsIgnoreCase("N9518")) {
            return true;
        }
        boolean zdmInstalled = false;
        PackageManager pManager = getPackageManager();
        try {
            PackageInfo packageInfo = pManager.getPackageInfo("com.talletia.zdm", 0);
            // The null check is a second guard; an absent package normally ends in the catch
            // instead.
            if (packageInfo != null) {
                zdmInstalled = true;
            }
        } catch (Exception e) {
        }
        return zdmInstalled;
    }
}
