package cn.com.talletia.android.securityauth.http;

import java.io.Serializable;

/**
 * Base of the sign-in server's replies: result code (RC, "0" on success) and message (RM).
 */
public class SSOHttpResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String RC;
    private String RM;

    public String getRC() {
        return RC;
    }

    public String getRM() {
        return RM;
    }
}
