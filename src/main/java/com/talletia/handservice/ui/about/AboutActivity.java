/*
 * Shows the About screen: onCreate removes the window title, inflates the layout and calls
 * initView, which fills in the app label and a formatted version line from the PackageManager and
 * registers this activity as click listener on two rows. A click on the policy row starts
 * PrivacyActivity, and a click on the online row passes AppConfig.onlineServiceUrl to
 * AfterSaleHelper.openService.
 */
package com.talletia.handservice.ui.about;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.config.AppConfig;
import com.talletia.handservice.ui.aftersale.helper.AfterSaleHelper;
import com.talletia.handservice.ui.main.BaseActivity;

@SuppressLint("HandlerLeak")
public class AboutActivity extends BaseActivity implements OnClickListener{
	private TextView appNameView;
	private TextView versionView;

	private void initView() {
		setTitleText(R.string.actqs_about);
		setBackKeyCallBack();
		appNameView = (TextView) findViewById(R.id.app_name);
		versionView = (TextView) findViewById(R.id.version);
		findViewById(R.id.ab_policy).setOnClickListener(this);
		findViewById(R.id.ab_online).setOnClickListener(this);
		PackageManager packageManager = getPackageManager();
		try {
			// Looks up this app's own package with no flags; if NameNotFoundException is thrown,
			// the stack trace is printed and both text views keep their layout text.
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			String versionName = packageInfo.versionName;
			ApplicationInfo applicationInfo = getApplicationInfo();
			CharSequence appName = packageManager.getApplicationLabel(applicationInfo);
			appNameView.setText(appName);
			// version_text is a format string whose first placeholder receives versionName.
			versionView.setText(String.format(getString(R.string.version_text), versionName));

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reloadData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_policy:
			Intent intent_about_policy = new Intent(AboutActivity.this, PrivacyActivity.class);
			startActivity(intent_about_policy);
			break;
		case R.id.ab_online:
			AfterSaleHelper convert_online = new AfterSaleHelper(getApplicationContext());
			convert_online.openService(AppConfig.onlineServiceUrl);
			break;
		case R.id.ab_back_bt:
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_about);

		// initView runs after the layout is inflated because its findViewById calls need the views
		// to exist.
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
