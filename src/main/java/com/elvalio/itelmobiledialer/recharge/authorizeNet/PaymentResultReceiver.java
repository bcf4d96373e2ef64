/*
 * Handles the local "credit_card_intent_filter" broadcasts sent by the payment code. Any intent
 * carrying "payment_result" hides the progress dialog. Only result 1 goes further: it broadcasts
 * "start_registration" on the dialer intent action and clears the form, so after a failure the
 * entered data stays for a retry.
 */
package com.elvalio.itelmobiledialer.recharge.authorizeNet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

final class PaymentResultReceiver extends BroadcastReceiver {
  final CreditCardActivity activity;

  PaymentResultReceiver(CreditCardActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    Bundle extras = intent.getExtras();
    if (extras != null) {
      if (extras.containsKey("payment_result")) {
        Log.i("jdoe", "got payment result");
        int result = intent.getExtras().getInt("payment_result");
        CreditCardActivity.hideProgress();
        if (result == 1) {
          Log.i("jdoe", "got payment result==1");
          Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
          i.putExtra("start_registration", "");
          LocalBroadcastManager.getInstance(activity.context).sendBroadcast(i);
          activity.clearForm();
        }
      }
    }
  }
}
