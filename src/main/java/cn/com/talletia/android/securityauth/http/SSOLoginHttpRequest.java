/*
 * Login request that fixes the endpoint path, the method name and the GetSecurityCode command, and
 * adds EToken, app version and login parameter fields. A full login URL from SSOAuthConfig, when
 * it is set, replaces the URL built by the parent class.
 */
package cn.com.talletia.android.securityauth.http;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;

public class SSOLoginHttpRequest extends SSOHttpRequest{
    private static final long serialVersionUID = 689852894183295107L;
    private static final String TAG = SSOLoginHttpRequest.class.getSimpleName();
    private String EToken;
    /** 应用版本 **/
    private String AppVer;
    /** 登录参数 */
    private String LF;

    public SSOLoginHttpRequest(){
        super();
        webServicePath = "emm/login";
        webServiceMethod = "service.jssm";     
        CommandName = "GetSecurityCode";
    }
    
    /**
     * Both constructors set the same endpoint fields after the parent constructor has run, so they
     * differ only in where the server scheme, address and port come from.
     */
    public SSOLoginHttpRequest(boolean serverHttpsFlag, String serverIp, String serverPort){       
        super(serverHttpsFlag, serverIp, serverPort);
        webServicePath = "emm/login";
        webServiceMethod = "service.jssm";
        CommandName = "GetSecurityCode";
    }
    
    @Override
	public String genRequestUrl() {
		// The override is read again on every call. A non-empty value wins, and a null or empty
		// value falls back to the parent's URL.
		String strFullURL = SSOAuthConfig.getApiServerFullURLLogin();
		if (StringUtil.isNotEmpty(strFullURL)) {
			Log.i(TAG, "Use Full Url");
			return strFullURL;
		} else {
			Log.i(TAG, "Use genRequestUrl");
			return super.genRequestUrl();
		}
	}

    public String getEToken() {
        return EToken;
    }
    
    public String getLF() {
        return LF;
    }

    public void setLF(String lF) {
        LF = lF;
    }

    public void setEToken(String eToken) {
        EToken = eToken;
    }

    public String getAppVer() {
        return AppVer;
    }

    public void setAppVer(String appVer) {
        AppVer = appVer;
    }

}
