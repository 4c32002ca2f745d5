package cn.com.talletia.android.securityauth.config;

import android.content.Context;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.resource.util.ResourceUtil;

import java.util.Map;

/**
 * Settings of the SSO sign-in, read from the app's XML map (res/xml/map_sso_config) by config().
 * Static, so one setting serves every manager in the process. Keys of the map:
 * sso_moa_package_name, sso_auth_server_https_flag, sso_auth_server_inner_ip/_port,
 * sso_auth_server_outer_ip/_port, sso_api_server_full_url_login, sso_device_unreg_url,
 * sso_auth_data_file_dir, sso_auth_data_file_name, sso_auth_data_date_format, sso_share_file_name.
 * A key the map leaves out keeps its current value.
 */
public class SSOAuthConfig {
	private static final String TAG = SSOAuthConfig.class.getSimpleName();

	private static String moaPackageName = "com.talletia.softda";
	private static boolean innerNet = false;
	private static boolean authServerHttpsFlag = false;
	private static final AuthServerIPPort authServerIPPort = new AuthServerIPPort();
	private static String apiServerFullURLLogin;
	private static String deviceUnregUrl;
	private static String authDataFileDir = "sso";
	private static String authDataFileName = "sso_auth_data";
	private static String authDataDateFormart = "yyyy-MM-dd HH:mm:ss";
	private static String ssoShareFileName = "sso_share";

	/** The inner-net and outer-net address and port of the sign-in server. */
	public static class AuthServerIPPort {
		private String innerIp;
		private String innerPort;
		private String outerIp;
		private String outerPort;

		public String getIp(boolean isInnerNet) {
			return isInnerNet ? innerIp : outerIp;
		}

		public String getPort(boolean isInnerNet) {
			return isInnerNet ? innerPort : outerPort;
		}
	}

	public static synchronized void config(Context context, String appId, int configXmlResId,
			ResourceUtil resourceUtil) throws Exception {
		Map<String, String> map = resourceUtil.getResourceHashMap(configXmlResId);
		moaPackageName = value(map, "sso_moa_package_name", moaPackageName);
		authServerHttpsFlag = Boolean.parseBoolean(value(map, "sso_auth_server_https_flag",
				String.valueOf(authServerHttpsFlag)));
		authServerIPPort.innerIp = value(map, "sso_auth_server_inner_ip", authServerIPPort.innerIp);
		authServerIPPort.innerPort = value(map, "sso_auth_server_inner_port", authServerIPPort.innerPort);
		authServerIPPort.outerIp = value(map, "sso_auth_server_outer_ip", authServerIPPort.outerIp);
		authServerIPPort.outerPort = value(map, "sso_auth_server_outer_port", authServerIPPort.outerPort);
		apiServerFullURLLogin = value(map, "sso_api_server_full_url_login", apiServerFullURLLogin);
		deviceUnregUrl = value(map, "sso_device_unreg_url", deviceUnregUrl);
		authDataFileDir = value(map, "sso_auth_data_file_dir", authDataFileDir);
		authDataFileName = value(map, "sso_auth_data_file_name", authDataFileName);
		authDataDateFormart = value(map, "sso_auth_data_date_format", authDataDateFormart);
		ssoShareFileName = value(map, "sso_share_file_name", ssoShareFileName);
		Log.i(TAG, "config read: " + map.size() + " entries for " + appId);
	}

	private static String value(Map<String, String> map, String key, String def) {
		String v = map.get(key);
		return StringUtil.isNotEmpty(v) ? v.trim() : def;
	}

	public static String getMoaPackageName() {
		return moaPackageName;
	}

	public static void setMoaPackageName(String name) {
		if (StringUtil.isNotEmpty(name)) {
			moaPackageName = name;
		}
	}

	public static boolean isInnerNet() {
		return innerNet;
	}

	public static void setInnerNet(boolean isInnerNet) {
		innerNet = isInnerNet;
	}

	public static boolean getAuthServerHttpsFlag() {
		return authServerHttpsFlag;
	}

	public static AuthServerIPPort getAuthServerIPPort() {
		return authServerIPPort;
	}

	/** The sign-in server's address for the current net. */
	public static String getIp() {
		return authServerIPPort.getIp(innerNet);
	}

	public static String getPort() {
		return authServerIPPort.getPort(innerNet);
	}

	/** A full login URL that overrides the one built from address and path, or null. */
	public static String getApiServerFullURLLogin() {
		return apiServerFullURLLogin;
	}

	/** The page where the user unbinds a device from the account. */
	public static String getDeviceUnregUrl() {
		return deviceUnregUrl;
	}

	public static String getAuthDataFileDir() {
		return authDataFileDir;
	}

	public static String getAuthDataFileName() {
		return authDataFileName;
	}

	/** The date pattern of the stored expiry time. */
	public static String getAuthDataDateFormart() {
		return authDataDateFormart;
	}

	public static String getSsoShareFileName() {
		return ssoShareFileName;
	}
}
