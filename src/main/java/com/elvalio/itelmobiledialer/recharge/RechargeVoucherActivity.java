/*
 * Takes a voucher card number from the screen and sends it, together with the SIP username and
 * password stored in the "MobileDialer" preferences, to the billing server's addFundAPI endpoint
 * through BillingRequest. The back button and the confirm button are both routed through onClick.
 */
package com.elvalio.itelmobiledialer.recharge;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.km_virtual_sim.dialer_43597.R;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.BillingRequest;

public class RechargeVoucherActivity extends Activity implements View.OnClickListener {
    private String billingUrl;
    private SharedPreferences sharedPreference;
    private String sipUsername;
    private String sipPassword;


    EditText cardNumberInput;
    EditText cardSerialInput;

    public RechargeVoucherActivity() {
        // The endpoint is built in the constructor, so SIPProvider's config must already hold
        // billingUrl before this activity is instantiated.
        billingUrl = SIPProvider.getConfig().billingUrl.toString() + "api/addFundAPI.jsp?";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_voucher_layout);

        cardNumberInput = (EditText) findViewById(R.id.cardNumber);
        cardSerialInput = (EditText) findViewById(R.id.cardSerial);

        sharedPreference = getApplicationContext().getSharedPreferences("MobileDialer", MODE_PRIVATE);
        sipUsername = sharedPreference.getString("username", "");
        // Missing credentials default to empty strings and are passed on unchanged.
        sipPassword = sharedPreference.getString("password", "");

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.confirm:
                String cardNumberString = cardNumberInput.getText().toString();
                cardSerialInput.getText();

                // Only the card number is checked for emptiness before the request is built.
                if (cardNumberString.length() == 0) {
                    Toast.makeText(this, "Please fill out all the information needed", Toast.LENGTH_SHORT).show();
                    return;
                }
                BillingRequest billingRequest = new BillingRequest(RechargeVoucherActivity.this);
                billingRequest.sendRequest(billingUrl, sipUsername, sipPassword, cardNumberString, "");
                // The field is cleared right after sendRequest returns, whatever the outcome of
                // the request.
                cardNumberInput.setText("");
                break;
        }
    }
}
