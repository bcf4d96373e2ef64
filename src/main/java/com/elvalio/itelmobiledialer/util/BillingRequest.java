/*
 * sendRequest puts the user, password, card number and serial into a query built by RequestParams,
 * appends it to the given url and runs AddFundTask on the result. The task reads the whole
 * response as one string with line breaks dropped, using 20-second connect and read timeouts, and
 * returns null on any error. onPostExecute parses that string as JSON. Status "0" also stores the
 * balance in SIPProvider.balance, and the toast shows the server's message or a fixed failure
 * text.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Loads a voucher onto the account through the billing server's addFundAPI: the request runs off
 * the UI thread, and the server's message is shown on it.
 */
public final class BillingRequest {
    final Activity activity;

    public BillingRequest(Activity activity) {
        this.activity = activity;
    }

    public void sendRequest(String url, String user, String password, String cardNumber, String serial) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user", user);
        params.put("password", password);
        params.put("cardNumber", cardNumber);
        params.put("serial", serial);
        try {
            // If building the query throws, the exception is printed and no request is sent.
            new AddFundTask().execute(url + RequestParams.buildQuery(params, "BillingRequest"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final class AddFundTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            RequestParams.prepareNetwork();
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
                return result.toString();
            } catch (Exception e) {
                Log.e("BillingRequest", "addFund failed: " + e);
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String response) {
            String message = "Recharge failed. Please try later.";
            try {
                JSONObject json = new JSONObject(response);
                // Status "0" is a loaded voucher, and the answer then carries the new balance.
                if ("0".equals(json.getString("status"))) {
                    SIPProvider.balance = json.getString("balance");
                }
                // If "message" is missing, getString throws here, possibly after the balance has
                // already been stored, and the fixed failure text is shown instead.
                message = json.getString("message");
            } catch (Exception e) {
                Log.e("BillingRequest", "unexpected answer: " + response);
            }
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }
}
