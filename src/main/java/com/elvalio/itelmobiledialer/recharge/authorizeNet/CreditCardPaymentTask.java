/*
 * Runs the first step of a card payment off the UI thread. onPreExecute shows the activity's
 * progress. doInBackground then opens a socket and hands its streams and the credentials to a
 * PaymentSocketWorker. It writes a header and the card, address, email, amount and username fields
 * into the given buffer, sends that buffer and starts the worker on a new thread. Any exception
 * along the way becomes a credit_card_intent_filter broadcast with payment_result 0.
 */
package com.elvalio.itelmobiledialer.recharge.authorizeNet;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * Starts a card payment: connects to the payment server that the payment.host and payment.port
 * settings name, sends the nonce request with the form's fields, and leaves the rest of the
 * exchange to a PaymentSocketWorker on its own thread.
 */
final class CreditCardPaymentTask extends AsyncTask<Void, Void, Void> {
  final CreditCardActivity activity;
  final String username;
  final String password;
  final byte[] buffer;

  CreditCardPaymentTask(CreditCardActivity activity, String username, String password, byte[] buffer) {
    this.activity = activity;
    this.username = username;
    this.password = password;
    this.buffer = buffer;
  }

  @Override
  protected void onPreExecute() {
    activity.showProgress();
  }

  @Override
  protected Void doInBackground(Void... params) {
    try {
      // payment.host and payment.port are JVM system properties; when they are unset, the
      // connection goes to localhost on port 8081.
      Socket socket = new Socket(System.getProperty("payment.host", "localhost"), Integer.getInteger("payment.port", 8081));
      DataOutputStream output = new DataOutputStream(socket.getOutputStream());
      PaymentSocketWorker worker = new PaymentSocketWorker(new DataInputStream(socket.getInputStream()), output);
      // The worker's fields and static config are all set before new Thread(worker).start() below,
      // so they are in place before the worker's thread begins.
      worker.activity = activity;
      worker.merchantId = username;
      worker.transactionKey = password;
      PaymentSocketWorker.setConfig(activity.rechargeAmount, password, activity.cvc, username, activity.cardNumber,
        activity.firstName, activity.lastName, activity.street, activity.city, activity.state, activity.zipCode, activity.country);

      // Fields follow the header in tag order, from 100 to 114, with no TAG_107.
      int size = PacketCodec.writeHeader(buffer, 3082);
      size = PacketCodec.writeStringField(PacketCodec.TAG_100, activity.cardNumber, buffer);
      size = PacketCodec.writeStringField(PacketCodec.TAG_101, activity.cvc, buffer);
      size = PacketCodec.writeStringField(PacketCodec.TAG_102, String.valueOf(activity.expiryMonth), buffer);
      size = PacketCodec.writeStringField(PacketCodec.TAG_103, String.valueOf(activity.expiryYear), buffer);
      size = PacketCodec.writeStringField(PacketCodec.TAG_104, activity.firstName, buffer);
      size = PacketCodec.writeStringField(PacketCodec.TAG_105, activity.lastName, buffer);
      size = PacketCodec.writeStringField(PacketCodec.TAG_106, activity.street, buffer);
      size = PacketCodec.writeStringField(PacketCodec.TAG_108, activity.city, buffer);
      size = PacketCodec.writeStringField(PacketCodec.TAG_109, activity.state, buffer);
      size = PacketCodec.writeStringField(PacketCodec.TAG_110, activity.zipCode, buffer);
      size = PacketCodec.writeStringField(PacketCodec.TAG_111, activity.country, buffer);
      size = PacketCodec.writeStringField(PacketCodec.TAG_112, activity.email, buffer);
      size = PacketCodec.writeStringField(PacketCodec.TAG_113, activity.rechargeAmount, buffer);
      size = PacketCodec.writeStringField(PacketCodec.TAG_114, username, buffer);
      // Only size bytes are sent, where size is the value returned by the last field write.
      output.write(buffer, 0, size);
      output.flush();

      // The socket is left open, because the worker uses its streams after doInBackground returns.
      new Thread(worker).start();
    } catch (Exception e) {
      System.out.println("CreditCardAPI" + " connect exception " + e.toString());
      // Reported as the worker reports a failure, so the progress dialog hides.
      Intent intent = new Intent("credit_card_intent_filter");
      intent.putExtra("payment_result", 0);
      LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
    return null;
  }
}
