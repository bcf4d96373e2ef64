/*
 * Builds the package handler endpoint once, when the class first loads, by appending
 * api/packageHandler.jsp directly to the configured billing URL.
 */
package com.elvalio.itelmobiledialer.packages;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

public final class PackageApiUrls {
	public static final String packageHandlerUrl = SIPProvider.getConfig().billingUrl.toString()+"api/packageHandler.jsp";
}
