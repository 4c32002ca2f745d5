/*
 * Shows the app's logo, QR image, label and installed version name, and routes three clicks: one
 * opens AppDetailActivity, one starts UpdateDialogActivity in its loading mode to check for
 * updates, and one closes the screen. A main-thread Handler also turns update-check messages into
 * UpdateDialog popups. Each time, it stores the newest popup in the shared dialog field, so
 * closeLoadingDialog can dismiss the one showing before the next replaces it.
 */
package com.talletia.handservice.develop.ui.about;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.SuperActivity;
import com.talletia.handservice.develop.ui.main.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AboutActivity extends SuperActivity implements View.OnClickListener {

	private TextView appName, version;
	private LinearLayout back;
	private Button appDetail,update;
	private ImageView logo,qrCode;
	/**
	 * Holds whichever popup was shown last; handleMessage both reads and reassigns it.
	 */
	private Dialog dialog;
	private boolean isStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the platform rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_activity);
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		((TextView)findViewById(R.id.title_text)).setText(getString(R.string.instruction_setting_title));

		appName = (TextView) findViewById(R.id.app_text);
		version = (TextView) findViewById(R.id.version_text);
		appDetail = (Button) findViewById(R.id.app_detail_btn);
		appDetail.setOnClickListener(this);

		back = (LinearLayout) findViewById(R.id.back_image_layout);
		back.setOnClickListener(this);
		
		logo = (ImageView) findViewById(R.id.logo);
		qrCode = (ImageView) findViewById(R.id.qrcode_img);
		
		update = (Button) findViewById(R.id.check_update);
		update.setOnClickListener(this);
		

		PackageManager pm = getPackageManager();
		
		// Only getPackageInfo throws NameNotFoundException. The logo, QR image and app name are
		// set before it, so on that failure just the version text stays as laid out.
		try {
			logo.setBackgroundDrawable(UIUtils.readDrawable(this, R.drawable.logo));
			qrCode.setBackgroundDrawable(UIUtils.readDrawable(this, R.drawable.handservice_barcode));
			appName.setText(pm.getApplicationLabel(getApplicationInfo()));
			version.setText(String.format(getString(R.string.version),
					pm.getPackageInfo(getPackageName(), 0).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.app_detail_btn:
			Intent appDetailIntent = new Intent(this, AppDetailActivity.class);
			startActivity(appDetailIntent);
			break;
		case R.id.check_update:
			Intent updateDialogIntent = new Intent(this, UpdateDialogActivity.class);
			// SHOW_LOADING_DIALOG makes UpdateDialogActivity show its loading panel and start the
			// update check itself, so nothing here waits for the result.
			updateDialogIntent.putExtra(UpdateDialogActivity.SHOW_DIALOG_KEY, UpdateDialogActivity.SHOW_LOADING_DIALOG);
			startActivity(updateDialogIntent);
			break;
		case R.id.back_image_layout:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing unless the stored dialog is showing. It first dismisses that dialog, then picks
	 * the follow-up popup from msg.what, so each message replaces at most one popup.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			isStart = false;
			if (dialog.isShowing()) {
				Log.d("handservice", "closeLoadingDialog");
				closeLoadingDialog();
				switch (msg.what) {
				case 0x60C60:
					if(msg.obj == null){
						dialog = UpdateDialog.checkedOverDialog(AboutActivity.this, getString(R.string.error_prompt), getString(R.string.service_error));
						break;
					}
						
					
					// The 0x60C60 branch expects a JSONArray whose first object holds a boolean
					// under hasUpdate; an empty or missing array shows the service error.
					JSONArray result = (JSONArray)msg.obj;
					if(null == result || result.length() == 0){
						dialog = UpdateDialog.checkedOverDialog(AboutActivity.this, getString(R.string.error_prompt), getString(R.string.service_error));
						return;
					}

					boolean isUpdate = false;
					JSONObject json = new JSONObject();
					try {
						json = result.getJSONObject(0);
						if(json == null){
							dialog = UpdateDialog.checkedOverDialog(AboutActivity.this, getString(R.string.error_prompt), getString(R.string.service_error));
							return;
						}
						// If this key is absent or not a boolean, the exception is logged and
						// isUpdate stays false, so the user sees the up-to-date message instead of
						// an error.
						isUpdate = json.getBoolean("hasUpdate");
					} catch (JSONException e) {
							e.printStackTrace();
					}
					
					if (isUpdate) {
						//show update information
						dialog = UpdateDialog.foundNewVersionDialog(AboutActivity.this,json);
						break;
					}else{
						dialog = UpdateDialog.checkedOverDialog(AboutActivity.this, getString(R.string.check_for_update), getString(R.string.new_version));
						break;
					}
				case 0x60C61:
					dialog = UpdateDialog.checkedOverDialog(AboutActivity.this, getString(R.string.error_prompt), getString(R.string.service_error));
					break;
				case 0x60C62:
					dialog = UpdateDialog.checkedOverDialog(AboutActivity.this, getString(R.string.error_prompt), getString(R.string.net_error));
					break;
				default:
					break;
				}
				
				super.handleMessage(msg);
			}

		}
	};
	
	private void closeLoadingDialog(){
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
