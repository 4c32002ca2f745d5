package cn.com.talletia.android.securityauth.http;

import cn.com.talletia.android.securityauth.model.UserInfo;

/**
 * Reply to a login: the token's lifetime in seconds (TS), the encrypted password for later silent
 * logins (CryPass), the token, the user (UIF) and whether the device must be registered (needReg
 * "1").
 */
public class SSOLoginHttpResponse extends SSOHttpResponse {
    private static final long serialVersionUID = 1L;

    private String TS;
    private String CryPass;
    private String Token;
    private UserInfo UIF;
    private String needReg;

    public String getTS() {
        return TS;
    }

    public String getCryPass() {
        return CryPass;
    }

    public String getToken() {
        return Token;
    }

    public UserInfo getUIF() {
        return UIF;
    }

    public boolean needReg() {
        return "1".equals(needReg) || "true".equalsIgnoreCase(needReg);
    }
}
