/*
 * Holds the fields shared by requests to the SSO server: token, app ID, language, device
 * description, network type and command name, each with a getter and setter. The device fields
 * take default values from android.os.Build when the object is created. The no-argument
 * constructor takes the server scheme flag, address and port from SSOAuthConfig, and the other
 * constructor takes them from the caller. Subclasses fill in CommandName and add their own fields.
 */
package cn.com.talletia.android.securityauth.http;

import android.os.Build;

import cn.com.talletia.android.http.model.BaseHttpRequest;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;

public class SSOHttpRequest extends BaseHttpRequest {
    private static final long serialVersionUID = 6454847009196970566L;

    /** 令牌 **/
    private String              Token;

    /** 应用ID **/
    private String              AppId;

    /** 语言ID：中文 */
    protected String              LangId                = "2052";

    /** 设备名称 */
    protected String              DN                    = Build.MODEL;

    /** 设备类型 */
    protected String              DT                    = "2";

    /** 设备型号 */
    protected String              DM                    = Build.MODEL;

    /** 设备品牌 */
    protected String              Br                    = Build.BRAND;

    /** OS版本 */
    protected String              OSVer                 = Build.VERSION.RELEASE;

    /** 网络类型 **/
    protected String              Net;
    
    /** 命令字 **/
    public  String              CommandName;
    
    public SSOHttpRequest() {
        // The server settings are read from SSOAuthConfig once, when this constructor runs.
        super(SSOAuthConfig.getAuthServerHttpsFlag(), SSOAuthConfig.getIp(), SSOAuthConfig.getPort());
        
    }

    /**
     * For a server other than the configured one. Device defaults still apply, because field
     * initializers run after the super call returns.
     */
    public SSOHttpRequest(boolean serverHttpsFlag, String serverIp, String serverPort) {
        super(serverHttpsFlag, serverIp, serverPort);
    }

    

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getAppId() {
        return AppId;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public String getLangId() {
        return LangId;
    }

    public void setLangId(String langId) {
        LangId = langId;
    }

    public String getDN() {
        return DN;
    }

    /**
     * DN and DM both start from Build.MODEL, but they are separate fields, so setting one leaves
     * the other unchanged.
     */
    public void setDN(String dN) {
        DN = dN;
    }

    public String getDT() {
        return DT;
    }

    public void setDT(String dT) {
        DT = dT;
    }

    public String getDM() {
        return DM;
    }

    public void setDM(String dM) {
        DM = dM;
    }

    public String getOSVer() {
        return OSVer;
    }

    public void setOSVer(String oSVer) {
        OSVer = oSVer;
    }

    public String getBr() {
        return Br;
    }

    public void setBr(String br) {
        Br = br;
    }

    public String getNet() {
        return Net;
    }

    public void setNet(String net) {
        Net = net;
    }

    public String getCommandName() {
        return CommandName;
    }

    /**
     * CommandName is also a public field, so it can be changed without this setter. Subclass
     * constructors assign it directly.
     */
    public void setCommandName(String commandName) {
        CommandName = commandName;
    }

}
