/*
 * Base class holding state shared by SSO managers: the context, appId, dialog flag, a ResourceUtil
 * and an SSOAuthDataFileManager, all set in the constructor. It reads, writes and deletes the
 * persisted auth result, builds that record from a login response, keeps a per-app gesture-lock
 * flag in shared preferences, checks whether the MOA package is installed, and sends broadcasts to
 * start, stop or restart a push service. Its static helpers and network setters write to
 * SSOAuthConfig, whose settings are not tied to one instance.
 */
package cn.com.talletia.android.securityauth.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.resource.util.ResourceUtil;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.http.SSOLoginHttpResponse;
import cn.com.talletia.android.securityauth.model.SSOAuthResultData;
import cn.com.talletia.android.securityauth.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class SSOAuthManager {
	private static final String TAG = SSOAuthManager.class.getSimpleName();

	/**
	 * Also keys the gesture-lock preference as "UseGestureLock_" plus appId, so each app keeps its
	 * own flag.
	 */
	protected String appId;
	
	protected Context context;
	private SSOAuthDataFileManager authDataFileManager;
	
	protected boolean isShowDialogFlag = true;
	

	/**
	 * 获取token
	 * @return
	 */
	public String getToken() {
		// Returns null only if the file manager is unset; the constructors shown always set it.
		return (authDataFileManager != null) ? authDataFileManager.getToken() : null;
	}
	

	protected ResourceUtil resourceUtil;
	
	public UserInfo getUserInfo(){
		UserInfo info = null;
		if (authDataFileManager != null) {
			SSOAuthResultData objSSOAuthResultData = authDataFileManager.readAuthDataFromFile();
			if (objSSOAuthResultData != null) {
				info = objSSOAuthResultData.getUserInfo();
			}
		}
		
		return info;
	}
	
	/**
	 * Stops push first, then returns whether the auth data file was deleted.
	 */
	public boolean logout(){
		stopPushService();
		return authDataFileManager.deleteAuthDataFile();
	}

	/**
	 * Subclasses read resourceUtil and isShowDialogFlag right after super, so they must be set
	 * here.
	 */
	public SSOAuthManager(Context context, String appId, boolean isShowDialogFlag) {
		this.context = context;
		this.appId = appId;
		authDataFileManager = new SSOAuthDataFileManager(context);
		resourceUtil = new ResourceUtil(context);
		this.isShowDialogFlag = isShowDialogFlag;
		
	}
	
	public SSOAuthManager(Context context, String appId) {
		this(context, appId, true);
	}
	
	
	public SSOAuthResultData readAuthData() {
		SSOAuthResultData result = authDataFileManager
				.readAuthDataFromFile();
		return result;
	}
	
	public boolean saveAuthData(SSOAuthResultData authResultData){
		boolean result = authDataFileManager
				.saveAuthDataToFile(authResultData);
		return result;
		
	}
	
	
	/**
	 * 判断是否启动手势密码
	 * @return 开启：true 未开启：false
	 */
	public boolean ifUseGestureLock(){
		// A missing key reads as 0 and so means false; setUseGestureLock stores 1 or 0.
		int iUseGestureLock = SharedPreferencesUtil.getInstance(context).
				getInt(SSOAuthConfig.getSsoShareFileName(), "UseGestureLock_" + appId, 0);
		return iUseGestureLock != 0;
	}
	
	public void setUseGestureLock(boolean ifUseGestureLock){
		int i = ifUseGestureLock ? 1 : 0;
		SharedPreferencesUtil.getInstance(context).
				addOrModifyInt(SSOAuthConfig.getSsoShareFileName(), "UseGestureLock_" + appId, i);
	}
	
	
	public boolean hasMOAInstalled() {
		// Returns true only when getPackageInfo returns a non-null result; NameNotFoundException
		// gives false.
		boolean hasMOAInstalled = true;
		try {
			PackageInfo pkInfo = context.getPackageManager().getPackageInfo(
					SSOAuthConfig.getMoaPackageName(), 0);
			if (pkInfo != null) {
				return hasMOAInstalled;
			} else
				return false;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	
	protected void saveSSOAuthResultData(String userID,
			final SSOLoginHttpResponse responseModelVO) {
		try {
			SSOAuthResultData objSSOAuthResultData = new SSOAuthResultData();
			// TS is taken as seconds until expiry, not an absolute time: "3600" becomes 3600000 ms
			// added to the current time, then formatted with the configured pattern.
			String serverTimeExp = responseModelVO.getTS();
			long serverTimeExpLongMillis = Long.valueOf(serverTimeExp) * 1000;

			long currentTime = System.currentTimeMillis();
			Date dateExp = new Date(currentTime + serverTimeExpLongMillis);
			SimpleDateFormat df1 = new SimpleDateFormat(SSOAuthConfig.getAuthDataDateFormart());
			String strDataExp = df1.format(dateExp);

			objSSOAuthResultData.setTimestamp(strDataExp);
			objSSOAuthResultData.setCryptoPassword(responseModelVO.getCryPass());
			objSSOAuthResultData.setToken(responseModelVO.getToken());
			objSSOAuthResultData.setUserId(userID);

			objSSOAuthResultData.setUserInfo(responseModelVO.getUIF());

			// A failed save is only logged; the caller is not told.
			if (saveAuthData(objSSOAuthResultData)) {
				Log.i(TAG , "saveSSOAuthResultData sucess");
			} else {
				Log.e(TAG , "saveSSOAuthResultData failed");
			}
		} catch (NumberFormatException e) {
			Log.e(TAG, "saveSSOAuthResultData NumberFormatException",e);
			
		} catch (Exception e) {
			Log.e(TAG, "saveSSOAuthResultData Exception",e);
		}
	}
	
	
	/**
	 * 配置连接类型
	 * @param isInnerNet true：内网，</br> false：外网
	 */
	public void configConnectionType(boolean isInnerNet){
		// The network type set here is used for later requests, including the EMM download in the
		// login manager.
		SSOAuthConfig.setInnerNet(isInnerNet);
	}
	
	
	/**
	 * 配置连接类型,使用内网
	 */
	public void configToInnerNet(){
		SSOAuthConfig.setInnerNet(true);
	}
	
	/**
	 * 配置连接类型,使用外网
	 */
	public void configToOuterNet(){
		SSOAuthConfig.setInnerNet(false);
	}
	
	/**
	 * 设置配置文件
	 * @param configXmlResId
	 */
	public void config(int configXmlResId) {
		try {
			SSOAuthConfig.config(context, appId,configXmlResId, resourceUtil);
		} catch (Exception e) {
			Log.w(TAG, "config error",e);
		}

	}
	/**
	 * 启动push服务
	 */
	protected void startPushService() {
		Log.i(TAG, "startPushService");
		// Only sends the broadcast; whatever receives it decides what starts.
		context.sendBroadcast(new Intent("cn.com.talletia.emm.push.receiver.action.START"));
	}
	/**
	 * 停止push服务
	 */
	protected void stopPushService(){
		Log.i(TAG, "stopPushService");
		context.sendBroadcast(new Intent("cn.com.talletia.emm.push.receiver.action.STOP"));
	}
	/**
	 * 重启push服务
	 */
	protected void restartPushService(){
		Log.i(TAG, "restartPushService");
		context.sendBroadcast(new Intent("cn.com.talletia.emm.push.receiver.action.RESTART"));
	}
	
	/**
	 * 设置MOApackageName
	 * @param moaPackageName
	 */
	public static void setMoaPackageName(String moaPackageName){
		SSOAuthConfig.setMoaPackageName(moaPackageName);
	}
	
	
	/**
	 * 从map_sso_config.xml文件中获取MOApackageName
	 * @param ctx
	 */
	public static String getMoaPackageNameFromSSOConfigXml(Context ctx){
		// Returns null when the resource map is empty or the key is missing, and also when any
		// Throwable is caught.
		String strMoaPackageName = null;
		try {
			ResourceUtil objresourceUtil = new ResourceUtil(ctx);
			int ssoXmlId = objresourceUtil.getResourceIdResNameAndResType("map_sso_config", "xml");
			Map<String, String> configMap = objresourceUtil.getResourceHashMap(ssoXmlId);
			if (StringUtil.isNotEmptyObj(configMap)) {
				strMoaPackageName = configMap.get("sso_moa_package_name");
				if (StringUtil.isNotEmpty(strMoaPackageName)) {
					Log.i(TAG, "getMoaPackageNamefrom map_sso_config.xml success");
				}else {
					Log.i(TAG, "getMoaPackageNamefrom map_sso_config.xml error : strMoaPackageName is null");
				}
			}else {
				Log.i(TAG, "getMoaPackageNamefrom map_sso_config.xml error : configMap is null");
			}
			
		} catch (Throwable e) {
			Log.w(TAG, "getMoaPackageNameFromSSOConfigXml error",e);
		} 
		return strMoaPackageName;
	}


	public boolean isShowDialogFlag() {
		return isShowDialogFlag;
	}


	/**
	 * Handlers built later read the field at that time; an SSOAuthDeviceManager built in the
	 * subclass constructor keeps the value it received then.
	 */
	public void setShowDialogFlag(boolean isShowDialogFlag) {
		this.isShowDialogFlag = isShowDialogFlag;
	}

	

}
