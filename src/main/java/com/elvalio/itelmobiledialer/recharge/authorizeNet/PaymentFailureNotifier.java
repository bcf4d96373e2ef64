/*
 * Runs on the UI thread when the server reports status "0". It shows a failure toast and
 * broadcasts payment_result 0 on "credit_card_intent_filter", which makes PaymentResultReceiver
 * hide the progress dialog.
 */
package com.elvalio.itelmobiledialer.recharge.authorizeNet;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

final class PaymentFailureNotifier implements Runnable {
  final PaymentSocketWorker worker;

  PaymentFailureNotifier(PaymentSocketWorker worker) {
    this.worker = worker;
  }

  @Override
  public final void run() {
    Toast.makeText(worker.activity, "Sorry! Pay With Card has failed!", Toast.LENGTH_LONG).show();
    Intent intent = new Intent("credit_card_intent_filter");
    intent.putExtra("payment_result", 0);
    LocalBroadcastManager.getInstance(worker.activity).sendBroadcast(intent);
  }
}
