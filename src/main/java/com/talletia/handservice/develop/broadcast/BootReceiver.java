/*
 * Starts the data service through Configuration.startDataService when the boot-completed broadcast
 * arrives; other actions are only logged. showNotification posts a notification that opens
 * MainActivity when tapped and then clears itself.
 */
package com.talletia.handservice.develop.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talletia.handservice.MainActivity;
import com.talletia.handservice.R;
import com.talletia.handservice.develop.util.Configuration;

public class BootReceiver extends BroadcastReceiver {

	private static final String TAG = "HandService3.0";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i(TAG, "onReceive action: " + action);
		if(action.equals(Intent.ACTION_BOOT_COMPLETED)){
			Configuration.startDataService(context);
		}
	}

	public void showNotification(Context context) {
		// A fixed id means a repeated call replaces the shown notification instead of adding
		// another.
		final int NOTIFY_ID = 1130435567;
		int icon = R.drawable.app_icon;
		CharSequence tickerText = context.getString(R.string.app_name);
		
		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		Notification.Builder builder = new Notification.Builder(context);
		builder.setContentTitle(tickerText);
		builder.setSmallIcon(icon);
		builder.setContentIntent(contentIntent);
		// getNotification is the Builder's older name for build.
		Notification notification = builder.getNotification();
		// The auto-cancel flag is set on the built notification so tapping it also removes it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFY_ID, notification);
	}
}
