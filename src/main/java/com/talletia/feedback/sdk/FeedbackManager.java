/*
 * Builds an encrypted client-info payload for the host Activity and uses it to open a web feedback
 * page or to fetch a new-reply count. Before either action, the class binds to an account service;
 * onServiceConnected calls setAccount, which pushes the user's account and uid into
 * ClientInfoReader so that getClientinfo can include them. feedback waits for the connection by
 * reposting itself through a Handler after 500 ms, while getMyNewReplyCount blocks by sleeping for
 * up to three one-second rounds. Both unbind when they finish. The Activity is held only through a
 * WeakReference, and destroy releases the binding and any pending delayed call.
 */
package com.talletia.feedback.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.talletia.feedback.exception.sdk.GlobalInfo;
import com.talletia.feedback.exception.sdk.db.ExceptDao;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zx.AuthComp.IMyService;

public class FeedbackManager {

	private final String PORTAL_URL="http://fb.vendor.example/feedback/";	
	
	/**
	 * Weak so this manager does not keep the Activity alive; every use calls get() and relies on
	 * the Activity still existing.
	 */
	private WeakReference<Activity> wfActivity = null;
	private IMyService myService = null;
	private ServiceConnection serviceConnection = null;
	/**
	 * Volatile so a thread polling in getMyNewReplyCount sees the value written by the connection
	 * callbacks.
	 */
	private volatile boolean isConnected = false;
	/**
	 * Holds the result of bindService; together with isConnected it separates "bound but still
	 * waiting" from "ready".
	 */
	private boolean isbinded=false;
	private String openurl = null;
	
	private static final String SDK_VERSION = "2.1.3";
	private static final int MAX_RETRY_TIME = 3;
	
	/**
	 * Counts one-second waits in getMyNewReplyCount and is reset to 0 after each wait loop, so
	 * every call gets the full three tries.
	 */
	private int retryTime = 0;
	private Handler handler = null;
	private Runnable runnable = null; 
	/**
	 * Set by feedback(String) and kept for later calls, where addExtraData merges it into the
	 * payload.
	 */
	private String extraData = null;
	
	private boolean onlySupportWeb=true;
	
	/**
	 * A null serverUrl falls back to PORTAL_URL. The value is used as a bare prefix:
	 * getMyNewReplyCount appends "do?action=..." directly, so a custom URL needs a trailing slash
	 * for that request to form.
	 */
	public FeedbackManager(Activity activity, String serverUrl) {
		wfActivity = new WeakReference<Activity>(activity);
		if (serverUrl == null)
			openurl = PORTAL_URL;
		else
			openurl = serverUrl;
	}

	public FeedbackManager(Activity activity) {
		this(activity, null);
	}
	
	/**
	 * Unbinds first, then drops any queued delayed feedback, so a pending retry cannot run and
	 * bind again later.
	 */
	public void destroy(){
		unBindAccountService();
		cancelHandler();
	}
	
	/**
	 * A fresh connection object is created for each bind; unBindAccountService nulls it, and that
	 * null is what marks that no unbind is needed.
	 */
	private void initServiceConnection() {
		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				LogHelper.i("account onServiceDisconnected ");
				myService = null;
				isConnected = false;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				LogHelper.i("account onServiceConnected ");
				myService = IMyService.Stub.asInterface(service);
				// setAccount runs before isConnected turns true, so any caller that sees
				// isConnected already has the account fields set in ClientInfoReader.
				setAccount();
				isConnected = true;
			}
		};
	}


	private void bindAccountService() {
		initServiceConnection();
		
		Intent intent = new Intent("org.zx.AuthComp.IMyService");
		intent.setPackage("org.zx.AuthComp");
		// bindService returns false when no service matches the intent. isbinded then stays false,
		// and feedback goes ahead without account data because its wait check requires isbinded.
		isbinded = wfActivity.get().bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		LogHelper.i("bindAccountService success? "+isbinded);
	}

	private void unBindAccountService() {
		if (serviceConnection != null) {
			LogHelper.i("unBindAccountService");
			try {
				// Exceptions are logged and swallowed so that the state below is reset either way.
				wfActivity.get().unbindService(serviceConnection);
			} catch (Exception e) {
				LogHelper.i("unBindAccountService exception:"+e);
			}
			serviceConnection = null;
			myService = null;
			isConnected = false;
			isbinded=false;
		}
	}

	/**
	 * Builds the same URL as launchWebFeedback, for callers that open it themselves.
	 */
	public String getFeedbackUrl(){
		String fullUrl = openurl + "?clientinfo=" + getClientinfo();
		LogHelper.i("fullUrl:"+fullUrl);
		return fullUrl;
	}
	
	public void feedback(String extraData){
        this.extraData = extraData;
		feedback();
	}
	
	public void feedback(){
		feedback(true);
	}
	
	public void feedback(boolean useWeiMiBrowser) {
		
		// On the first call the bind succeeds but the connection is usually not up yet, so
		// delayFeedback schedules another attempt 500 ms later; that attempt finds isbinded true
		// and launches once isConnected is set.
		if(!isbinded) bindAccountService();
		
		if(isbinded && !isConnected){
			LogHelper.i("feedback() account service isn't connected! 2");
			delayFeedback(useWeiMiBrowser);
			return;
		}

		if (onlySupportWeb) {
			launchWebFeedback(useWeiMiBrowser);
		} else {
			if (GeneralUtils.isInstallByread("com.talletia.feedback")) {
				launchApk();
			} else if (isBindApk()) {
				saveInfoToLocal();
				File fileDir = wfActivity.get().getFilesDir();
				String apkFilePath = fileDir.getAbsolutePath()
						+ "/FeedbackClient.apk";

				GeneralUtils.retrieveApkFromAssets(
						wfActivity.get(), "FeedbackClient.apk", apkFilePath);

				GeneralUtils.showInstallConfirmDialog(
						wfActivity.get(), apkFilePath, this);
			} else {
				launchWebFeedback(useWeiMiBrowser);
			}
		}
		
		// Unbinding after every launch means the next call binds again and reads the account
		// afresh.
		unBindAccountService();
	}

	private void saveInfoToLocal() {
		ArrayList<CharSequence> errorLog = getErrorLog();
		ExStorageManager store = new ExStorageManager();
		store.putData("clientinfo", getClientinfo());
		store.putData("appname", getApplicationName());
		store.putData("appid", getAppid());
		store.putData("afterinstall", "yes");

		if (errorLog != null) {
			store.putData("errorlog", encodeToJson(errorLog));
		}

	}

	/**
	 * A null list gives null; otherwise each CharSequence becomes one string element of a JSON
	 * array.
	 */
	private String encodeToJson(ArrayList<CharSequence> errorLog) {
        if(errorLog != null){
            JSONArray jsonarray = new JSONArray();
            for (CharSequence str : errorLog) {
                jsonarray.put(str);
            }
            return jsonarray.toString();
        }

        return null;
	}

	/**
	 * Malformed JSON yields the elements parsed before the error, possibly an empty list, but
	 * never null.
	 */
	private ArrayList<CharSequence> decodeErrorJson(String errorlog) {
		ArrayList<CharSequence> al = new ArrayList<CharSequence>();
		try {
			JSONArray jsonarray = new JSONArray(errorlog);
			for (int i = 0; i < jsonarray.length(); i++) {
				al.add(jsonarray.getString(i));
			}
			
			return al;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return al;
	}

	/**
	 * Reads the "appuid" entry from the manifest meta-data; if the Bundle or the key is missing,
	 * the result is null or the exception is caught and null is returned.
	 */
	private String getAppid() {
		Context context = wfActivity.get();
		String appUid=null;
		try{
			PackageManager pm =context.getPackageManager();
			String packageName = context.getPackageName();
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			appUid = appInfo.metaData.getString("appuid");		
		}catch(Exception e){
			LogHelper.i("read appuid failed! exception:"+e);
		}		
		return appUid;
	}

	protected void launchApk() {
		String pkgName = "com.talletia.feedback";
		String clzName = "com.talletia.feedback.MainTabActivity";
		ComponentName componetName = new ComponentName(pkgName, clzName);
		Intent intent = new Intent();
		intent.putExtra("clientinfo", getClientinfo());
		intent.putExtra("appname",getApplicationName());
		intent.putExtra("appid", getAppid());		
		intent.setComponent(componetName);
		
		ArrayList<CharSequence> errorLog = getErrorLog();
		if(errorLog!=null){
			intent.putCharSequenceArrayListExtra("errorlog", errorLog);
		}

		wfActivity.get().startActivity(intent);
	}
	
	/**
	 * Drains errors so each one is handed over once: database records are read and deleted one by
	 * one. Only when the database holds none does it fall back to the "errorlog" string saved by
	 * saveInfoToLocal, deleting that file after reading it. Returns null when neither source has
	 * anything.
	 */
	private ArrayList<CharSequence> getErrorLog() {
		ArrayList<CharSequence>	errorList=null;
		// ExceptDao takes its context from GlobalInfo.context, so that field must be set before
		// the DAO is built.
		GlobalInfo.context = wfActivity.get();				
		ExceptDao exceptDao = new ExceptDao();
		ArrayList<Integer> recordIds = exceptDao.getExceptionCount();		
		
		if (recordIds.size() != 0) {
			errorList=new ArrayList<CharSequence>();
			String json;
			
			for (Integer key : recordIds) {
				json=exceptDao.getJsonString(key);
				errorList.add(json);
				exceptDao.deleteRecord(key);
			}	
			
			return errorList;			
		}
        
		ExStorageManager store = new ExStorageManager();
		
	    String strErrorLog = (String)store.getData("errorlog");
	    if(strErrorLog != null){
	    	errorList = decodeErrorJson(strErrorLog);
	    	store.deleteFile();
	    }

		return errorList;
	}

	private String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = wfActivity.get().getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					wfActivity.get().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	private boolean isBindApk() {
		boolean ret = false;
		InputStream is = null;
		try {
			is = wfActivity.get().getAssets().open("FeedbackClient.apk");

			if (is != null)
				ret = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}
		
	/**
	 * Falls back in steps: when the flag is set, the browser package named in startUmbBrowser
	 * comes first, then any app that handles ACTION_VIEW, and finally a toast. startActivity
	 * throws when nothing can handle the intent, and that exception is what moves the code to the
	 * next step.
	 */
	protected void launchWebFeedback(boolean useWeiMiBrowserOnly){
		String fullUrl = openurl + "?clientinfo=" + getClientinfo();
		LogHelper.i("fullUrl:"+fullUrl);
		
		Uri uri = Uri.parse(fullUrl);
		
		if(useWeiMiBrowserOnly){
			try{
				startUmbBrowser(uri);
			}catch(Exception e){
				LogHelper.i("start ume browser to view the web page failed.", e);
				
				try{
					startOthersBrowser(uri);
				}catch(Exception ex){
					LogHelper.i("start any browser to view the web page failed.", ex);
					
					displayToast();
				}
			}
		}else{
			try{
				startOthersBrowser(uri);
			}catch(Exception e){
				LogHelper.i("start any browser to view the web page failed.", e);
				displayToast();
			}
		}
	}
	
	
	private void displayToast(){
		String language = Locale.getDefault().getLanguage();
		String text = "Sorry,feedback failed,please installed or enabled browser app and try again!";
		// Only the language code is compared, so every Chinese locale variant gets the Chinese
		// text.
		if ("zh".equals(language)) {
			text = "对不起，意见反馈失败，请安装或启用浏览器后重试。";
		}
		Toast.makeText(wfActivity.get(), text, Toast.LENGTH_LONG)
				.show();		
	}
	
	private void startUmbBrowser(Uri uri)throws Exception{
		Intent intent = new Intent();
		// Setting a package limits resolution to that single app; if it is absent, startActivity
		// throws and the caller falls back.
		intent.setPackage("com.ume.browser");
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		wfActivity.get().startActivity(intent);
	}
	
	private void startOthersBrowser(Uri uri)throws Exception{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		wfActivity.get().startActivity(intent);		
	}

	/**
	 * The payload is the ClientInfoReader JSON plus "sdkVer" plus the extraData fields, serialized
	 * and passed to DESCodec.encrypt with KEY. Any failure returns null, which string
	 * concatenation in the callers turns into the text "null" in the URL.
	 */
	public String getClientinfo() {
		String clientinfo = null;
		try {
			
			ClientInfoReader ifReader = new ClientInfoReader(wfActivity.get());
			
			String originStr = ifReader.toJSONString();
			JSONObject jsonObject = new JSONObject(originStr);
			jsonObject.put(KEY_SDK_VERSION, SDK_VERSION);
			
			addExtraData(jsonObject);
			
			originStr = jsonObject.toString();
			LogHelper.i("before encrypt str = " + originStr);
			clientinfo = DESCodec.encrypt(originStr, KEY);
			
		} catch (Exception e) {
			LogHelper.i("clientinfo==null exception:"+e);
		}

		return clientinfo;
	}
	
	/**
	 * If extraData holds object text such as {"a":1}, key "a" is copied to the top level and can
	 * overwrite existing keys, including "sdkVer". In every case the raw string is also stored
	 * under "extraData"; when extraData is null, put with a null value leaves no such key.
	 */
	private void addExtraData(JSONObject jsonObject) {
		try {
			JSONObject extraDataJSONObject = new JSONObject(extraData);
			Iterator<String> keys = extraDataJSONObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				jsonObject.put(key, extraDataJSONObject.get(key));
			}
		} catch (Exception e) {
			// not a JSON object; it is still stored as a plain value below
		} finally {
			try {
				jsonObject.put("extraData", extraData);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	private static final String KEY = "feedback information";
	private static final String KEY_SDK_VERSION="sdkVer";

	/**
	 * The account is the mobile number if present, otherwise the email, which may be null. uid is
	 * null when absent. A null user string sets the account to "" and leaves uid untouched.
	 */
	private void setAccount() {
		try {
			String uid = null;
			String account = null;
			String usrStr = myService.getUser();
			if (usrStr == null) {
				ClientInfoReader.setAccount("");
			} else {
				try {
					JSONObject usrObject = new JSONObject(usrStr);
					String mobile = null;
					String email = null;
					if (usrObject.has("mobile")) {
						mobile = usrObject.getString("mobile");
					}
					if (usrObject.has("email")) {
						email = usrObject.getString("email");
					}
					if (usrObject.has("uid")) {
						uid = usrObject.getString("uid");
					}
					if (mobile == null) {
						account = email;
					} else {
						account = mobile;
					}
					ClientInfoReader.setAccount(account);
					ClientInfoReader.setUid(uid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Launches the client activity when a package-added broadcast names the matching package.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

				// strip the "package:" prefix of the data string
				String packName = intent.getDataString().substring(8);
								
				if (packName.equals("com.talletia.feedback")) {
					launchApk();
				}

				Log.e(intent.getDataString() + "====", packName);
			}

		}

	}

	/**
	 * Blocks for up to MAX_RETRY_TIME seconds waiting for the connection, then does network I/O
	 * synchronously, so it cannot run on the main thread. It returns -1 on any failure, on a
	 * non-200 response, or on a non-numeric body.
	 */
	public int getMyNewReplyCount() {
		if(!isbinded) bindAccountService();
		
		// After three tries it continues even without a connection, and the payload then lacks
		// account data from this bind.
		while(isbinded && !isConnected && retryTime<MAX_RETRY_TIME){
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
			}
			
			retryTime++;
		}
		retryTime=0;

		HttpURLConnection con = null;
		int count = -1;

		String actualUrl = openurl + "do?action=getMyNewReplyCount&clientinfo="
				+ getClientinfo();
		LogHelper.i("getNewMessageCount() actualUrl:" + actualUrl);

		try {
			URL httpUrl = new URL(actualUrl);
			con = (HttpURLConnection) httpUrl.openConnection();

			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			con.setRequestMethod("GET");
			con.connect();

			int repCode = con.getResponseCode();
			LogHelper.i("getNewMessageCount() repCode" + repCode);

			if (repCode == HttpURLConnection.HTTP_OK) {
				String entity = getInput(con);
				LogHelper.i("getNewMessageCount() Entity:" + entity);
				// A null body makes Integer.valueOf throw NumberFormatException; the catch below
				// handles it and count stays -1.
				count = Integer.valueOf(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.i("getNewMessageCount() exception:" + e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}

		unBindAccountService();
		
		return count;
	}

	/**
	 * Joins the lines with no separators, so "12\n" reads as "12". Returns null for an empty body
	 * or a read failure.
	 */
	private String getInput(HttpURLConnection con) {
		StringBuffer data = null;

		InputStream reqInputStream = null;
		InputStreamReader inputReader = null;
		BufferedReader bufReader = null;

		try {
			reqInputStream = con.getInputStream();
			inputReader = new InputStreamReader(reqInputStream, "UTF-8");
			bufReader = new BufferedReader(inputReader);
			data = new StringBuffer(512);

			String strHtmlCode = null;
			while (true) {
				strHtmlCode = bufReader.readLine();
				if (strHtmlCode == null) {
					break;
				}
				data.append(strHtmlCode);
			}

			reqInputStream.close();
			inputReader.close();
			bufReader.close();
		} catch (Exception e) {
			LogHelper.i("getInput() exception:" + e);
			try {
				reqInputStream.close();
				inputReader.close();
				bufReader.close();
			} catch (Exception e2) {
			}
		}
		
		if (data != null && data.length() > 0) {
			return data.toString();
		}
		
		return null;
	}
	
	private void cancelHandler(){
		if(handler!=null){
			handler.removeCallbacks(runnable);
			handler=null;
			runnable=null;
		}		
	}
	
	/**
	 * cancelHandler runs first so that at most one delayed attempt is pending. new Handler()
	 * attaches to the calling thread's Looper, so feedback must be called from a Looper thread
	 * such as the main thread.
	 */
	private void delayFeedback(final boolean useWeiMiBrowser){		
		cancelHandler();
		handler = new Handler();
		runnable = new Runnable() { 
			  @Override 
			  public void run() { 	
			     feedback(useWeiMiBrowser);	
			     cancelHandler();	     
			  }    
		};  
		
		handler.postDelayed(runnable, 500);		
	}
	
	public String getVersion() {
		return SDK_VERSION;
	}
}
