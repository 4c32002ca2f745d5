/*
 * Collects usage statistics, events and feedback for an Android app and passes them to
 * PayloadManager for sending. The private init runs once per process. It reads manifest meta-data,
 * telephony and package info into GlobalInfo, points PayloadManager, FeedbackModule and
 * MetricModule at the application context, and registers a network listener that restarts sending
 * in the proxy and AI modes. Most public entry points return at once when the file checked by
 * isExist is present, and they do their work under the shared sync lock. Configuration fetched on
 * a background thread is written to the "STATISTICS" preferences, where the page, metric and event
 * switches are later read.
 */
package com.talletia.handservice.develop.ui.feedback.statistics.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talletia.handservice.develop.ui.feedback.statistics.sdk.comm.ConstantDefine;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.comm.NetworkStateListener;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.comm.NetworkStateReceiver;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.comm.ZTEStatisticsClient;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.module.metric.MetricModule;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.offline.ActivityLifecycleManager;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.offline.FeedbackPayload;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.offline.PayloadManager;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.util.Util;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.SimpleTimeZone;

public class ZTEStatistics {

    /**
     * Set by the public init. onEvent(String, int), page events and fetchAppConfiguration use it,
     * so they depend on init having run first.
     */
    private static Context appContext = null;
    /**
     * Empty array used only as the monitor for the synchronized blocks in this class, so init,
     * event recording and sending do not interleave.
     */
    public static final Byte[] sync = new Byte[0];
    private ZTEStatistics() {
    }

    /**
     * Each call sets the send mode and context again and resets the cloud URL to the default. The
     * private init does its setup only once, but the configuration fetch starts again on every
     * call while GlobalInfo.bFetchAppConfiguration is set.
     */
    public static void init(Context context, ConstantDefine.SendMode sendMode) {
        if (isExist())
        {
            Log.i("return init");
            return;
        }
        synchronized (sync) {
            GlobalInfo.bSendMode = sendMode;
            appContext = context.getApplicationContext();
            init();

            if (GlobalInfo.bFetchAppConfiguration)
           {
                asyncFetchAppConfiguration();
            }
            // Passing null selects ConstantDefine.defualtUrl, so a URL set through setCloudUrl
            // before init is overwritten here; set a custom URL after init.
            setCloudUrl(null);
        }
    }

    /**
     * The app's form: sends by itself and counts a launch.
     */
    public static void init(Context context) {
        init(context, ConstantDefine.SendMode.ONLYBYSELF);
        // Every call to this form counts one more launch, even when the setup inside init had
        // already completed before.
        increaseUseTimes(context);
    }

    public static void setLoginStatus(boolean login) {
        GlobalInfo.bLogin = login;
    }

    /**
     * Records the event the given number of times. Does nothing before init.
     */
    public static void onEvent(String EventId, int times) {
        // Needs GlobalInfo.initialized because it uses appContext rather than a passed context. A
        // times of zero or less records nothing, and a times of 3 sends the same event to
        // ActivityLifecycleManager three times.
        if (isExist() || !GlobalInfo.initialized)
        {
            Log.i("return");
            return;
        }
        synchronized (sync) {
            for (int i = 0; i < times; i++) {
                ActivityLifecycleManager.onEvent(appContext, EventId);
            }
        }
    }

    public static void onResume(String activityName) {
        onActivityEvent(activityName, "onResume");
    }

    public static void onPause(String activityName) {
        onActivityEvent(activityName, "onPause");
    }

    /**
     * Records a page event named after the activity while the appConfiguration.activity_enabled
     * switch is on. Does nothing before init.
     */
    private static void onActivityEvent(String activityName, String prop) {
        if (isExist() || !GlobalInfo.initialized)
        {
            return;
        }
        synchronized (sync) {
            // The switch defaults to true, so pages are recorded until fetchAppConfiguration has
            // stored appConfiguration.activity_enabled as false.
            SharedPreferences prefs = appContext.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
            if (prefs.getBoolean("appConfiguration.activity_enabled", true)) {
                ActivityLifecycleManager.onEvent(appContext, activityName, prop);
            }
        }
    }

    /**
     * Unlike onEvent(String, int), this method and the onEvent forms that take a context do not
     * check GlobalInfo.initialized; they use the context passed in.
     */
    public static void increaseUseTimes(Context context) {
        if (isExist())
        {
            Log.i("return");
            return;
        }
        synchronized (sync) {
            ActivityLifecycleManager.increaseAppUse(context);
        }
    }

    public static void onEvent(Context context, String EventId,String prop, String value) {
        if (isExist())
        {
            Log.i("return");
            return;
        }
        synchronized (sync) {
            ActivityLifecycleManager.onEvent(context, EventId , prop,value);
        }
    }

    public static void onEvent(Context context, String EventId,String prop) {
        if (isExist())
        {
            Log.i("return");
            return;
        }
        synchronized (sync) {
            ActivityLifecycleManager.onEvent(context, EventId, prop);
        }
    }

    public static void onEvent(Context context, String EventId) {
        if (isExist())
        {
            Log.i("return");
            return;
        }
        synchronized (sync) {
            ActivityLifecycleManager.onEvent(context, EventId);
        }
    }
    /**
     * Asks PayloadManager to make sure its sending work is running. The network listener set up in
     * init calls ensureRunning only in the ONLYBYPROXY and BYAI modes.
     */
    public static void sendCollectionInfo() {
        if (isExist())
        {
            Log.i("return");
            return;
        }
        synchronized (sync) {
            PayloadManager.getInstance().ensureRunning();
        }
    }
    @SuppressLint("NewApi")
    private static void init() {
    	
    	
    	
        // Makes the setup below run once per process. GlobalInfo.initialized is set only at the
        // very end, so a run that throws leaves it false.
        if (GlobalInfo.initialized) {
            Log.v("Already initialized...");
            return;
        }
        Log.v("Initializing...");

        //Consider options.. Should we clear listeners?
        GregorianCalendar gc = new GregorianCalendar(2000, 1, 1, 0, 0, 0);
        gc.setTimeZone(new SimpleTimeZone(0, "GMT"));
        // Reference time kept in seconds since the epoch. It is computed in GMT so it does not
        // vary with the device's time zone. GregorianCalendar counts months from zero, so the
        // month argument 1 is the second month.
        GlobalInfo.criterion = gc.getTimeInMillis() / 1000;
        // Drops previously registered listeners before the single listener below is added.
        NetworkStateReceiver.clearListeners();

        GlobalInfo.isAppDebuggable = false;

        String uid = null;
        String market = null;
        try {
            // Reads the ztefeedback_uid and marketinfo meta-data and the debuggable flag. Any
            // failure is logged and leaves uid and market null and isAppDebuggable false.
            final ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);

            if (ai != null && ai.metaData != null && ai.metaData.containsKey("ztefeedback_uid")) {
                uid = ai.metaData.getString("ztefeedback_uid");
            }
            if (ai != null && ai.metaData != null && ai.metaData.containsKey("marketinfo")) {
                market = ai.metaData.getString("marketinfo");
            }
            if (ai != null && (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                GlobalInfo.isAppDebuggable = true;
            }
        } catch (final Exception e) {
            Log.e("Unexpected error while reading application info.", e);
        }

        {
            final String errorString = "No ZTEStatistics api key specified. Please make sure you have specified your api key in your AndroidManifest.xml";
            // A missing or empty uid stops a debuggable build with a RuntimeException before
            // initialized is set. A non-debuggable build only logs the error and continues,
            // storing that value as the api key.
            if (uid == null || uid.equals("")) {
                if (GlobalInfo.isAppDebuggable) {
                    throw new RuntimeException(errorString);
                } else {
                    Log.e(errorString);
                }
            }
            // An absent or empty market falls back to "preload".
            if (market == null || market.equals("")) {
                market = "preload";
            }
        }

        GlobalInfo.apiKey = uid;

        GlobalInfo.market = market;
        // Carrier names and network type are captured once here; nothing in this class refreshes
        // them later.
        TelephonyManager tm = (TelephonyManager) (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        GlobalInfo.carrier = tm.getSimOperatorName();
        GlobalInfo.currentCarrier = tm.getNetworkOperatorName();
        GlobalInfo.networkType = tm.getNetworkType();

        GlobalInfo.appPackage = appContext.getPackageName();
        GlobalInfo.androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        GlobalInfo.userEmail = Util.getUserEmail(appContext);

        GlobalInfo.userPhone = Util.getUserPhone(appContext);

        // A null device id is replaced by ConstantDefine.defualtIMEI. Either value then passes
        // through Util.transferDid before it is kept.
        if (tm.getDeviceId() != null)
            GlobalInfo.imei = tm.getDeviceId();
        else {
            Log.e("NO IMEI");
            GlobalInfo.imei = ConstantDefine.defualtIMEI;
        }
        GlobalInfo.imei = Util.transferDid(GlobalInfo.imei);

        // setContext runs before PayloadManager.init so the manager already has the context when
        // it initializes.
        PayloadManager.getInstance().setContext(appContext);
        PayloadManager.getInstance().init();
        FeedbackModule.getInstance().setContext(appContext);

        MetricModule.setContext(appContext);

        final NetworkStateListener networkStateListener = new NetworkStateListener() {
            @Override
            public void stateChanged(NetworkInfo networkInfo) {
                // On CONNECTED, only the ONLYBYPROXY and BYAI modes restart sending; in ONLYBYSELF
                // the listener only logs.
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    Log.v("Network connected.");
                    if (GlobalInfo.bSendMode.equals(ConstantDefine.SendMode.ONLYBYPROXY)||
                    		GlobalInfo.bSendMode.equals(ConstantDefine.SendMode.BYAI))
                    	PayloadManager.getInstance().ensureRunning();
                }
                if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                    Log.v("Network disconnected.");
                }
            }
        };
        NetworkStateReceiver.addListener(networkStateListener);

        // Stores the version code both in GlobalInfo.version and under app_version_code in the
        // preferences. If the package lookup fails, the version stays unset and the display name
        // becomes "this app".
        try {
            final PackageManager packageManager = appContext.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            int currentVersionCode = packageInfo.versionCode;
            SharedPreferences prefs = appContext.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
            prefs.edit().putInt("app_version_code", currentVersionCode).commit();
            GlobalInfo.version = Integer.toString(currentVersionCode);
            GlobalInfo.appDisplayName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(
                    packageInfo.packageName, 0)).toString();
        } catch (final PackageManager.NameNotFoundException e) {
            GlobalInfo.appDisplayName = "this app";
        }

        // Set last, so onEvent(String, int) and page events stay ignored if any step above threw.
        GlobalInfo.initialized = true;
        Log.v("Done initializing...");
    }

    /**
     * Builds a "feedback" payload from the text, phone and mail and queues it through
     * PayloadManager.feedBackPutPayload under the lock. It does not consult isExist or
     * GlobalInfo.initialized.
     */
    public static void sendFeedBackDirect(String text, String phone, String mail) {
    	 synchronized (sync) {
    		FeedbackPayload feedback = new FeedbackPayload("feedback");
    		feedback.setEmail(mail);
    		feedback.setPhone(phone);
    		feedback.setFeedback(text);
    		PayloadManager.getInstance().feedBackPutPayload(feedback);
    	 }
    }

    public static FeedbackModule getFeedbackModule() {
        return FeedbackModule.getInstance();
    }

    /**
     * Enables or disables reporting of uncaught exceptions.
     */
    public static void setReportUncaughtExceptions(boolean enabled) {
        ExceptionModule.getInstance().setReportUncaughtExceptions(enabled);
    }

    /**
     * Hands the throwable to ExceptionModule under the lock. Unlike the event methods, it does not
     * consult isExist.
     */
    public static void onError(Throwable _ex) {
        synchronized (sync) {
            ExceptionModule.getInstance().onError(_ex);
        }
    }
    
    /**
     * Runs on the thread started by asyncFetchAppConfiguration. Each returned entry is stored
     * under "appConfiguration." plus its key using the matching typed put. For example, a Boolean
     * event_enabled of false becomes appConfiguration.event_enabled = false, which
     * MetricModule.onEventInfo reads. Values of any type other than the five checked are skipped.
     */
    private static void fetchAppConfiguration() {
        SharedPreferences prefs = appContext.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);

        Log.v("Fetching new configuration.");
        ZTEStatisticsClient client = new ZTEStatisticsClient();
        // Uses GlobalInfo.androidId, which the private init sets before the public init starts
        // this fetch.
        HashMap<String, Object> config = client.getAppConfiguration(GlobalInfo.androidId);
        Log.v("App configuration: " + config.toString());

        for (String key : config.keySet()) {
            Object value = config.get(key);
            Log.v("- %s = %s", key, value);
            if (value instanceof Integer) {
                // Each entry commits separately, so entries written before a later failure stay
                // saved.
                prefs.edit().putInt("appConfiguration." + key, (Integer) value).commit();             
            } else if (value instanceof String) {
                prefs.edit().putString("appConfiguration." + key, (String) value).commit();           
            } else if (value instanceof Boolean) {
                prefs.edit().putBoolean("appConfiguration." + key, (Boolean) value).commit();           
            } else if (value instanceof Long) {
                prefs.edit().putLong("appConfiguration." + key, (Long) value).commit();
            } else if (value instanceof Float) {
                prefs.edit().putFloat("appConfiguration." + key, (Float) value).commit();
            }
        }
    }
    /***
     * Launches an async thread to fetch the configuration.
     */
    private static void asyncFetchAppConfiguration() {
        new Thread() {
            @Override
            public void run() {
                ZTEStatistics.fetchAppConfiguration();
            }
        }.start();
    }
    
    /***
     * 设置代理程序包名，发送模式为 ONLYBYSELF 时不接受。
     * 
     * @param pn 代理程序包名
     * @return true means accept it
     */
    public static boolean setProxyPackageName(String pn){
    	
    	boolean result = false;
    	// Reads the mode set by init. ConstantDefine.proxyPackage is a single static, so an
    	// accepted name replaces it for the whole process.
    	if (!GlobalInfo.bSendMode.equals(ConstantDefine.SendMode.ONLYBYSELF))
    	{
    		ConstantDefine.proxyPackage = pn;
    		result = true;
    	}
    	
    	return result;
    }
    
    /***
     * 设置服务器地址，url 为空时使用默认服务器地址。
     * 
     * @param url 服务器地址
     */
    public static void setCloudUrl(String url){
    	
    	if (url !=null && !url.equals("")){
    		GlobalInfo.URL_BASE = url;
    	}else
    		GlobalInfo.URL_BASE = ConstantDefine.defualtUrl;
    }




    /**
     * Returns true when /system/etc/check.conf exists, and most public methods then return without
     * recording. The file is checked again on every call rather than cached.
     */
    private static boolean isExist()
    {
        File file=new File("/system/etc/check.conf");
        if(file.exists())
        {
            return true;
        }else
        {
            return false;
        }
    }


}
