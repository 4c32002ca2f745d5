/*
 * Stand-in for the maker's http library (outside code that cannot be had): the base of a request
 * bean. It holds the server's scheme, address and port and the service path and method, from which
 * it builds the URL; these fields are transient, so only a subclass's own fields form the JSON body.
 */
package cn.com.talletia.android.http.model;

import java.io.Serializable;

public class BaseHttpRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	protected transient boolean serverHttpsFlag;
	protected transient String serverIp;
	protected transient String serverPort;
	protected transient String webServicePath;
	protected transient String webServiceMethod;

	public BaseHttpRequest(boolean serverHttpsFlag, String serverIp, String serverPort) {
		this.serverHttpsFlag = serverHttpsFlag;
		this.serverIp = serverIp;
		this.serverPort = serverPort;
	}

	/** scheme://ip[:port]/path/method */
	public String genRequestUrl() {
		StringBuilder url = new StringBuilder(serverHttpsFlag ? "https://" : "http://").append(serverIp);
		if (serverPort != null && serverPort.length() > 0) {
			url.append(':').append(serverPort);
		}
		if (webServicePath != null && webServicePath.length() > 0) {
			url.append('/').append(webServicePath);
		}
		if (webServiceMethod != null && webServiceMethod.length() > 0) {
			url.append('/').append(webServiceMethod);
		}
		return url.toString();
	}
}
