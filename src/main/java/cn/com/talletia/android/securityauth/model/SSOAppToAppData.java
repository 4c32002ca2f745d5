package cn.com.talletia.android.securityauth.model;

import java.io.Serializable;

/**
 * What one app asks of another when handing over the sign-in (extra "appToAppData"): the target
 * and source packages, the action and the asking app's id.
 */
public class SSOAppToAppData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String targetPackageName;
	private String srcPackageName;
	private String action;
	private String appId;

	public String getTargetPackageName() {
		return targetPackageName;
	}

	public void setTargetPackageName(String targetPackageName) {
		this.targetPackageName = targetPackageName;
	}

	public String getSrcPackageName() {
		return srcPackageName;
	}

	public void setSrcPackageName(String srcPackageName) {
		this.srcPackageName = srcPackageName;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
