package cn.com.talletia.android.securityauth.model;

import cn.com.talletia.android.securityauth.config.SSOAuthConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The stored result of a sign-in: the expiry time (Timestamp, in SSOAuthConfig's date pattern),
 * the encrypted password for a later silent login, the token, the user id and the user.
 */
public class SSOAuthResultData {
	/** A token that runs out within this time counts as expiring. */
	public static final long EXPIRING_MARGIN_MILLIS = 10 * 60 * 1000L;

	private String Timestamp;
	private String CryptoPassword;
	private String Token;
	private String UserId;
	private UserInfo UserInfo;

	/**
	 * True when the expiry time is past or within EXPIRING_MARGIN_MILLIS, or cannot be read.
	 */
	public boolean isExpiring() {
		try {
			Date exp = new SimpleDateFormat(SSOAuthConfig.getAuthDataDateFormart()).parse(Timestamp);
			return exp.getTime() - System.currentTimeMillis() <= EXPIRING_MARGIN_MILLIS;
		} catch (Exception e) {
			return true;
		}
	}

	public void setTimestamp(String timestamp) {
		Timestamp = timestamp;
	}

	public String getCryptoPassword() {
		return CryptoPassword;
	}

	public void setCryptoPassword(String cryptoPassword) {
		CryptoPassword = cryptoPassword;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public UserInfo getUserInfo() {
		return UserInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		UserInfo = userInfo;
	}
}
