/*
 * Static factories for the update popups. Each builds a Dialog in the CustomDialog_Cicular style
 * from its own layout, blocks dismissal by touches outside it, shows it at once and returns it so
 * the caller can later dismiss or replace it. The three differ in content: a logo while loading, a
 * title and message with an OK button, or version details with update and later buttons.
 */
package com.talletia.handservice.develop.ui.about;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.main.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDialog {
	
	public static Dialog loadingDialog(final Context context){
		final Dialog dialog = new Dialog(context,  R.style.CustomDialog_Cicular);
		View view = LayoutInflater.from(context).inflate(R.layout.update_loading_dialog, null);
		
		ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
		appIcon.setBackgroundDrawable(UIUtils.readDrawable(context, R.drawable.logo));
		
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
	
	public static Dialog checkedOverDialog(final Context context, String title, String message){
		final Dialog dialog = new Dialog(context,  R.style.CustomDialog_Cicular);
		View view = LayoutInflater.from(context).inflate(R.layout.update_checkedover_dialog, null);
		
		TextView titleTextView = (TextView) view.findViewById(R.id.title);
		titleTextView.setText(title);
		TextView messageTextView = (TextView) view.findViewById(R.id.message);
		messageTextView.setText(message);
		
		TextView ensure = (TextView) view.findViewById(R.id.ok_btn);
		ensure.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
	
	public static Dialog foundNewVersionDialog(final Context context,final JSONObject json){
		final Dialog dialog = new Dialog(context,  R.style.CustomDialog_Cicular);
		View view = LayoutInflater.from(context).inflate(R.layout.update_found_version_dialog, null);
		
		//get message and install
		TextView updateInfo = (TextView) view.findViewById(R.id.update_info);
		try {
			// Reads versionName and summary; if either key is missing, the exception is logged and
			// the text keeps its layout default.
			updateInfo.setText(json.getString("versionName") + "\n\n" + json.getString("summary"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		TextView update = (TextView) view.findViewById(R.id.update);
		update.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//update now method
				try {
					// A missing URL key throws before any Intent is built, and a failed launch is
					// caught, so the popup is dismissed below in every case.
					String downloadUrl = json.getString("ZTE_AutoUpdate_Url");
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(downloadUrl));  
					// Required because context may not be an Activity, and starting an activity
					// from a non-Activity context without a new task fails.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}  
				
				dialog.dismiss();
			}
		});
		
		TextView notNow = (TextView) view.findViewById(R.id.not_now);
		notNow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// The system-alert window type lets the popup appear above other apps' windows; the
		// platform allows it only when the app holds the overlay permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
		
		
	}

}
