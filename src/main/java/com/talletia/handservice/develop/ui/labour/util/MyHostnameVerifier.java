/*
 * Checks a TLS session's hostname by rejecting a null hostname or session and otherwise deferring
 * to the default verifier that HttpsURLConnection supplies.
 */
package com.talletia.handservice.develop.ui.labour.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MyHostnameVerifier implements HostnameVerifier {
	@Override
	public boolean verify(String hostname, SSLSession session) {
		if (hostname == null || session == null) {
			return false;
		}
		// delegate to the platform's standard hostname check
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
