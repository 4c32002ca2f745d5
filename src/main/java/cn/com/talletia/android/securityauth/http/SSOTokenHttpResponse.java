package cn.com.talletia.android.securityauth.http;

/**
 * Reply to a token check: RC "0" when the token is still valid.
 */
public class SSOTokenHttpResponse extends SSOHttpResponse {
    private static final long serialVersionUID = 1L;
}
