/*
 * Opens the billing server's payment form in a WebView by POSTing the stored username and password
 * and the passed-in amount, with a fixed USD currency. A progress dialog stays up until the first
 * page finishes loading. Every navigation stays inside the same WebView, and all cookies are
 * removed whenever the activity pauses.
 */
package com.elvalio.itelmobiledialer.recharge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.km_virtual_sim.dialer_43597.R;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.apache.http.util.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RechargeWEBActivity extends Activity {

    private ProgressDialog progressDialog;
    private WebView webView;
    private SharedPreferences sharedPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_web_activity);

        sharedPreference = getApplicationContext().getSharedPreferences("MobileDialer", MODE_PRIVATE);

        String username = sharedPreference.getString("username", "");
        String password = sharedPreference.getString("password", "");

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebViewClient(new PaymentWebViewClient());
        // JavaScript is switched on for the payment pages loaded in this view.
        webView.getSettings().setJavaScriptEnabled(true);

        // The dialog can be cancelled by the user, and onPageFinished dismisses it otherwise.
        progressDialog = ProgressDialog.show(this, "", "Loading..",
                true);
        progressDialog.setCancelable(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);


        // The amount comes from AuthorizeCardActivity's "amount" extra; if it is absent,
        // encodeFormValue turns it into the text "null".
        String amount = getIntent().getStringExtra("amount");
        String url = SIPProvider.getConfig().billingUrl.toString() + "webpayment/paymentwallformsubmit.jsp";

        // Each value is encoded separately while the "=" and "&" separators stay literal; for
        // example, an amount of "10" stays "10" and a space in a password becomes "+".
        String postString = "username=" + encodeFormValue(username) + "&password=" + encodeFormValue(password)
                + "&amount=" + encodeFormValue(amount) + "&paymentRequestFrom=1&currency=USD&requestFromDialer=true";

        webView.postUrl(url, EncodingUtils.getBytes(postString,
                "UTF-8"));
        findViewById(R.id.back).setOnClickListener(new BackClickListener(this));
    }

    // Form values must be URL-encoded so that characters like '&' or '+' survive the POST body.
    private static String encodeFormValue(String value) {
        // String.valueOf keeps a null value from reaching URLEncoder by turning it into "null".
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this fallback returns the raw
            // text only if encoding fails.
            return text;
        }
    }

    private final class PaymentWebViewClient extends WebViewClient {
        private PaymentWebViewClient() {
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Each link is reloaded in this same WebView, and returning true stops the system from
            // handing it to another app.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            // onPageFinished runs for every page, so nulling the field makes the dismiss happen
            // once, after the first load.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing every cookie on each pause means that returning to the activity continues
        // without any cookies stored by the payment site.
        CookieManager.getInstance().removeAllCookie();
    }
}
