package cn.com.talletia.android.securityauth.http;

/**
 * Reply to a device registration: RC "0" when the device is (now) bound to the user, "2" when the
 * user must add it or unbind another device first.
 */
public class SSODeviceHttpResponse extends SSOHttpResponse {
    private static final long serialVersionUID = 1L;
}
