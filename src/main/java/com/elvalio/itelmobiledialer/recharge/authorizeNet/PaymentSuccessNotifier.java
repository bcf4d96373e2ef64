/*
 * Runs on the UI thread when the server reports status "1". It shows a success toast and
 * broadcasts payment_result 1 on "credit_card_intent_filter", so PaymentResultReceiver hides the
 * progress dialog and clears the form.
 */
package com.elvalio.itelmobiledialer.recharge.authorizeNet;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

final class PaymentSuccessNotifier implements Runnable {
	final PaymentSocketWorker worker;

	PaymentSuccessNotifier(PaymentSocketWorker worker) {
		this.worker = worker;
	}

	@Override
	public final void run() {
    Toast.makeText(worker.activity, "Congrats Pay With Card is Successfull!", Toast.LENGTH_LONG).show();
    Intent intent = new Intent("credit_card_intent_filter");
    intent.putExtra("payment_result", 1);
    LocalBroadcastManager.getInstance(worker.activity).sendBroadcast(intent);
	}
}
