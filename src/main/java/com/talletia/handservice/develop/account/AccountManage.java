/*
 * Holds account-service state. serviceBinded reports whether myService is set, and the connection
 * callback clears it on disconnect and logs each connect. getAccountComponent returns false and
 * getToken returns an empty string. The bind, login and logout methods take their arguments
 * without acting on them.
 */
package com.talletia.handservice.develop.account;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import org.zx.AuthComp.IMyService;

public class AccountManage {
	public static String TAG = "HandService3.0";
	
	private IMyService myService;
	public static final String ACTION_INIT_STATUS = "init_account_status";
	public static final String EXTRA_LOGED = "loged";
	
	private boolean binded;

	public static boolean getAccountComponent(Context context) {
		return false;
	}

	public boolean serviceBinded() {
		return myService != null;
	}

	public void bindService(Context context){

	}

	public void unbindService(Context context){

	}

	public void rebindService(Context context) {

	}

	public String getToken() {
		return "";
	}

	void onInitStatus(){

	}

	public void startLogin(Activity activity, int requestCode) {

	}

	public void startLogout(final Activity activity, int requestCode) {

	}
	
	private ServiceConnection serviceConnection = new ServiceConnection(){

		public void onServiceDisconnected(ComponentName name) {
			// After this, serviceBinded returns false.
			myService = null;
			Log.i(TAG, "account onServiceDisconnected");
		}
		
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "account onServiceConnected");
		}
		
	};
}
