/*
 * Stores one SSOAuthResultData record as JSON in an encrypted file, and reads it back, deletes it
 * or extracts its token. The directory and file name come from SSOAuthConfig. Each method looks up
 * the path on every call and creates a new FileStorageManager, so no state is kept besides the
 * Context.
 */
package cn.com.talletia.android.securityauth.manager;

import android.content.Context;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.filestorage.FileStorageManager;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.model.SSOAuthResultData;

public class SSOAuthDataFileManager {
	private static final String TAG = SSOAuthDataFileManager.class.getSimpleName();
	
	private Context context;
	
	public SSOAuthDataFileManager(Context context) {
		this.context = context;
	}
	
	/**
	 * 获取保存的token
	 * @return
	 */
	public String getToken() {
		SSOAuthResultData ssoData = readAuthDataFromFile();
		// Reads and decrypts the whole file on each call, and returns null whenever
		// readAuthDataFromFile gives null.
		return ssoData != null ? ssoData.getToken() : null;
	}
	
	/**
	 * 保存认证数据到加密文件
	 * 
	 * @param authResultData
	 * @return true 表示成功或数据为空，false 表示失败
	 */
	public boolean saveAuthDataToFile(SSOAuthResultData authResultData) {
		boolean result = false;
		// A null record counts as success and leaves any existing file untouched, so saved data
		// cannot be cleared this way; deleteAuthDataFile does that.
		if (authResultData == null) {
			result = true;
		} else {
			String strDir = SSOAuthConfig.getAuthDataFileDir();
			String strFileName = SSOAuthConfig.getAuthDataFileName();
			String strJson = JsonUtil.toJson(authResultData);

			FileStorageManager fm = new FileStorageManager(context);
			try {
				result = fm.encryptStringToFile(strDir, strFileName, strJson);
			} catch (Exception e) {
				Log.e(TAG, "createAuthDataFile error", e);
			}
		}

		return result;
	}
	
	/**
	 * 同步读取认证数据
	 * @return
	 */
	public SSOAuthResultData readAuthDataFromFile() {
		String strDir = SSOAuthConfig.getAuthDataFileDir();
		String strFileName = SSOAuthConfig.getAuthDataFileName();

		FileStorageManager fm = new FileStorageManager(context);
		String strJson = null;
		try {
			strJson = fm.decryptStringFromFile(strDir, strFileName);
		} catch (Exception e) {
			// The exception is not logged, and strJson stays null, so a decryption failure looks
			// like no saved data to callers.
			Log.e(TAG, "readAuthData error");
		}
		return strJson == null ? null : JsonUtil.fromJson(strJson, SSOAuthResultData.class);
	}
	
	/**
	 * 删除认证数据
	 * @return
	 */
	public boolean deleteAuthDataFile() {
		String strDir = SSOAuthConfig.getAuthDataFileDir();
		String strFileName = SSOAuthConfig.getAuthDataFileName();

		FileStorageManager fm = new FileStorageManager(context);
		// Returns the storage manager's result directly, with no exception handling here.
		return fm.deleteFile(strDir, strFileName);
	}
}
