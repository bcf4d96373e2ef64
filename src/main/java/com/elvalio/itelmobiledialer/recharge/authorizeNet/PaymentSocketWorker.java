/*
 * Drives one card payment on its own thread over the streams it is given. run polls for data,
 * reads each whole message, and decodes its tag fields into instance fields that persist across
 * messages. It then answers by message type: a 3083 reply triggers the payment request (type 269),
 * built from the static values set by setConfig. A 522 or 523 reply either ends the exchange on a
 * final status or asks again with a status request (type 267). Results go back as local
 * broadcasts, with toasts posted on the UI thread for the final status and for send failures.
 * activity must be set to an Activity before messages arrive.
 */
package com.elvalio.itelmobiledialer.recharge.authorizeNet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class PaymentSocketWorker implements Runnable {

  /**
   * Static, so these are shared by every worker; setConfig must set them before the 3083 message
   * arrives, and the last call wins.
   */
  private static String amount;
  private static String cvv;
  private static String cProfileId;
  private static String pProfileId;
  private static String firstName;
  private static String lastName;
  private static String street;
  private static String city;
  private static String state;
  private static String zipCode;
  private static String country;
  private static String password;
  private static String cardNumber;
  private static String username;
  /**
   * Must be an Activity: it is cast for runOnUiThread and used as the context for toasts and
   * broadcasts.
   */
  Context activity = null;
  /**
   * Cleared by closeStreams; the loop checks it before each poll, so a continue after closing ends
   * the thread.
   */
  private volatile boolean running = true;
  private DataInputStream input;
  private DataOutputStream output;
  /**
   * Both are 1024 bytes, allocated in the constructor; one buffer is reused for every message in
   * each direction.
   */
  byte[] readBuffer = null;
  byte[] writeBuffer = null;
  private String pendingMessage = null;
  String nonce = null;
  /**
   * Starts as "0", so a 523 reply with no status field counts as a failure unless an earlier
   * message set another value.
   */
  String statusId = "0";
  String transactionId = null;
  String responseCode = null;
  /**
   * Starts empty, so the failure broadcast always carries a message text, even before any
   * description arrives.
   */
  String responseDescription = "";
  /**
   * Sent as the first field of both requests and passed, with transactionKey and the nonce, to
   * AuthTokenGenerator for the token field.
   */
  String merchantId = null;
  String transactionKey = null;

  public PaymentSocketWorker(DataInputStream input, DataOutputStream output) {
    this.input = input;
    this.output = output;

    readBuffer = new byte[1024];
    writeBuffer = new byte[1024];
  }

  public final void setPendingMessage(String message) {
    pendingMessage = message;
  }

  @Override
  public final void run() {
    try {
      while (running) {
        // available() only peeks; waiting for at least 4 bytes means a header is there before
        // readFully, which then blocks until the rest of the message arrives.
        int bytesReceived = input.available();
        if (bytesReceived >= 4) {
          int offset;
          if (input == null) {
            System.out.println("CreditCardAPI" + "run() Input stream null");
          }
          // Reads one whole message: the header, then the rest of its declared length, however the
          // network splits or joins replies. One longer than the 1024-byte buffer throws.
          input.readFully(readBuffer, 0, 4);
          int msgType = PacketCodec.readUnsignedShort(readBuffer, 0);
          int msgLength = PacketCodec.readUnsignedShort(readBuffer, 2);
          input.readFully(readBuffer, 4, msgLength - 4);
          offset = 4;

          // each field: 2-byte tag, 2-byte length, then the value bytes
          while (offset + 4 <= msgLength) {
            int tag = PacketCodec.readUnsignedShort(readBuffer, offset);
            offset += 2;
            int valueLength = PacketCodec.readUnsignedShort(readBuffer, offset);
            offset += 2;
            // A value that runs past the declared message end stops decoding; fields decoded
            // before it are kept.
            if (valueLength > msgLength - offset) {
              break;
            }
            // Bytes are decoded with the platform default charset; tags not listed below are
            // skipped, since offset has already moved past their value.
            String value = new String(readBuffer, offset, valueLength);
            offset += valueLength;
            switch (tag) {
              case 801:
                transactionId = value;
                System.out.println("CreditCardAPI" + " unPackPacket() transactionID = " + transactionId);
                break;
              case 1564:
                responseCode = value;
                System.out.println("CreditCardAPI" + " unPackPacket() response = " + responseCode);
                break;
              case 791:
                statusId = value;
                System.out.println("CreditCardAPI" + " unPackPacket() statusID = " + statusId);
                break;
              case 1565:
                responseDescription = value;
                System.out.println("CreditCardAPI" + ">>>>>>>>>>>>>>>> unPackPacket() responseDescription = " + responseDescription);
                break;
              case 1544:
                nonce = value; System.out.println("CreditCardAPI" + " unPackPacket() nonce = " + nonce);
                break;
            }

          }

          // Type 3083 carries the nonce; the reply reuses it together with the configured amount,
          // CVV and profile ids.
          if (msgType == 3083) {
            System.out.println("CreditCardAPI" + "requestAfterNonceResponseForPayWithProfile Received nonce from server : " + nonce);
            System.out.println("CreditCardAPI" + "requestAfterNonceResponseForPayWithProfile  amount : " + amount);
            // The CVV is masked in the log.
            System.out.println("CreditCardAPI" + "requestAfterNonceResponseForPayWithProfile  cvv : " + "***");
            System.out.println("CreditCardAPI" + "requestAfterNonceResponseForPayWithProfile  cProfileId : " + cProfileId);
            System.out.println("CreditCardAPI" + "requestAfterNonceResponseForPayWithProfile  pProfileId : " + pProfileId);

            // Each call appends after the previous field and returns the new total, so size ends
            // as the length to write: a 4-byte header plus a merchant field of n characters gives
            // 8 + n.
            int size = PacketCodec.writeHeader(writeBuffer, 269);
            size = PacketCodec.writeStringField(1536, merchantId, writeBuffer);
            String hashString = AuthTokenGenerator.generate(merchantId, transactionKey, nonce);
            size = PacketCodec.writeStringField(1543, hashString, writeBuffer);
            size = PacketCodec.writeStringField(1544, nonce, writeBuffer);
            size = PacketCodec.writeStringField(1792, cProfileId, writeBuffer);
            size = PacketCodec.writeStringField(1793, pProfileId, writeBuffer);
            size = PacketCodec.writeStringField(1552, "USD", writeBuffer);
            size = PacketCodec.writeStringField(772, cvv, writeBuffer);
            size = PacketCodec.writeStringField(1545, amount, writeBuffer);
            // Tag 803 carries the fixed text "abc".
            size = PacketCodec.writeStringField(803, "abc", writeBuffer);
            try {
              output.write(writeBuffer, 0, size);
              output.flush();
            } catch (Exception e) {
              // Sending failed: a toast is posted on the UI thread, a failure broadcast carries
              // the last description, and the worker stops.
              System.out.println("CreditCardAPI" + "payment request exception" + e.toString());
              ((Activity) activity).runOnUiThread(new NonceErrorToast(this));
              sendResultBroadcast();
              closeStreams();
            }
          } else if (msgType == 522 || msgType == 523) {
            // Only type 523 carries a final answer; status "1" is success and "0" failure, and
            // both end the worker after posting the notifier.
            if (msgType == 523) {
              System.out.println("CreditCardAPI" + "Status ID  : " + statusId);
              if (responseCode != null) {
                System.out.println("CreditCardAPI" + "Payment response : " + responseCode);
              }
              if (transactionId != null) {
                System.out.println("CreditCardAPI" + "transactionID : " + transactionId);
              }

              if (statusId.equals("1"))
              {
                ((Activity) activity).runOnUiThread(new PaymentSuccessNotifier(this));
                closeStreams();
                // running is false now, so continue leaves the loop.
                continue;
              } else if (statusId.equals("0"))
              {
                ((Activity) activity).runOnUiThread(new PaymentFailureNotifier(this));
                closeStreams();
                continue;
              }
            }
            // no final status yet: ask the server for the transaction status
            System.out.println("cardd" + " Transaction ID : " + transactionId);
            System.out.println("cardd" + " Nonce : " + nonce);
            System.out.println("cardd" + " Status response : " + responseCode);

            int size = PacketCodec.writeHeader(writeBuffer, 267);
            size = PacketCodec.writeStringField(1536, merchantId, writeBuffer);

            String hashString = AuthTokenGenerator.generate(merchantId, transactionKey, nonce);
            size = PacketCodec.writeStringField(1543, hashString, writeBuffer);
            size = PacketCodec.writeStringField(1544, nonce, writeBuffer);

            size = PacketCodec.writeStringField(801, transactionId, writeBuffer);

            try {
              output.write(writeBuffer, 0, size);
              output.flush();
            } catch (Exception e) {
              System.out.println("cardd " + e.toString());
              ((Activity) activity).runOnUiThread(new PaymentErrorToast(this));
              sendResultBroadcast();
              closeStreams();
            }
          }
        } else Thread.sleep(100);
      }
    } catch (Exception exception) {
      // Any exception in the loop, such as a failed read, ends the worker with a failure broadcast
      // but no toast.
      System.out.println("CreditCardAPI" + "run() exception" + exception.toString());
      sendResultBroadcast();
      closeStreams();
    }
  }

  private void closeStreams() {
    // Cleared first so the loop stops even if closing throws; errors from close are ignored.
    running = false;
    try {
      if (input != null)
        input.close();
      if (output != null)
        output.close();
    } catch (Exception ignored) {
    }

  }

  /**
   * The payment request carries the username and the card number as its customer and payment
   * profile ids.
   */
  public static void setConfig(String amountpara, String password, String cvvpara, String username, String cardNumber, String firstName, String lastName, String street, String city, String state, String zipCode, String country) {
    // The payment request built in run reads amount, cvv, cProfileId and pProfileId.
    amount = amountpara;
    cvv = cvvpara;
    cProfileId = username;
    pProfileId = cardNumber;
    PaymentSocketWorker.firstName = firstName;
    PaymentSocketWorker.lastName = lastName;
    PaymentSocketWorker.street = street;
    PaymentSocketWorker.city = city;
    PaymentSocketWorker.state = state;
    PaymentSocketWorker.zipCode = zipCode;
    PaymentSocketWorker.country = country;
    PaymentSocketWorker.password = password;
    PaymentSocketWorker.cardNumber = cardNumber;
    PaymentSocketWorker.username = username;
  }
  private void sendResultBroadcast(){
    // Result 0 with the last decoded description; LocalBroadcastManager delivers it on the main
    // thread, where PaymentResultReceiver hides the progress dialog.
    Intent intent = new Intent("credit_card_intent_filter");
    intent.putExtra("payment_result", 0);
    intent.putExtra("payment_message", responseDescription);
    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
  }
}
