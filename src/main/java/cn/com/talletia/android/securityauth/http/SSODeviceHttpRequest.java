package cn.com.talletia.android.securityauth.http;

/**
 * Registers this device to the user with the sign-in server. Flag "0" checks the device and binds
 * it while the user has room; "1" adds it at the user's request.
 */
public class SSODeviceHttpRequest extends SSOHttpRequest {
    private static final long serialVersionUID = 1L;
    private String UserId;
    private String Flag;
    /** Device id */
    private String DID;

    public SSODeviceHttpRequest() {
        super();
        webServicePath = "emm/auth";
        webServiceMethod = "service.jssm";
        CommandName = "RegDevice";
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setFlag(String flag) {
        Flag = flag;
    }

    public void setDID(String dID) {
        DID = dID;
    }
}
