/*
 * Two-method callback: onResult takes a result string, and onErrorCode takes an integer error
 * code.
 */
package com.elvalio.itelmobiledialer.packages;

public interface PackageResultCallback {
	public void onResult(String result);

	public void onErrorCode(int errorCode);
}
