/*
 * Shows a long toast on the worker's context when sending the payment request that answers a nonce
 * fails; the worker posts it on the UI thread.
 */
package com.elvalio.itelmobiledialer.recharge.authorizeNet;

import android.widget.Toast;

final class NonceErrorToast implements Runnable {
	final PaymentSocketWorker worker;

	NonceErrorToast(PaymentSocketWorker worker) {
		this.worker = worker;
	}

	@Override
	public final void run() {
		Toast.makeText(worker.activity, "Nonce Response Unexpected Error Occured. Please Try Later", Toast.LENGTH_LONG).show();
	}
}
