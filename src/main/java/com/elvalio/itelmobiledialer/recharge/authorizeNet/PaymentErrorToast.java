/*
 * Shows a long toast on the worker's context when sending the transaction status request fails;
 * the worker posts it on the UI thread.
 */
package com.elvalio.itelmobiledialer.recharge.authorizeNet;

import android.widget.Toast;

final class PaymentErrorToast implements Runnable {
	final PaymentSocketWorker worker;

	PaymentErrorToast(PaymentSocketWorker worker) {
		this.worker = worker;
	}

	@Override
	public final void run() {
		Toast.makeText(worker.activity, "Payment Response Unexpected Error Occured. Please Try Later.", Toast.LENGTH_LONG).show();
	}
}
