/*
 * HostnameVerifier object for the package requests whose answer, for every hostname and session,
 * is whatever HttpsURLConnection's default verifier returns.
 */
package com.elvalio.itelmobiledialer.packages;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class PackageHostnameVerifier implements HostnameVerifier {
	@Override
	public boolean verify(String hostname, SSLSession session) {
		// delegate to the platform's standard hostname check
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
