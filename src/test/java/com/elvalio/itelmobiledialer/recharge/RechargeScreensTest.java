package com.elvalio.itelmobiledialer.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.StandIns;
import com.elvalio.itelmobiledialer.recharge.authorizeNet.CreditCardActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CountrySelectionActivity;
import com.km_virtual_sim.dialer_43597.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import standin.BillingStandIn;

@RunWith(RobolectricTestRunner.class)
public class RechargeScreensTest {

    static final String USER = "8801711000001";
    static final String BILLING_URL = System.getProperty("billing.url");

    /** WebView.postUrl as seen by the page: Robolectric's own shadow does not record it. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Null until the activity calls `postUrl`; each call overwrites both fields, so only the
         * last post is kept.
         */
        String postedUrl;
        byte[] postedData;

        /**
         * While this shadow is configured, it takes the place of `WebView.postUrl`, so the page is
         * recorded rather than loaded.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    @Before
    public void setUp() {
        // Every test starts as USER with `pass1234`; the refused-credentials case overwrites this
        // with a wrong password.
        StandIns.setUp();
        StandIns.saveCredentials(USER, "pass1234");
    }

    @After
    public void restoreBillingUrl() {
        // Tests point billing at closed ports; without this, later tests in the same JVM would
        // reach no server.
        pointBillingAt(BILLING_URL);
    }

    static void pointBillingAt(String url) {
        System.setProperty("billing.url", url);
        // The static `config` on SIPProvider is cleared together with the property; the
        // closed-port tests rely on this pairing for the new address to be used on the next
        // request.
        ReflectionHelpers.setStaticField(SIPProvider.class, "config", null);
    }

    static String closedPortUrl() throws Exception {
        // Port 0 makes the OS pick a free port, and the socket is closed when the try block ends,
        // so nothing listens there once the URL is used and connecting fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort() + "/";
        }
    }

    static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BILLING_URL + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // `HttpURLConnection.getInputStream` throws for an error status, so a refused request
        // fails the test here rather than returning an error page.
        try (InputStream in = c.getInputStream()) {
            return BillingStandIn.readAll(in);
        }
    }

    static Map<String, String> form(byte[] body) throws Exception {
        Map<String, String> fields = new HashMap<>();
        // Decodes a form-encoded body: each pair is split at its first `=` only, so `a=1&b=x%3Dy`
        // gives a=1 and b=x=y. A repeated key keeps its last value, and a pair with no `=` throws.
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return fields;
    }

    static RechargeVoucherActivity enterVoucher(String number) {
        // Builds a fresh activity on every call, so each voucher attempt starts from an empty
        // form.
        RechargeVoucherActivity activity = Robolectric.buildActivity(RechargeVoucherActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.cardNumber)).setText(number);
        activity.findViewById(R.id.confirm).performClick();
        return activity;
    }

    @Test
    public void aVoucherThatLoadsRaisesTheBalance() throws Exception {
        RechargeVoucherActivity activity = enterVoucher("5000111122223333");
        // The toast appears only after the background request answers, so the balance checks below
        // would race without this wait.
        StandIns.until(() -> "Recharge successful".equals(ShadowToast.getTextOfLatestToast()));
        // The server and the app's cached balance must agree, and the number field must be emptied
        // after a successful load.
        assertEquals("35.00", BillingStandIn.balance(USER));
        assertEquals("35.00", SIPProvider.balance);
        assertEquals("", ((EditText) activity.findViewById(R.id.cardNumber)).getText().toString());
    }

    @Test
    public void refusedEmptyAndUnsentVouchersLeaveTheBalance() throws Exception {
        SIPProvider.balance = "25.00";
        enterVoucher("5000999999999999");
        StandIns.until(() -> "Invalid voucher".equals(ShadowToast.getTextOfLatestToast()));
        enterVoucher("");
        // Checked with no wait: an empty number is refused on the spot, before any request is
        // made.
        assertEquals("Please fill out all the information needed", ShadowToast.getTextOfLatestToast());

        pointBillingAt(closedPortUrl());
        // A valid voucher sent to a closed port must still end in the failure toast.
        enterVoucher("5000111122223333");
        StandIns.until(() -> "Recharge failed. Please try later.".equals(ShadowToast.getTextOfLatestToast()));
        // the requests answer in order: an empty number sent anyway would have toasted before this
        assertEquals(3, ShadowToast.shownToastCount());
        // None of the three attempts may move the balance, either on the server or in the app.
        assertEquals("25.00", BillingStandIn.balance(USER));
        assertEquals("25.00", SIPProvider.balance);
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void webPaymentPostsTheChosenAmountWithTheCredentials() throws Exception {
        AuthorizeCardActivity amounts = Robolectric.buildActivity(AuthorizeCardActivity.class).setup().get();
        ((Spinner) amounts.findViewById(R.id.spinnerAmount)).setSelection(2);
        // Runs pending main-thread messages so the new selection has settled before submit reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        amounts.findViewById(R.id.submit).performClick();
        // Takes the intent the click produced without launching it; it is then fed to the web
        // activity below.
        Intent started = shadowOf(amounts).getNextStartedActivity();
        assertEquals(RechargeWEBActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("20", started.getStringExtra("amount"));

        RechargeWEBActivity web = Robolectric.buildActivity(RechargeWEBActivity.class, started).setup().get();
        // `Shadow.extract` returns the recording shadow only because of the `@Config` on this
        // test.
        PostRecordingWebView page = Shadow.extract(web.findViewById(R.id.webView1));
        assertEquals(BILLING_URL + "webpayment/paymentwallformsubmit.jsp", page.postedUrl);
        Map<String, String> fields = form(page.postedData);
        assertEquals(USER, fields.get("username"));
        assertEquals("pass1234", fields.get("password"));
        assertEquals("20", fields.get("amount"));
        String html = post("webpayment/paymentwallformsubmit.jsp", new String(page.postedData, StandardCharsets.UTF_8));
        assertTrue(html, html.contains("Payment for account " + USER + ": 20 USD"));
    }

    @Test
    public void historyListsTheRechargesNewestFirstUnderDayHeaders() throws Exception {
        post("api/addFundAPI.jsp", "user=" + USER + "&password=pass1234&cardNumber=5000111122223333");
        post("api/addFundAPI.jsp", "user=" + USER + "&password=pass1234&cardNumber=5000444455556666");
        RechargeMainActivity activity = Robolectric.buildActivity(RechargeMainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.recharge_history);
        // Five child views means the list has both loaded and laid out every row.
        StandIns.until(() -> list.getChildCount() == 5);
        // The loading dialog must be dismissed once the history has arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Only the password's hash with the server's nonce is ever in a URL.
        assertFalse(BillingStandIn.queries().toString().contains("pass1234"));

        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");
        long now = System.currentTimeMillis();
        // A header shows only where a row's day differs from the row above, so row 1 (same day as
        // row 0) has none. Days older than yesterday are printed as dd-MM-yyyy, for example the
        // entries from 3 and 40 days ago.
        String[] headers = {"TODAY", null, "YESTERDAY", day.format(new Date(now - 3 * 86400000L)),
                day.format(new Date(now - 40 * 86400000L))};
        String[] amounts = {"5", "10", "10", "20", "5"};
        String[] by = {"Voucher", "Voucher", "Voucher", "Card", "Voucher"};
        for (int i = 0; i < 5; i++) {
            View row = list.getChildAt(i);
            String description = ((TextView) row.findViewById(R.id.description)).getText().toString();
            // Compared as numbers after stripping the `Amount: $` prefix, so `10` matches `10.00`.
            assertEquals(0, new BigDecimal(amounts[i]).compareTo(new BigDecimal(description.replace("Amount: $", ""))));
            assertEquals("Recharge By: " + by[i], ((TextView) row.findViewById(R.id.rechargeBy)).getText().toString());
            View header = row.findViewById(R.id.header_layout);
            // The `row i` message names the failing row when a header's visibility is wrong.
            assertEquals("row " + i, headers[i] == null ? View.GONE : View.VISIBLE, header.getVisibility());
            if (headers[i] != null) {
                assertEquals(headers[i], ((TextView) row.findViewById(R.id.header)).getText().toString());
            }
        }

        ShadowActivity screen = shadowOf(activity);
        // The main screen's voucher and web buttons must open the voucher screen and the amount
        // screen respectively.
        activity.findViewById(R.id.recharge_voucher).performClick();
        assertEquals(RechargeVoucherActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.recharge_web).performClick();
        assertEquals(AuthorizeCardActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCardButtonOpensTheCardFormWithTheChosenAmount() {
        RechargeMainActivity activity = Robolectric.buildActivity(RechargeMainActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.recharge_amount)).setSelection(3);
        activity.findViewById(R.id.recharge_card).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreditCardActivity.class.getName(), started.getComponent().getClassName());
        CreditCardActivity card = Robolectric.buildActivity(CreditCardActivity.class, started).setup().get();
        assertEquals("50 USD", ((TextView) card.findViewById(R.id.tv_amount)).getText().toString());
    }

    @Test
    public void historyThatCannotBeHadIsReported() throws Exception {
        // Read from resources so the test follows the app's own failure text.
        String failed = RuntimeEnvironment.getApplication().getString(R.string.recharge_history_failed);
        // refused credentials, no server at all
        String[][] cases = {{BILLING_URL, "wrong"}, {closedPortUrl(), "pass1234"}};
        for (String[] c : cases) {
            // Clearing toasts before each case keeps the wait below from matching the previous
            // case's toast.
            ShadowToast.reset();
            pointBillingAt(c[0]);
            StandIns.saveCredentials(USER, c[1]);
            RechargeMainActivity activity = Robolectric.buildActivity(RechargeMainActivity.class).setup().get();
            StandIns.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            // A failed load must leave the list empty and close the loading dialog.
            assertEquals(0, ((ListView) activity.findViewById(R.id.recharge_history)).getCount());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void theCountryPickedInTheListFillsTheCountryField() {
        // The card form is opened directly, with the amount extra it expects.
        Intent withAmount = new Intent(RuntimeEnvironment.getApplication(), CreditCardActivity.class).putExtra("amount", "10");
        CreditCardActivity card = Robolectric.buildActivity(CreditCardActivity.class, withAmount).setup().get();
        card.findViewById(R.id.etCountry).performClick();
        ShadowActivity.IntentForResult request = shadowOf(card).getNextStartedActivityForResult();
        // 100 is the request code the card form uses when it asks for a country.
        assertEquals(100, request.requestCode);
        assertEquals(CountrySelectionActivity.class.getName(), request.intent.getComponent().getClassName());

        CountrySelectionActivity countries = Robolectric.buildActivity(CountrySelectionActivity.class, request.intent).setup().get();
        // Picking position 1 must finish the list and return `Bangladesh`.
        shadowOf(countries.getListView()).performItemClick(1);
        assertTrue(countries.isFinishing());
        // The result is passed on by hand, because separately built activities do not deliver
        // results to each other.
        shadowOf(card).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        assertEquals("Bangladesh", ((EditText) card.findViewById(R.id.etCountry)).getText().toString());
    }
}
