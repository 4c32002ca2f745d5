/*
 * Runs on a background thread to ask an update server about this app's current version and reports
 * the outcome to a Handler. run first calls init, which gathers device, screen, locale,
 * package-version and timestamp values into fields and derives a token from them.
 * SendHttppostRequest then sends those fields as request headers, posts a one-element JSON array
 * describing the app, and retries on timeouts. Each attempt that does not time out ends the loop
 * by posting a success, error or network Message, each with its own what code.
 */
package com.talletia.handservice.develop.ui.main;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.talletia.handservice.develop.ui.online.common.ComContext;
import com.talletia.handservice.develop.util.DeviceUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Thread subclass, so start() runs run() off the caller's thread. Results come back only as
 * Messages on handler, which handles them on its own looper.
 */
public class UpdateTask extends Thread{
	String TAG = "UpdateTask";
    Handler handler;
    Context context;
    private String appName;
    private String pkgName;
    private String versioncode;
    private String version;
    private String country;
    private String operator;
    private String device;
    private String aliveUpdateChannel;
    private String extraAttributes;

    private String imsi;        //IMSI
    private String imei;        //IMEI
    private String systemVersion;   //systemVersion
    private String externalDevice;  //externalDevice
    private String dpi;         //dpi
    private String clientLocale;    //clientLocale
    private String timestamp;       //timestamp
    private String token;           //token
    String URL = "http://appupgrade.example/AppUpgradeServer/api/singleUpdate";

    public UpdateTask(Context context,Handler handler){
        super();
        this.context = context;
        this.handler = handler;
        // These start as empty strings so that the headers and the token still get a value if the
        // package lookup in init fails.
        version = "";
        versioncode = "";
    }

    @Override
    public void run() {
        // init must run first because it fills device, the header fields and token that
        // SendHttppostRequest reads. With device still null, the length check in the request loop
        // would throw, and the loop would end in a network message.
        init();
        SendHttppostRequest(URL,context);

    }

    private void init() {
        imsi = "";
        imei = DeviceUtil.getDeviceId(context);
        systemVersion = Build.VERSION.RELEASE;
        device = Build.MODEL;
        externalDevice = "";
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager WM = (WindowManager)context.getSystemService( Context.WINDOW_SERVICE );
        WM.getDefaultDisplay().getMetrics(metric);
        int screenWidth = metric.widthPixels;  // 屏幕宽度（像素）
        int screenHeight = metric.heightPixels;  // 屏幕高度（像素）

        // The screen size in pixels joined by '*'. For example, 1080 by 1920 gives "1080*1920".
        dpi = screenWidth + "*" + screenHeight;
        clientLocale = getSystemLocale(context);
        try {
            PackageInfo ApkInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // If NameNotFoundException is thrown, version and versioncode keep the empty strings
            // set in the constructor.
            version = ApkInfo.versionName;
            versioncode = ApkInfo.versionCode + "";

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Fourteen digits of local time, from year to second. The same value goes into the
        // timestamp header and into the token.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        timestamp = df.format(new Date());
        Log.e(TAG,"device:"+device);
        Log.e(TAG,"imei:"+imei);
        Log.e(TAG,"version:"+version);
        Log.e(TAG,"versioncode:"+versioncode);
        Log.e(TAG,"systemVersion:"+timestamp);
        // Computed last because it hashes device, imei, version, versioncode and timestamp, which
        // the preceding lines set.
        token = getRequestToken(device,imei,version,versioncode,timestamp);
    }

    /**
     * Headers are set once before the loop, so every retry reuses the same timestamp and token.
     * The JSON body and a fresh client are rebuilt on each pass, and the loop is left only through
     * a break after a message has been posted.
     */
    public void SendHttppostRequest(String httpUrl,Context context){
        HttpPost httpPost = new HttpPost(httpUrl);
        setHeaders(httpPost,context);
        // i counts timeouts, and a retry happens while i is at most 3. The request is therefore
        // tried at most four times: the fourth timeout makes i 4 and posts the network message.
        int i = 0;
        while(true){
            try {
                // The version is read again here rather than taken from the fields. A failed
                // lookup throws NameNotFoundException, which is not a timeout and so ends in the
                // network message.
                PackageInfo ApkInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                int versionCode = ApkInfo.versionCode;
                String versionName = ApkInfo.versionName;
                Log.e(TAG,"versionCode="+versionCode);
                Log.e(TAG,"versionName="+versionName);
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("appName", "HandService");
                jsonObject.put("pkgName", "com.talletia.handservice");
                jsonObject.put("versioncode", versionCode);
                jsonObject.put("version", versionName);
                jsonObject.put("country", "GENERIC");
                jsonObject.put("operator", "GENERIC");
		        	String deviceName = device ;
                // An empty model is sent as GENERIC. Otherwise spaces, hyphens and underscores are
                // stripped, so "AB 12-C_3" becomes "AB12C3".
                if (deviceName .length()==0)
                {
                          jsonObject.put("device", "GENERIC");
		        	}
		        	else
		        	{
		        		  deviceName = deviceName.replaceAll(" ", "");
		        		  deviceName = deviceName.replaceAll("-", "");
		        		  deviceName = deviceName.replaceAll("_", "");
		        		  jsonObject.put("device", deviceName);	        		  
		        	}
                jsonObject.put("aliveUpdateChannel", "default");
                jsonObject.put("extraAttributes", "");
                // The server receives an array holding this one object.
                jsonArray.put(jsonObject);

                Log.e(TAG, "jsonArray=" + jsonArray);
                StringEntity se = new StringEntity(jsonArray.toString());

                httpPost.setEntity(se);

                // A new client is created for each attempt. The finally below shuts down its
                // connection manager whether the attempt breaks, returns normally or throws.
                final HttpClient httpClient = new DefaultHttpClient();
                try {

                HttpParams params = httpClient.getParams();
                // On a WAP access point the request goes through the system default proxy. When
                // the system reports none (port -1 or null host), it goes through a fixed fallback
                // host on port 80.
                if(ComContext.isWap(context)){//处理网络WAP情况
                    HttpHost proxy = null;
                    Proxy proxyHost = new Proxy();
                    if (Proxy.getDefaultPort()!= -1&& Proxy.getDefaultHost() != null)
                    {
                        proxy = new HttpHost(Proxy.getDefaultHost(),Proxy.getDefaultPort());
                    }
                    else{
                        proxy = new HttpHost("10.0.0.172", 80);
                    }
                    params.setParameter(ConnRoutePNames.DEFAULT_PROXY,proxy);
                    Log.e(TAG, "access point：" + " wap");
                }else{
                    Log.e(TAG, "access point：" + "not wap");
                }
                // Allows 6 s to connect and 10 s between reads. Exceeding either throws
                // ConnectTimeoutException or SocketTimeoutException, which the catch below counts
                // as retries.
                HttpConnectionParams.setConnectionTimeout(params, 6000);
                HttpConnectionParams.setSoTimeout(params, 10000);
                HttpResponse response = httpClient.execute(httpPost);
                int statusCode = response.getStatusLine().getStatusCode();
                Log.e(TAG,"status code:"+statusCode);
                // Any status other than 200 posts the error message at once and is not retried.
                if(statusCode == 200){
                    HttpEntity reposeData = response.getEntity();
                    if (reposeData != null) {
                        Log.e("GethttpResponse","reposeData != null");
                        // The body is copied in 1024-byte chunks until read returns -1. The stream
                        // is closed even if a read throws, and that exception then reaches the
                        // outer catch.
                        BufferedInputStream bis = new BufferedInputStream(reposeData.getContent());
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        try {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = bis.read(buf, 0, 1024)) != -1) {
                            baos.write(buf, 0, len);
                        }
                        } finally {
                            bis.close();
                        }
                        baos.flush();
                        byte[] bData = null;
                        // An empty 200 body counts as an error. Non-empty bytes are decoded with
                        // the platform default charset.
                        if(baos.size()>0){
                            bData = baos.toByteArray();
                            String jsonArrayData = new String(bData);
                            Log.e(TAG, "jsonArrayData =" + jsonArrayData);
                            sendSuccessMessage(jsonArrayData);
                        }else{
                            sendErrorMessage();
                        }

                        break;
                    }else{
                        sendErrorMessage();
                        break;
                    }
                }else{
                    sendErrorMessage();
                    break;
                }
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            catch (Exception e) {

                Log.e(TAG, "error when send data ：" + e.getMessage());
                // Only connect and read timeouts are retried. Any other exception, including JSON
                // building or package lookup failures, ends the loop with the network message.
                if ((e instanceof SocketTimeoutException)|| (e instanceof ConnectTimeoutException)) {

                    i++;
                    if (i <= 3) {
                        // send request again
                        Log.e(TAG, "send data time out,re request count"+ i);

                    }else{
                        sendNetworkMessage();
                        break;
                    }
                }
                else{
                    sendNetworkMessage();
                    break;
                }
            }
        }

    }

    /**
     * Copies the values prepared by init into request headers, so init has to run before this.
     */
    public void setHeaders(HttpPost httpPost,Context context){
        httpPost.setHeader("imei",imei);
        httpPost.setHeader("systemVersion",systemVersion);
        httpPost.setHeader("device",device);
        httpPost.setHeader("externalDevice",externalDevice);
        httpPost.setHeader("dpi",dpi);
        httpPost.setHeader("clientLocale",clientLocale); 
        httpPost.setHeader("version",version);          
        httpPost.setHeader("versioncode",versioncode);       
        httpPost.setHeader("timestamp",timestamp);
        httpPost.setHeader("token",token);
    }

    /**
     * Parses the response as a single JSON object and posts it as msg.obj. A body that is not a
     * JSON object, such as a bare array, throws JSONException and becomes the error message
     * instead.
     */
    public void sendSuccessMessage(String result){
        try {
			
            Message msg = handler.obtainMessage();
            // The three senders each use their own what value so the receiving Handler can tell
            // success, error and network failure apart.
            msg.what = 0x60C60;
            JSONObject obj = new JSONObject(result);
			
            msg.obj = obj;			
            Log.e(TAG, "send success message");
            handler.sendMessage(msg);
	 	} catch (JSONException e) {
			sendErrorMessage();
			e.printStackTrace();
		}
		
    }

    public void sendErrorMessage(){
        Log.e(TAG, "send error message");
        Message msg = handler.obtainMessage();
        msg.what = 0x60C61;
        handler.sendMessage(msg);
    }

    /**
     * Posted for non-timeout exceptions and for the fourth timeout. It carries no payload.
     */
    public void sendNetworkMessage(){
        Log.e(TAG, "send network message");
        Message msg = handler.obtainMessage();
        msg.what = 0x60C62;
        handler.sendMessage(msg);
    }
    /**
     * Returns only the lower-cased language code, so a zh_CN locale gives "zh". The country is
     * logged but not returned.
     */
    public String getSystemLocale(Context mContext) {
		Locale locale = mContext.getResources().getConfiguration().locale;
		Log.e(TAG, "language=" + locale.getLanguage());
		Log.e(TAG, "country=" + locale.getCountry());
		return locale.getLanguage().toLowerCase();
	}
    
    /**
     * Joins a fixed prefix and the five values with underscores and returns
     * UpdateMD5Util.MD5Encode of the result. For example, device M, imei 1, version 2.0,
     * versioncode 20 and timestamp t give the prefix followed by "M_1_2.0_20_t". A null argument
     * appears as "null" in the joined text.
     */
    public static String getRequestToken(String device,String imei,String version,String versioncode,String timestamp ){
    	String originStr = "TOKEN_PREFIX_PLACEHOLDER_" + device + "_" + imei + "_" + version + "_" + versioncode + "_" + timestamp;
    	return UpdateMD5Util.MD5Encode(originStr);
    }
}
