/*
 * Relays a broadcast's json extra to UpdateDialogActivity without a dialog_key extra, so that
 * activity takes its found-version path; the new-task flag is required to start an activity from a
 * receiver's context.
 */
package com.talletia.handservice.develop.ui.about;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateDialogReceiver extends BroadcastReceiver{
	
	public static final String UPDATE_DIALOG_RECEIVER = "android.intent.action.UPDATE_DIALOG";

	@Override
	public void onReceive(Context context, Intent intent) {
		String updateInfo = intent.getStringExtra(UpdateDialogActivity.JSON);
		Intent updateDialogIntent = new Intent(context, UpdateDialogActivity.class);
		updateDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		updateDialogIntent.putExtra(UpdateDialogActivity.JSON, updateInfo);
		context.startActivity(updateDialogIntent);
		
	}

}
