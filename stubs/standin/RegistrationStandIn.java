// Stand-in for the dialer's SIP registration engine: answers the "start_registration" broadcast by
// asking the billing stand-in's registration API and broadcasting "started", then "registered" or "failed".
package standin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Ignores intents that lack the "start_registration" extra, reads username and password from the
 * "MobileDialer" preferences, and sends the request on a new background thread with 10-second
 * connect and read timeouts. The outcome is posted to the main looper, and on success
 * SIPProvider.balance and currencyCode are set before "registered" is broadcast; a non-200
 * response, a non-"0" status or any exception gives "failed".
 */
public final class RegistrationStandIn extends BroadcastReceiver {

    static final String ACTION = "com.elvalio.itelmobiledialer.dialerguiintent";
    static final String STATE_ACTION = "com.elvalio.dialer.dialpad_intent_filter";

    /** Registers a new receiver for the dialer's GUI intent and returns it. */
    public static RegistrationStandIn register(Context context) {
        RegistrationStandIn receiver = new RegistrationStandIn();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION));
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.hasExtra("start_registration")) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        announce(app, "started");
        SharedPreferences prefs = app.getSharedPreferences("MobileDialer", 0);
        final String user = prefs.getString("username", "");
        final String password = prefs.getString("password", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String[] result = ask(user, password);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            SIPProvider.balance = result[0];
                            SIPProvider.currencyCode = result[1];
                            announce(app, "registered");
                        } else {
                            announce(app, "failed");
                        }
                    }
                });
            }
        }, "registration-stand-in").start();
    }

    // {balance, currency} on status 0, null on refusal or any error
    private static String[] ask(String user, String password) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(SIPProvider.getConfig().billingUrl + "api/registration.jsp?user="
                    + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            JSONObject answer;
            try (InputStream in = connection.getInputStream()) {
                answer = new JSONObject(BillingStandIn.readAll(in));
            }
            if (!"0".equals(answer.optString("status"))) {
                return null;
            }
            return new String[]{answer.getString("balance"), answer.getString("currency")};
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void announce(Context context, String state) {
        Intent intent = new Intent(STATE_ACTION);
        intent.putExtra("registration", state);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
