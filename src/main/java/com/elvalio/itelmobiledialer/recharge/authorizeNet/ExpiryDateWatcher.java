/*
 * Formats the expiry field as MM/ while it is typed and parses the month and year into the
 * activity. It detaches itself while rewriting the text, so its own setText calls don't re-enter
 * it, and reattaches at the end.
 */
package com.elvalio.itelmobiledialer.recharge.authorizeNet;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;

final class ExpiryDateWatcher implements TextWatcher {
  final CreditCardActivity activity;

  ExpiryDateWatcher(CreditCardActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void afterTextChanged(Editable s) {
    activity.previousExpiryLength = activity.expiryLength;
    activity.expiryLength = activity.expiryInput.getText().length();
    activity.expiryInput.removeTextChangedListener(this);

    // Captured before any rewrite, so expiryText and the parse below see the text as this call
    // found it.
    String text = activity.expiryInput.getText().toString();
    // A first character other than 0 or 1 must be a whole month, so "5" becomes "05/" with the
    // cursor after the slash.
    if (activity.expiryLength == 1) {
      if (!activity.expiryInput.getText().toString().contains("1") && !activity.expiryInput.getText().toString().contains("0")) {
        activity.expiryInput.setText(new StringBuilder("0").append(activity.expiryInput.getText()).append("/").toString());
        activity.expiryInput.setSelection(3);
      }
    } else if (activity.expiryLength == 2 && TextUtils.isDigitsOnly(text)) {
      // Only two digits are formatted here; a typed separator, as in "1/", is kept as it is.
      if (this.activity.previousExpiryLength < activity.expiryLength) {
        // On growth, "13" to "19" fall back to "1", while other pairs such as "12" or "07" get a
        // slash.
        if ((Integer.parseInt(activity.expiryInput.getText().toString()) > 12) && (activity.expiryInput.getText().toString().charAt(0)
          == '1')) {
          activity.expiryLength = 1;
          activity.expiryInput.setText("1");
          activity.expiryInput.setSelection(1);
        } else {
          activity.expiryInput.setText(new StringBuilder().append(activity.expiryInput.getText()).append("/").toString());
          activity.expiryInput.setSelection(3);
        }
      } else {
        // Two digits after a shrink means the slash of "12/" was deleted, so a digit goes too and
        // "1" remains.
        activity.expiryLength = 1;
        activity.expiryInput.setText(activity.expiryInput.getText().subSequence(0, 1));
        activity.expiryInput.setSelection(1);
      }
    }

    activity.expiryText = text;

    String[] vals = text.split("/");

    String MM = vals[0];
    String YY = "";

    if (vals.length > 1) {
      YY = vals[1];
    }
    Log.e("Date", MM + "_" + YY);
    // "12/25" gives month 12 and year 25; "12/" throws on the empty year, so the month becomes -1
    // and the year keeps its old value.
    if (!"".equalsIgnoreCase(MM) || !"".equalsIgnoreCase(YY)) {

      try {
        activity.expiryMonth = Integer.parseInt(MM);
        activity.expiryYear = Integer.parseInt(YY);
      } catch (Exception e) {
        activity.expiryMonth = -1;
        Log.e(CreditCardActivity.LOG_TAG, e.getMessage());
      }
    }

    activity.expiryInput.addTextChangedListener(this);
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}
