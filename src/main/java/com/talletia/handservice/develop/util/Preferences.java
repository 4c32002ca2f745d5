/*
 * Wraps the private SharedPreferences file named by Constant.SHAREPREFERENCES_NAME with typed read
 * and write methods and named accessors for app settings and timestamps. The constructor opens the
 * file and creates one Editor that every write reuses. Each write calls commit, which saves
 * synchronously and returns whether it succeeded. Reads without a default return -1 for numbers
 * and "" for strings, so a stored -1 looks the same as a missing key.
 */
package com.talletia.handservice.develop.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class Preferences {

	private SharedPreferences preferences = null;

	private SharedPreferences.Editor editor = null;
	
	private Context mContext = null;

	/**
	 * Equals the default that readInt and readLong use, so callers can test for a missing key;
	 * setSupportedCN relies on this.
	 */
	public static final int DEFAULTVALUE = -1;

	public Preferences(Context conetxt){
		mContext = conetxt;
		preferences = mContext.getSharedPreferences(Constant.SHAREPREFERENCES_NAME,Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public int readInt(String key) {
		return preferences.getInt(key, -1);
	}
	

	public int readInt(String key,int def) {
		return preferences.getInt(key, def);
	}

	public long readLong(String key) {
		return preferences.getLong(key, -1);
	}

	public long readLong(String key, long def) {
		return preferences.getLong(key, def);
	}

	public String readString(String key) {
		return preferences.getString(key, "");
	}
	
	/**
	 * def is unboxed for getBoolean, so a null def throws NullPointerException; writeBoolean
	 * unboxes value the same way.
	 */
	public Boolean readBoolean(String key, Boolean def){
		return preferences.getBoolean(key, def);
	}
	
	public String readString(String key, String def) {
		return preferences.getString(key, def);
	}

	public Boolean writeInt(String key, int value) {
		editor.putInt(key, value);
		return editor.commit();
	}

	public Boolean writeLong(String key, long value) {
		editor.putLong(key, value);
		return editor.commit();
	}
	
	public Boolean writeBoolean(String key, Boolean value){
		editor.putBoolean(key, value);
		return editor.commit();
	}
	/**
	 * 写入String型数据。
	 */
	public Boolean writeString(String key, String value) {
		editor.putString(key, value);
		return editor.commit();
	}

	/**
	 * clear preferences
	 */
	public void clearPrefrences(){
		// Removes every key in the file, including the first-language marker, so setSupportedCN
		// writes again afterwards; the commit result is discarded.
		editor.clear().commit();
	}
	
	/**
	 * remove key from preference
	 */
	public void remove(String key){
		editor.remove(key).commit();
	}
	
	public void setPlaySoundTime(){
		writeLong("play_sound", System.currentTimeMillis());
	}
	
	public long getPlaySountLastTime(){
		return readLong("play_sound");
	}
	
	public void set123FaqsSuccessTime(){
		writeLong("first_three_faqs_times", System.currentTimeMillis());
	}
	
	/**
	 * Writes -1, the same value readLong returns for an absent key, so get123FaqsSuccessTime
	 * cannot tell a cleared time from one never set.
	 */
	public void set123FaqClearTime(){
		writeLong("first_three_faqs_times", -1);
	}
	
	public long get123FaqsSuccessTime(){
		return readLong("first_three_faqs_times");
	}
	
	public void set123FaqsStatus(boolean status){
		writeBoolean("first_three_faqs_status", status);
	}
	
	public boolean get123FaqsStatus(){
		return readBoolean("first_three_faqs_status", false);
	}


	public void setEvaluateTime() {
		writeLong("evaluate_time", System.currentTimeMillis());
	}
	
	public long getEvaluateTime(){
		return readLong("evaluate_time");
	}

	public void setUpdateTime() {
		writeLong("update_time", System.currentTimeMillis());
	}
	
	public long getUpdateTime(){
		return readLong("update_time");
	}


	public boolean getUserAgree(){
		return readBoolean("user_agree", false);
	}

	public void setUserAgree(boolean value){
		writeBoolean("user_agree", value);
	}

	public boolean getIsstatisticsSucc(){
		return readBoolean("statistics_succ", false);
	}

	public void setIsstatisticsSucc(boolean value){
		writeBoolean("statistics_succ",value);
	}

	public void setGuideVisiable(boolean isVisiable){
		writeBoolean("guide_visiable", isVisiable);
	}
	
	public boolean getGuideVisiable(){
		// Defaults to true, so the guide shows until it is set to false.
		return readBoolean("guide_visiable",true);
	}
	
	public void setSupportedCN(){
		// Runs only while is_first_set_language is absent and so reads as DEFAULTVALUE. It stores
		// true under language_is_zh_CN and sets the marker to 1, so later calls change nothing.
		if(readInt("is_first_set_language")==DEFAULTVALUE){
			String cuntry = Locale.getDefault().getCountry();
			String lanuage = Locale.getDefault().getLanguage();
			writeBoolean("language_is_zh_CN", true);
			writeInt("is_first_set_language", 1);
		}
	}
	
	public boolean isSupportedCN(){
		return readBoolean("language_is_zh_CN", false);
	}
	public void setNotUpdateTimes(int value){
		writeInt("user_not_update_time", value);
	}

	public int getNotUpdateTimes(){

		// Defaults to 1, not -1, when the key has never been written.
		return readInt("user_not_update_time",1);
	}
	
	
	public void setUsername(String value){
		writeString("username", value);
	}

	public String getUsername(){
		return readString("username", "");
	}
	
	public void setUserPwd(String value){
		writeString("usercode", value);
	}
	
	public String getUserPwd(){
		return readString("usercode", "");
	}
	
	public boolean isNotification(){
		// Defaults to true when never written, like auto_update_switch below.
		return readBoolean("notification_switch", true);
	}
	
	public void setNotification(boolean value){
		writeBoolean("notification_switch", value);
	}
	
	public boolean isAutoUpdate(){
		return readBoolean("auto_update_switch", true);
	}
	
	public void setAutoUpdate(boolean value){
		writeBoolean("auto_update_switch", value);
	}
	
	public boolean isUpdateMsgNotified(){
		return readBoolean("update_msg_notified", false);
	}
	
	public void setUpdateMsgNotified(boolean value){
		writeBoolean("update_msg_notified", value);
	}
		
}
