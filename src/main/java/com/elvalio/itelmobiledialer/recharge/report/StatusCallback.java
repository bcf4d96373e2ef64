/*
 * Receives the result code a RechargeHistoryTask reports: 1 to 3 for failures, 4 for success.
 */
package com.elvalio.itelmobiledialer.recharge.report;

public interface StatusCallback {
    void onStatus(int status);
}
