/*
 * Hosts the update popups as panels inside one activity layout, picking which to show from the
 * dialog_key extra. In loading mode it shows the loading panel and starts an UpdateTask that is
 * handed this activity's handler. handleMessage then hides the loading panel and replaces it with
 * either the checked-over panel or the found-version panel. Every panel button and the
 * close_loading_dialog broadcast end by finishing the activity, and the receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package com.talletia.handservice.develop.ui.about;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.UpdateTask;
import com.talletia.handservice.develop.ui.user.UserLoginActivity;
import com.talletia.handservice.develop.util.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UpdateDialogActivity extends Activity{

	public static final int SHOW_UPDATE_DIALOG = 0x101;
	public static final int SHOW_LOADING_DIALOG = 0x100;
	public static final int SHOW_CANNOT_USE_DIALOG = 0x102;
	public static final int SHOW_SUBMIT_DIALOG = 0x103;
	public static final int SHOW_LOGIN_DIALOG = 0x104;
	public static final int ERROR_DIALOG = -1;
	/**
	 * Extra holding one of the SHOW_ codes; when it is absent, getIntExtra yields ERROR_DIALOG,
	 * which selects the JSON path in init.
	 */
	public static final String SHOW_DIALOG_KEY = "dialog_key";
	public static final String CLOSE_LOADING_DIALOG = "close_loading_dialog";
	public static final String JSON = "json";
	private boolean isStart = false;
	private RelativeLayout loadingDialog,checkedoverDialog, foundVersionDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//set no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.updatedialog_activity);
		init();
		
		IntentFilter filter = new IntentFilter(CLOSE_LOADING_DIALOG);
		// Registered for the activity's whole life so another component can close the loading
		// panel; onDestroy must unregister it or the receiver leaks.
		registerReceiver(closeLoadingDialog, filter);
	}
	
	private void init(){
		loadingDialog = (RelativeLayout) findViewById(R.id.update_loading_dialog);
		checkedoverDialog = (RelativeLayout) findViewById(R.id.update_checkedover_dialog);
		foundVersionDialog = (RelativeLayout) findViewById(R.id.update_found_version_dialog);
		
		Intent intent = getIntent();
		
		int dialogKey = intent.getIntExtra(SHOW_DIALOG_KEY, ERROR_DIALOG);
		// No dialog key means the intent came with a JSON string, as UpdateDialogReceiver sends; a
		// null, empty or unparsable string leaves every panel hidden.
		if(dialogKey == ERROR_DIALOG){
			String jsonStr = intent.getStringExtra(JSON);
			if(null != jsonStr && jsonStr.length() != 0){
				try {
					JSONObject json = new JSONObject(jsonStr);
					showFoundNewVersionDialog(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}else{
			if(dialogKey == SHOW_LOADING_DIALOG){
				showLoadingDialog(getString(R.string.loading_now));
				// isStart keeps a second UpdateTask from starting while one is pending;
				// handleMessage clears it when a message arrives.
				if (!isStart) {
					isStart = true;
					new UpdateTask(UpdateDialogActivity.this, handler).start();
				}
			}else if(dialogKey == SHOW_CANNOT_USE_DIALOG){
				showCheckedOverDialog(getString(R.string.attention), getString(R.string.attention_content));
			}else if(dialogKey == SHOW_SUBMIT_DIALOG){
				// The submit mode reuses the loading panel with different text and starts no task,
				// so the close_loading_dialog broadcast is what closes it.
				showLoadingDialog(getString(R.string.opt_submiting));
			}else if(dialogKey == SHOW_LOGIN_DIALOG){
				showLoginDialog(getString(R.string.attention), getString(R.string.attention_content_login));
			}
		}
		
	}
	
	/**
	 * True while any of the three panels is visible; handleMessage uses it to ignore results that
	 * arrive after every panel has been dismissed.
	 */
	public boolean isDialogShowing(){
		return loadingDialog.getVisibility() == View.VISIBLE || checkedoverDialog.getVisibility() == View.VISIBLE
				|| foundVersionDialog.getVisibility() == View.VISIBLE;
	}
	
	public void showLoadingDialog(String loadingText){
		loadingDialog.setVisibility(View.VISIBLE);
		TextView titleTextView = (TextView) loadingDialog.findViewById(R.id.loading_text);
		titleTextView.setText(loadingText);
	}
	
	public void closeLoadingDialog(){
		loadingDialog.setVisibility(View.GONE);
	}
	
	/**
	 * Shares the checked-over panel with showCheckedOverDialog, but its OK button opens
	 * UserLoginActivity before finishing.
	 */
	public void showLoginDialog(String title, String message){
		checkedoverDialog.setVisibility(View.VISIBLE);
		TextView titleTextView = (TextView) checkedoverDialog.findViewById(R.id.title);
		titleTextView.setText(title);
		TextView messageTextView = (TextView) checkedoverDialog.findViewById(R.id.message);
		messageTextView.setText(message);
		
		TextView ensure = (TextView) checkedoverDialog.findViewById(R.id.ok_btn);
		ensure.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UpdateDialogActivity.this, UserLoginActivity.class));
				finish();
			}
		});
	}

	public void showCheckedOverDialog(String title, String message){
		checkedoverDialog.setVisibility(View.VISIBLE);
		TextView titleTextView = (TextView) checkedoverDialog.findViewById(R.id.title);
		titleTextView.setText(title);
		TextView messageTextView = (TextView) checkedoverDialog.findViewById(R.id.message);
		messageTextView.setText(message);
		
		TextView ensure = (TextView) checkedoverDialog.findViewById(R.id.ok_btn);
		ensure.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				checkedoverDialog.setVisibility(View.GONE);
				finish();
			}
		});
	}
	
	public void showFoundNewVersionDialog(final JSONObject json){
		
		foundVersionDialog.setVisibility(View.VISIBLE);
		//get message and install
		TextView updateInfo = (TextView) foundVersionDialog.findViewById(R.id.update_info);
		try {
			// Expects the data entry of the server reply, with version, releaseNotes and
			// downloadURL keys; a missing key here leaves the layout's text.
			updateInfo.setText(json.getString("version") + "\n" + json.getString("releaseNotes"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		TextView update = (TextView) foundVersionDialog.findViewById(R.id.update);
		update.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//update now method
				try {
					String downloadUrl = json.getString("downloadURL");
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(downloadUrl));  
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}  
				foundVersionDialog.setVisibility(View.GONE);
				finish();
			}
		});
		
		TextView notNow = (TextView) foundVersionDialog.findViewById(R.id.not_now);
		notNow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setUserNotUpdateTimes();
				foundVersionDialog.setVisibility(View.GONE);
				finish();
			}
		});
		
	}
	
	/**
	 * Steps the stored not-update value through 1, 3, 7 and 30: a stored 1 becomes 3, a 3 becomes
	 * 7, and any other value, including 7 or 30, becomes 30.
	 */
	public void setUserNotUpdateTimes(){
		Preferences preferences = new Preferences(this);
		int userNotUpdateTimes = preferences.getNotUpdateTimes();
		int temp;
		if(userNotUpdateTimes == 1){
			temp = 3;
		}else if(userNotUpdateTimes == 3){
			temp = 7;
		}else{
			temp = 30;
		}
		
		preferences.setNotUpdateTimes(temp);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// isStart is cleared before the visibility check, so a new check can start even when
			// this result is ignored.
			isStart = false;
			if (isDialogShowing()) {
				closeLoadingDialog();
				switch (msg.what) {
				case 0x60C60:
					if(msg.obj == null){
						showCheckedOverDialog(getString(R.string.error_prompt), getString(R.string.service_error));
						break;
					}
					// The 0x60C60 branch expects a JSONObject with a result object whose
					// resultCode is compared as a string, and a data array whose first entry
					// carries versionCode.
					JSONObject result = (JSONObject)msg.obj;
					
					if(null == result){
						showCheckedOverDialog(getString(R.string.error_prompt), getString(R.string.service_error));
						return;
					}else{
						JSONObject json = new JSONObject();
						boolean isUpdate = false;
						try {
							json = result.getJSONObject("result");
							
							// Only resultCode 1 leads to a version comparison; any other code
							// leaves isUpdate false, so the up-to-date panel is shown.
							if(json.getString("resultCode").equals("1")){
								try {
								    PackageInfo packageInfo=getPackageManager().getPackageInfo(getPackageName(), 0);  
									int versioncode=packageInfo.versionCode;
									
									JSONObject appJson = result.getJSONArray("data").getJSONObject(0);
									int versionCode = appJson.getInt("versionCode");
									
									Log.e(JSON,"json:"+versioncode+":"+versionCode);
									// An update is offered only when the server's code is strictly
									// higher: installed 12 and server 13 sets isUpdate, while 13
									// and 13 does not.
									if(versionCode > versioncode){
										isUpdate = true;
									}
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								
								
								
							}
	
						} catch (JSONException e) {
								// Any missing key or wrong type above, including in the data
								// array, shows the service error instead of a version result.
								e.printStackTrace();
								showCheckedOverDialog(getString(R.string.error_prompt), getString(R.string.service_error));
								break;
						}
						
						if (isUpdate) {
							//show update information
							boolean flag = true;
							try {
								// Reads the data entry again because json still holds the result
								// object; if that read fails, no panel is shown after the loading
								// panel closes.
								json = result.getJSONArray("data").getJSONObject(0);
							} catch (JSONException e) {
								e.printStackTrace();
								flag = false;
							}
							if(flag){
								showFoundNewVersionDialog(json);
							}
						}else{
							showCheckedOverDialog(getString(R.string.check_for_update), getString(R.string.new_version));
						}
					}
					
					
					break;
				case 0x60C61:
					showCheckedOverDialog(getString(R.string.error_prompt), getString(R.string.service_error));
					break;
				case 0x60C62:
					showCheckedOverDialog(getString(R.string.error_prompt), getString(R.string.net_error));
					break;
				default:
					break;
				}
				
				super.handleMessage(msg);
			}

		}
	};
	
	private BroadcastReceiver closeLoadingDialog = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {	
			// Hides the loading panel and finishes, whichever mode the activity was started in.
			closeLoadingDialog();
			finish();
		};
	};

	@Override
	public void onDestroy() {
		unregisterReceiver(closeLoadingDialog);
		super.onDestroy();
	}
	
}
