/*
 * Groups a card number into fours by appending a space at 4, 9 and 14 characters, and moves focus
 * to the expiry field at 16 digits. The previous and current lengths are kept on the activity so
 * it can tell typing from deleting.
 */
package com.elvalio.itelmobiledialer.recharge.authorizeNet;

import android.text.Editable;
import android.text.TextWatcher;

final class CardNumberWatcher implements TextWatcher {
  final CreditCardActivity activity;

  CardNumberWatcher(CreditCardActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void afterTextChanged(Editable s) {
    activity.previousCardLength = activity.cardLength;
    activity.cardLength = activity.cardNumberInput.getText().length();
    // Only a growing length adds a space, so a backspace over a space stays; setText re-enters
    // this method, which records length 5 and stops.
    if (activity.cardLength == 4 && activity.cardLength > activity.previousCardLength) {
      activity.cardNumberInput.setText(activity.cardNumberInput.getText() + " ");
      activity.cardNumberInput.setSelection(5);
    } else if (activity.cardLength == 9 && activity.cardLength > activity.previousCardLength) {
      activity.cardNumberInput.setText(activity.cardNumberInput.getText() + " ");
      activity.cardNumberInput.setSelection(10);
    } else if (activity.cardLength == 14 && activity.cardLength > activity.previousCardLength) {
      activity.cardNumberInput.setText(activity.cardNumberInput.getText() + " ");
      activity.cardNumberInput.setSelection(15);
    } else if (activity.cardLength == 19 && activity.cardLength > activity.previousCardLength) {
      activity.cardNumberInput.setText(activity.cardNumberInput.getText() + " ");
      activity.cardNumberInput.setSelection(19);
    }
    // "1234 5678 9012 3456" counts as 16 once the spaces are stripped.
    if (this.activity.cardNumberInput.getText().toString().replaceAll("\\s+", "").length() == 16) {
      activity.expiryInput.requestFocus();
    }
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}
