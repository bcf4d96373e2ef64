/*
 * Card payment form. onCreate reads the stored username and password, binds the inputs, shows the
 * amount passed in the starting intent, and attaches watchers that format the card number and
 * expiry while they are typed. The recharge click validates the fields in a fixed order and stops
 * at the first failure with a field error or toast. Only when every check passes does it start a
 * CreditCardPaymentTask. Results come back as local broadcasts on "credit_card_intent_filter",
 * handled by a PaymentResultReceiver registered in onCreate and unregistered in onDestroy. The
 * watchers read and write this activity's package-visible fields directly.
 */
package com.elvalio.itelmobiledialer.recharge.authorizeNet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.km_virtual_sim.dialer_43597.R;
import com.elvalio.itelmobiledialer.util.CountrySelectionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CreditCardActivity extends Activity implements View.OnClickListener {
  public final static String LOG_TAG = CreditCardActivity.class.getName();
  /**
   * Same object as this; PaymentResultReceiver uses it as the context for its broadcast.
   */
  Context context = CreditCardActivity.this;
  /**
   * Static so that the static hideProgress, called from PaymentResultReceiver, can reach the
   * dialog; only one dialog is tracked, and a second showProgress replaces the reference.
   */
  private static ProgressDialog progressDialog;
  private SharedPreferences preferences;
  private String username;

  private String password;
  private float amount;
  EditText cardNumberInput, expiryInput;
  private EditText cvcInput, expiryYearInput, firstNameInput, lastNameInput, streetInput, cityInput, stateInput, zipInput, countryInput, emailInput;
  private Button resetButton;
  private ImageView rechargeButton;
  private Spinner amountSpinner;
  private TextView amountLabel;
  /**
   * Index 0 holds a placeholder, and clearForm resets the spinner to index 0.
   */
  private List<String> amountOptions = new ArrayList<String>(Arrays.asList("Select Amount", "5.00", "10.00", "15.00", "20.00", "30.00", "40.00", "50.00", "100.00", "200.00" ));
  /**
   * Decimal text from the "amount" intent extra, parsed as a float during validation.
   */
  String rechargeAmount = null;
  /**
   * Length pairs for the two watchers: each call copies the current length into the previous one
   * before measuring, so previous < current means the user typed rather than deleted.
   */
  int previousExpiryLength = -1, expiryLength = 0, previousCardLength = -1, cardLength = 0;
  String firstName, lastName, street, city, state, zipCode, country, email;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_credit_card);
    // Credentials saved under "MobileDialer" in private preferences; a missing entry becomes an
    // empty string and is still passed to the payment task.
    preferences = getApplicationContext().getSharedPreferences("MobileDialer", MODE_PRIVATE);
    username = preferences.getString("username", "");
    password = preferences.getString("password", "");
    cardNumberInput = (EditText) findViewById(R.id.etCardNumber);
    cvcInput = (EditText) findViewById(R.id.etCvc);
    expiryInput = (EditText) findViewById(R.id.etExpireDate);
    expiryYearInput = (EditText) findViewById(R.id.etExpireYear);
    amountSpinner = (Spinner) findViewById(R.id.spinnerAmount);

    resetButton = (Button) findViewById(R.id.btnReset);
    rechargeButton = (ImageView) findViewById(R.id.btnRechargeAccount);
    amountLabel = (TextView) findViewById(R.id.tv_amount);

    firstNameInput = (EditText) findViewById(R.id.etFirstName);
    lastNameInput = (EditText) findViewById(R.id.etLastName);
    streetInput = (EditText) findViewById(R.id.etStreet);
    cityInput = (EditText) findViewById(R.id.etCity);
    stateInput = (EditText) findViewById(R.id.etState);
    zipInput = (EditText) findViewById(R.id.etZipCode);
    countryInput = (EditText) findViewById(R.id.etCountry);
    emailInput = (EditText) findViewById(R.id.etEmail);

    // The receiver field is set when the activity is constructed, before onCreate runs, so it is
    // not null here.
    LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter("credit_card_intent_filter"));

    cardNumberInput.requestFocus();
    cardNumberInput.addTextChangedListener(new CardNumberWatcher(this));

    rechargeAmount = getIntent().getStringExtra("amount");
    Log.e("Recharge Amount", rechargeAmount);
    // Shows the intent's amount text with a " USD" suffix.
    amountLabel.setText(rechargeAmount + " USD");



    expiryInput.addTextChangedListener(new ExpiryDateWatcher(this));

    resetButton.setOnClickListener(this);
    rechargeButton.setOnClickListener(this);

    // The back view gets its own listener; onClick below serves the reset and recharge buttons
    // registered just above.
    findViewById(R.id.back).setOnClickListener(new BackButtonListener(this));
  }

  @Override
  protected void onDestroy() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
    super.onDestroy();
  }

  /**
   * Declared after onCreate but, like every instance field initializer, assigned at construction.
   */
  BroadcastReceiver resultReceiver = new PaymentResultReceiver(this);

  @Override
  public void onBackPressed() {
    finish();
  }

  /**
   * Written by the recharge click and by ExpiryDateWatcher; expiryMonth becomes -1 when the
   * watcher can't parse the text, and clearForm sets both numbers to -1.
   */
  String cardNumber, cvc, expiryText;
  int expiryMonth, expiryYear;

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_button:

        onBackPressed();
        break;


      case R.id.btnRechargeAccount:
        // Strips the spaces added by CardNumberWatcher so that only the digits are checked and
        // sent.
        cardNumber = cardNumberInput.getText().toString().replaceAll("\\s+", "");
        cvc = cvcInput.getText().toString();

        firstName = firstNameInput.getText().toString();
        lastName = lastNameInput.getText().toString();
        street = streetInput.getText().toString();
        state = stateInput.getText().toString();
        city = cityInput.getText().toString();
        zipCode = zipInput.getText().toString();
        country = countryInput.getText().toString();
        email = emailInput.getText().toString();

        // The expiry numbers were parsed by ExpiryDateWatcher while typing; if no expiry was ever
        // entered, both are still 0 and the year check below fails.
        Log.e("validate()", "Y_" + expiryYear + "_M_" + expiryMonth);

        boolean valid = true;
        int currentYear;

        // The current month is read from the same Calendar so year and month checks agree. The
        // field holds MM/YY, so the year is compared by its last two digits.
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR) % 100;
        // The first failing check decides the message, in this order: card number, CVC, year,
        // month range, past month of this year, amount, first name, last name, street, zip. State,
        // city, country and email are read but not checked.
        if (cardNumber.length() > 0) {
          if (cvc.length() > 0) {
            if (expiryYear >= currentYear) {
              if (expiryMonth > 0 && expiryMonth <= 12) {
                // Calendar.MONTH counts from 0, hence the +1: in the fourth month it returns 3, so
                // a card marked month 3 of this year fails while month 4 passes.
                if (expiryYear == currentYear && expiryMonth < (calendar.get(Calendar.MONTH) + 1)) {
                  valid = false;
                  Toast.makeText(context, "This card has expired on: " + expiryMonth + "/" + expiryYear, Toast.LENGTH_SHORT).show();
                } else {
                  // "10.00" parses to 10.0 and passes, while "0" gives the amount toast.
                  if (Float.parseFloat(rechargeAmount) > 0) {
                    if (firstName.length() > 0) {
                      if (lastName.length() > 0) {
                        if (street.length() > 0) {
                          if (zipCode.length() == 0) {
                            valid = false;
                            showFieldError(zipInput, "Enter Zip Code");
                          }
                        } else {
                          valid = false;
                          showFieldError(streetInput, "Enter Address");
                        }
                      } else {
                        valid = false;
                        showFieldError(lastNameInput, "Enter Last Name");
                      }
                    } else {
                      valid = false;
                      showFieldError(firstNameInput, "Enter First Name");
                    }
                  } else {
                    valid = false;
                    Toast.makeText(context, "Enter a Valid Amount", Toast.LENGTH_SHORT).show();
                  }
                }
              } else {
                valid = false;
                showFieldError(expiryInput, "Invalid Month");
              }
            } else {
              valid = false;
              showFieldError(expiryInput, "Expire Year should be equal or greater than current year");
            }
          } else {
            valid = false;
            showFieldError(cvcInput, "Enter CVC");
          }
        } else {
          valid = false;
          showFieldError(cardNumberInput, "Enter Card Number");
        }

        Log.e("validate() ", String.valueOf(valid));


        // Only a fully valid form starts the task, which receives this activity, the stored
        // credentials and a new 1024-byte buffer.
        if (valid) {
          new CreditCardPaymentTask(
            CreditCardActivity.this,
            username,
            password,
            new byte[1024]).execute();
        }
        break;
      case R.id.btnReset:
        clearForm();
        break;
      // Request code 100 is matched in onActivityResult to fill the country field.
      case R.id.etCountry:
        Intent intent = new Intent(this, CountrySelectionActivity.class);
        startActivityForResult(intent, 100);
        break;
    }
  }

  /**
   * Called by PaymentResultReceiver after a successful payment and by the reset button. The
   * numbers go to -1 first; clearing the expiry text then runs ExpiryDateWatcher on an empty
   * string, which parses nothing, so -1 survives.
   */
  final void clearForm() {
    amount = -1;
    expiryMonth = -1;
    expiryYear = -1;
    cardNumber = null;
    cvc = null;

    cardNumberInput.setText("");
    cvcInput.setText("");
    expiryInput.setText("");
    expiryYearInput.setText("");
    amountSpinner.setSelection(0);

    firstNameInput.setText("");
    lastNameInput.setText("");
    streetInput.setText("");
    stateInput.setText("");
    cityInput.setText("");
    zipInput.setText("");
    countryInput.setText("");
    emailInput.setText("");
  }

  /**
   * Puts the error on the field and focuses it, so the user sees which input failed.
   */
  private static void showFieldError(EditText edit, String errorMsg) {
    edit.setError(errorMsg);
    edit.requestFocus();
  }

  /**
   * Cancelable, so the user can dismiss it with back before a result arrives.
   */
  public final void showProgress() {
    progressDialog = ProgressDialog.show(this, "", "Loading..", true);
    progressDialog.setCancelable(true);
  }

  /**
   * Static and null-checked, so the receiver may call it whether or not a dialog is showing;
   * clearing the field makes a second call do nothing.
   */
  public static void hideProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A picker that returns no intent leaves the form unchanged instead of reading extras from
    // null.
    if (data == null) {
      return;
    }
    // Only a successful result of the country request fills the field.
    if (requestCode == 100 && resultCode == RESULT_OK) {
      countryInput.setText(data.getStringExtra("country"));
    }
  }

}
