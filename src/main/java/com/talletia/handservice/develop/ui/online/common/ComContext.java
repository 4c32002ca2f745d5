/*
 * Static helper shared across the FAQ screens: it classifies the active network, stores and reads
 * string settings in one private SharedPreferences file, and keeps process-wide click records in
 * static maps. Hit statistics flow from addHit into hitDataMap and are turned into a JSON-like
 * string by hitDataToJson. saveHitToCache persists that string under Constant.HIT_DATA, and
 * sendHitToServer later reads it back, sends it and blanks it. killAccess ties the teardown
 * together and must save hits before clearing them. Activities registered with addStackList are
 * held until killActivity finishes them all.
 */
package com.talletia.handservice.develop.ui.online.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.online.SizeAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

public class ComContext {
    private static String LOG_TAG = "ComContext";
    
    /**
     * Values returned by getApnType; -1 also covers any active network that is neither Wi-Fi nor
     * mobile.
     */
    private static int APN_TYPE_NOKNOW = -1;
    private static int APN_TYPE_CMNET = 1;
    private static int APN_TYPE_CMWAP = 2;
    private static int APN_TYPE_WIFI = 3;
    
    public static final String PROXY_IP = "PROXY_IP";
    public static final String PROXY_PORT = "PROXY_PORT";
    public static final String IS_WAP = "IS_WAP";
    public static final String IS_WAP_YES = "Y";
    public static final String IS_WAP_NO = "N";
    
    /**
     * Outer key is a category such as faqHitArray; each inner map stores a key as both key and
     * value, so it works as a set. hitDataToJson may add categories mapped to null.
     */
    private static Map<String, Map<String, Object>> hitDataMap = new HashMap<String, Map<String, Object>>();
    //点击列表中某个 faq 的记录
    public static Map<String, String> FaqClickRecordMap = new HashMap<String, String>();
    //点击收藏其中某个 faq 的记录
    public static Map<String, String> FaqFavorityClickRecordMap = new HashMap<String, String>();
    /**
     * Emptied by killAccess through clearDetailClickRecord, and not by clearClickRecord.
     */
    public static Map<String, String> DetailClickMap = new HashMap<String, String>();
    public static ArrayList<Integer> FaqIdList = new ArrayList<Integer>();
    //手机数据
    public static final String PHONE_AGENT = "PHONEAGENT";
    public static final String PHONE_IMEI = "IMEI";
    public static final String PHONE_VERSION = "VERSION";
    public static final String PHONE_INNERVERSION = "INNERVERSION";
    public static final String PHONE_OS = "ANDROID";
    
    /**
     * True only for the mobile-with-default-proxy case; Wi-Fi, direct mobile and no network all
     * give false.
     */
    public static boolean isWap(Context mContext){
        int type = getApnType(mContext);
        LogUtils.debug(LOG_TAG,"APN_TYPE="+type);
        return type == APN_TYPE_CMWAP ? true:false;
    }
    
    public static int getApnType(Context mContext){
        int type = -1;
        ConnectivityManager connMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo  = connMgr.getActiveNetworkInfo();
        
           // No active network at all reports APN_TYPE_NOKNOW.
           if(networkInfo == null){
              type  = APN_TYPE_NOKNOW;
           }else{
               int nType = networkInfo.getType();
               LogUtils.debug("接入点:"+nType, LOG_TAG);
              if(nType == ConnectivityManager.TYPE_WIFI){//当前接入点为WIFI
                  LogUtils.debug("当前为wifi接入点", LOG_TAG);
                  type = APN_TYPE_WIFI;
               }else if(nType == ConnectivityManager.TYPE_MOBILE){
                   // The APN name is only logged; the classification below depends solely on the
                   // system default proxy.
                   String typeName = networkInfo.getExtraInfo();
                   if(typeName == null || "".equals(typeName)){
                       LogUtils.debug("GPRS接入点名称 未知", LOG_TAG);
                   }else{
                       LogUtils.debug("GPRS接入点名称="+typeName, LOG_TAG);
                   }
                   //GPRS接入点
                   Proxy mProxy = new Proxy();
                   String  host = Proxy.getDefaultHost();
                   int port = Proxy.getDefaultPort();
                   // A null or empty host, or a port of -1, means no default proxy and counts as
                   // APN_TYPE_CMNET; a host with a real port, such as port 80, gives
                   // APN_TYPE_CMWAP.
                   if(host == null || "".equals(host) || port == -1){//当前为CMNET网络
                       LogUtils.debug("当前为GPRS_NET接入点", LOG_TAG);
                       type = APN_TYPE_CMNET;
                   }else{
                       LogUtils.debug("当前为GPRS_WAP接入点", LOG_TAG);
                       LogUtils.debug("代理"+host+":"+port, LOG_TAG);
                       type = APN_TYPE_CMWAP;
                   }
               }
            
              
            } 
        
        return type;
    }

    
    /**
     * mContext must be an Activity because of the cast. Hits are saved before clearHitData, so
     * pending statistics survive in preferences; in the reverse order, the empty-template string
     * would overwrite them.
     */
    public static void killAccess(Context mContext){
        saveHitToCache((Activity)mContext);
        clearHitData();
        clearDetailClickRecord();
        //终止小助手后台服务
        if(isServiceRuning(mContext, Constant.FAQ_UPDATE_SERVICE)){
           Intent mService = new Intent().setClassName(mContext, Constant.FAQ_UPDATE_SERVICE);
           mContext.stopService(mService);
        }
        // The broadcast name is also matched against running service class names and stopped with
        // stopService.
        if(isServiceRuning(mContext, Constant.FAQ_UPDATE_BROADCAST)){
            Intent mBroadCast = new Intent().setClassName(mContext, Constant.FAQ_UPDATE_BROADCAST);
            mContext.stopService(mBroadCast);
        }
        
    }
    
    /**
     * Compares the exact class name against at most 20 running services reported by
     * ActivityManager; returns false when none match.
     */
    public static boolean isServiceRuning(Context mContext,String serviceClassName){
        ActivityManager mActivityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> mRunServiceList = mActivityManager.getRunningServices(20);
        for (int i = 0; i < mRunServiceList.size(); i++) {
            if (serviceClassName.equals(mRunServiceList.get(i).service.getClassName())) {
                return true;
            }
        }
      
        return  false;
    }
    /**
     * hitDataToJson never returns null or empty, so this always overwrites HIT_DATA, with the
     * all-empty template when nothing was recorded.
     */
    public static void saveHitToCache(Activity mAct) {
        String data = hitDataToJson();
        if (null != data && !"".equals(data)) {
            writeConfig(mAct, Constant.HIT_DATA, data);
        }
    }

    /**
     * Only a missing key (null) skips the send; an empty string left by an earlier send is still
     * non-null. The stored value is blanked after the send call rather than removed.
     */
    public static void sendHitToServer(Activity mAct) {
        String hitData = ComContext.getConfig(mAct, Constant.HIT_DATA);
        if (hitData != null) {
            Map<String, String> pmap = new HashMap<String, String>();
            pmap.put("value", hitData);
            FaqDataUtils.sendDataToServer(pmap, mAct, 1000111);
            LogUtils.debug("发送的数据：" + hitData, LOG_TAG);
            writeConfig(mAct, Constant.HIT_DATA, "");
        }
    }
    
    /**
     * Per-FAQ variant: hands the single id to FaqDataUtils and leaves the stored HIT_DATA
     * untouched.
     */
    public static void sendHitToServer(Activity mAct,int faqId) {
    	FaqDataUtils.sendFaqHitToServer(faqId, mAct); 
    	Log.e(LOG_TAG, "send hit to server");
    }

    /**
     * All settings share the private preferences file named Constant.CONFIG; commit writes
     * synchronously before returning.
     */
    public static void writeConfig(Context ctx, String param, String value) {
        SharedPreferences sp =
            ctx.getSharedPreferences(Constant.CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(param, value);
        edit.commit();
    }

    /**
     * Returns null when the key has never been written.
     */
    public static String getConfig(Context ctx, String param) {
        SharedPreferences sp =
            ctx.getSharedPreferences(Constant.CONFIG, Context.MODE_PRIVATE);
        String result = sp.getString(param, null);
        return result;
    }

    /**
     * Removes every key in the file, including HIT_DATA and LANGUAGE.
     */
    public static void clearConfig(Context ctx) {
        SharedPreferences sp =
            ctx.getSharedPreferences(Constant.CONFIG, Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    /**
     * Replaces the JVM default locale and the base context's resource configuration, then persists
     * lang under Constant.LANGUAGE in the same preferences file.
     */
    public static void setLanguage(Activity act, String lang) {
        String languageToLoad = lang;
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        act.getBaseContext().getResources().updateConfiguration(config, null);
        ComContext.writeConfig(act.getApplicationContext(), Constant.LANGUAGE, lang);
    }

    /**
     * Produces a 14-digit timestamp in the default time zone whose text order matches time order.
     */
    public static String getUpdateTime() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sf.format(new Date());
    }

    /**
     * The layout must contain R.id.title_text; the title is the device model, a space and the
     * localized word for key, sized from 14 through SizeAdapter.
     */
    public static void setFAQHeaderTitle(Activity mAct, String key) {
        TextView tips_view = (TextView) mAct.findViewById(R.id.title_text);
        tips_view.setText(Build.MODEL + " " + StringUtils.getWordString(key));
        tips_view.setTextSize(SizeAdapter.dispatch(14));
    }

    /**
     * Affects only this activity's window.
     */
    public static void hideKeyWord(Activity mAct) {
        mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Holds strong references to every registered activity until killActivity runs; adding the
     * same activity twice stores it twice.
     */
    private static Stack<Activity> stackList = new Stack<Activity>();
    public static void addStackList(Activity act){
        stackList.add(act);
    }
    /**
     * Finishes activities in the order they were added and skips null entries. It then empties the
     * stack, so later registrations start fresh.
     */
    public static void killActivity(){
        if(stackList.size() > 0){
            int size = stackList.size();
            for (int i = 0; i < size; i++) {
                Activity act = stackList.get(i);
                if (act != null) {
                    act.finish();
                }
            }
            stackList.clear();
        }

    }

    /**
     * 添加点击统计记录
     * 
     * @param type 点击的项目
     * @param key 点击的关键字
     * @return
     */
    public static boolean addHit(String type, String key) {
        // Returns false only when the key is already recorded under that type, e.g.
        // addHit("keyArray", "5") twice gives true and then false.
        boolean isSuc = true;
        if (hitDataMap.containsKey(type)) {
            Map<String, Object> map = hitDataMap.get(type);
            if (!map.containsKey(key)) {
                map.put(key, key);
            } else {
                isSuc = false;
            }
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(key, key);
            hitDataMap.put(type, map);
        }
        return isSuc;
    }

    /**
     * 将所有用户点击的数据 转储到 JSON字符串
     * 
     * @return
     */
    public static String hitDataToJson() {
        StringBuffer buff = null;
        String data = "";
        if (!hitDataMap.isEmpty()) {
            buff = new StringBuffer(1024);
            buff.append("{");
            // Missing categories are inserted with a null map so all four names appear in the
            // output. This modifies hitDataMap itself, so the map stays non-empty until
            // clearHitData.
            if (!hitDataMap.containsKey("faqHitArray")) {
                hitDataMap.put("faqHitArray", null);
            }
            if (!hitDataMap.containsKey("attentionArray")) {
                hitDataMap.put("attentionArray", null);
            }
            if (!hitDataMap.containsKey("channelHitArray")) {
                hitDataMap.put("channelHitArray", null);
            }
            if (!hitDataMap.containsKey("keyArray")) {
                hitDataMap.put("keyArray", null);
            }
            // key:faqHitArray value:[Object,Object,Object]
            for (String keyType : hitDataMap.keySet()) {
                buff.append("\"" + keyType + "\"");
                buff.append(":");
                // {"faqHitArray":"1,2,3,4",
                buff.append("\"");
                Map<String, Object> map = hitDataMap.get(keyType);
                if (map != null && !map.isEmpty()) {
                    StringBuffer tmp = new StringBuffer(50);
                    for (String key : map.keySet()) {
                        tmp.append(key);
                        tmp.append(",");
                    }
                    String val = tmp.toString();
                    // Drops the trailing comma after the last key.
                    val = val.substring(0, val.length() - 1);
                    buff.append(val);
                }
                buff.append("\"");
                buff.append(",");
            }
            data = buff.toString();
            // Swaps the final comma for the preIsSuccess flag and the closing brace.
            data = data.substring(0, data.length() - 1) + ",\"" + Constant.PREIS_SUCCESS + "\":\"true\"}";
        } else {
            // Same shape when nothing was recorded, with every category empty.
            data= "{\"faqHitArray\":\"\",\"attentionArray\":\"\",\"channelHitArray\":\"\",\"keyArray\":\"\",\"preIsSuccess\":\"true\"}";
        }
        
        return data;
    }
    
    /**
     * 清空 点击记录
     */
    public static void clearHitData(){
        hitDataMap.clear();
    }
    /**
     * 查看是否点击了该条 faq
     * @param key
     * @return
     */
    public static boolean isClickThisFaq(String key){
        // Checks whether the key has already been recorded as clicked.
        return FaqClickRecordMap.containsKey(key) ? true : false;
    }
    
    /**
     * 添加点击某条 faq 记录
     * @param key
     */
    public static void addClickFaqRecord(String key){
        // Adding a key that is already present changes nothing.
        if(!isClickThisFaq(key)){
            FaqClickRecordMap.put(key, key);
        }
    }
    
    /**
     * 查看是否点击了该条 faq 的收藏
     * @param key
     * @return true 是， false否
     */
    public static boolean isClickFavorityThisFaq(String key){
        return FaqFavorityClickRecordMap.containsKey(key) ? true : false;
    }
    
    /**
     * 添加已点击收藏的 faq
     * @param key
     */
    public static void addClickFaqFavorityRecord(String key){
        if(!isClickFavorityThisFaq(key)){
            FaqFavorityClickRecordMap.put(key, key);
        }
    }
    /**
     * 清空点击详细FAQ的记录
     */
    private static void clearDetailClickRecord(){
        DetailClickMap.clear();
    }
    
    /**
     * 清除所有点击不统计的相关记录， 清除之后， 每次点击都会进行统计
     */
    public static void clearClickRecord(){
        // DetailClickMap and the hit statistics are left untouched.
        FaqClickRecordMap.clear();
        FaqFavorityClickRecordMap.clear();
    }
    
    /**
     * Fills mobileData under the PHONE_* keys, and repeated calls overwrite earlier values. The
     * two version strings come from string resources, not from the package info read by
     * getPhoneVersion and getInnerVersion.
     */
    public static void initMobileData(Activity mAct){
        //PHONEAGENT
        String agent = getPhoneAgent(mAct);
        mobileData.put(PHONE_AGENT, agent);
        LogUtils.debug("PHONEAGENT:"+agent, LOG_TAG);
        //IMIE
        String imie = getIMEI(mAct);
        mobileData.put(PHONE_IMEI, imie);
        LogUtils.debug("IMEI:"+imie, LOG_TAG);
        //VERSION
        String version = mAct.getResources().getString(R.string.versionname);
        mobileData.put(PHONE_VERSION, version);
        LogUtils.debug("VERSION:"+version, LOG_TAG);
        //innerversion
        String innerversion = mAct.getResources().getString(R.string.innerversion);
        mobileData.put(PHONE_INNERVERSION, innerversion);
        LogUtils.debug("INNERVERSION:"+innerversion, LOG_TAG);
    }
    
    /**
     * Empty until initMobileData has run.
     */
    public static Map<String,String> mobileData = new HashMap<String, String>();
   
    /***
     * 获取当前应用的 versionCode
     * 
     * @return
     */
     public static String getInnerVersion(Activity mAct) {
         // Stays 0 when the package lookup throws, so the result is then "0".
         int versionCode = 0;
         try {
             PackageInfo ApkInfo =
                 mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), 0);
             versionCode = ApkInfo.versionCode;
         } catch (Exception e) {
             e.printStackTrace();
         }
         Log.e("ComContext", "versionCode=" + versionCode);
         return "" + versionCode;
     }

    /**
     * 获取当前小助手的版本
     * @return
     */
    public static String getPhoneVersion(Activity mAct) {
        // Returns "" when the lookup throws; a null versionName becomes the text "null" through
        // concatenation.
        String versionName = "";
        try {
            PackageInfo ApkInfo =
                mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), 0);
            versionName = ApkInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("ComContext", "versionName=" + versionName);
        return "" + versionName;
    }
    /**
     * 获取IMEI
     */
    public static String getIMEI(Activity mAct){
        TelephonyManager telephonyManager = (TelephonyManager)mAct.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }
    /**
     * 获取手机代理信息
     */
    public static String getPhoneAgent(Activity mAct){
        // Builds model/ANDROIDrelease/WIDTHxHEIGHT with no separator between ANDROID and the
        // release. For example, model X1 on 4.4 at 720 by 1280 pixels gives
        // X1/ANDROID4.4/720x1280.
        DisplayMetrics dm = new DisplayMetrics();
        mAct.getWindowManager().getDefaultDisplay().getMetrics(dm);
        StringBuffer buffer = new StringBuffer(50);
        buffer.append(android.os.Build.MODEL);
        buffer.append("/");
        buffer.append(PHONE_OS);
        buffer.append(android.os.Build.VERSION.RELEASE);
        buffer.append("/")
              .append(dm.widthPixels).append("x")
              .append(dm.heightPixels);
        
        return buffer.toString();
    }
}
