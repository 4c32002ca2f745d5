package cn.com.talletia.android.securityauth.model;

import java.io.Serializable;

/**
 * The signed-in user as the sign-in server describes it: name (CNM), user id (UID) and
 * department (DPNM). Field names are those of the server's JSON.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String CNM;
	private String UID;
	private String DPNM;

	public String getCNM() {
		return CNM;
	}

	public String getUID() {
		return UID;
	}

	public String getDPNM() {
		return DPNM;
	}

	@Override
	public String toString() {
		return "UserInfo [CNM=" + CNM + ", UID=" + UID + ", DPNM=" + DPNM + "]";
	}
}
