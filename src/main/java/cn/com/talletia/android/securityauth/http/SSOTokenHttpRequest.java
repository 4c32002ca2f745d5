/*
 * Request bean for the token check: it names the CheckToken command on the emm/auth service and
 * adds the user id, while the token comes through an inherited setter.
 */
package cn.com.talletia.android.securityauth.http;

/**
 * Checks a stored token with the sign-in server.
 */
public class SSOTokenHttpRequest extends SSOHttpRequest {
    private static final long serialVersionUID = 1L;
    private String UserId;

    public SSOTokenHttpRequest() {
        super();
        webServicePath = "emm/auth";
        webServiceMethod = "service.jssm";
        CommandName = "CheckToken";
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
