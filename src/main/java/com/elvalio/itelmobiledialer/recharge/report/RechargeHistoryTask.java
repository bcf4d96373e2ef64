/*
 * Fetches a user's recharge history from the billing server in a two-step nonce exchange and fills
 * a caller-supplied list with the results. The constructor posts creation of a LoadingDialog to
 * the handler, and run posts showing it. run then requests a nonce, hashes it with the user name
 * and password, and sends a second request covering the last twelve months. Each return path of
 * run posts a dismissal and then calls the callback with a code: 1 when the nonce request or its
 * JSON fails, 2 when the second request fails, 3 when the reply cannot be parsed or reports a
 * nonzero status, and 4 on success. Creating, showing and dismissing the dialog all go through one
 * handler, so their order in its queue keeps dialog set before it is used.
 */
package com.elvalio.itelmobiledialer.recharge.report;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RechargeHistoryTask implements Runnable {
    int type;
    Handler handler;

    ArrayList<RechargeItem> items;
    StatusCallback callback;
    /**
     * Created on the handler's thread by ShowDialogTask. The show and dismiss runnables read it,
     * so they rely on the constructor having queued its creation first.
     */
    LoadingDialog dialog;
    String user;
    String password;
    Context context;
    private int year;
    private int month;
    private int day;
    /**
     * now and today hold the same formatted timestamp, and of the date fields set in run only
     * fromDate goes into the request.
     */
    private String now;
    private String fromDate;

    private String today;

    public RechargeHistoryTask(Context context, Handler handler, int type, String user, String password, ArrayList<RechargeItem> items, StatusCallback callback) {
        this.items = items;
        this.callback = callback;
        this.user = user;
        this.password = password;
        this.handler = handler;
        this.context = context;
        this.type = type;
        // Queued here, before run can post anything, so the dialog exists by the time the show and
        // dismiss runnables reach the front of the same queue.
        handler.post(new ShowDialogTask(this, context));
    }

    /**
     * Parses a date in the pattern run formats with and returns its epoch milliseconds as a
     * decimal string, or an empty string if parsing fails. Both sides use the default locale for
     * month names, so the round trip matches. The pattern stops at seconds, so milliseconds are
     * lost: a moment ending in 123 ms comes back ending in 000.
     */
    private static String toEpochMillis(String dateString) {
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        try {
            Date date = df.parse(dateString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return String.valueOf(cal.getTimeInMillis());
        } catch (ParseException pe) {
            return "";
        }
    }

    @Override
    public final void run() {

        // Showing goes through the handler because the rest of run blocks on network I/O.
        handler.post(new ShowDialogRunnable(this));

        Log.d("ReportThread", "setFromAndToTimeDate: " + System.currentTimeMillis());

        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        Date date = c.getTime();
        this.year = c.get(Calendar.YEAR);
        this.month = c.get(Calendar.MONTH);
        this.day = c.get(Calendar.DAY_OF_MONTH);
        this.now = dateFormat.format(date);
        this.today = dateFormat.format(date);

        Log.d("ReportThread", "setFromAndToTimeDate: now " + now);
        // Moves the calendar back twelve months from now; this becomes the start of the requested
        // range, and the end is the current epoch milliseconds.
        c.add(Calendar.MONTH, -12);
        this.fromDate = dateFormat.format(c.getTime());

        Log.d("ReportThread", "setFromAndToTimeDate: one month ago " + fromDate);

        // fromTime passes through format and parse and so loses its milliseconds. toTime and
        // currentTime are read separately and can differ by a millisecond or so.
        String fromTime = toEpochMillis(fromDate);
        String toTime = String.valueOf(System.currentTimeMillis());
        String currentTime = String.valueOf(System.currentTimeMillis());

        // Connect and read timeouts are both 10 seconds. A stalled server makes execute throw, and
        // the catch blocks turn that into status 1 or 2.
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 10000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        // The first request carries only the user name and should return a JSON array whose first
        // object holds the nonce.
        String firstUrl = SIPProvider.getConfig().billingUrl.toString() +
                "api/rechargeHistoryAPINew.jsp?user=" + user;
        HttpClient client1 = new DefaultHttpClient(httpParameters);
        HttpGet get1 = new HttpGet(firstUrl);
        InputStream response1Stream = null;
        BufferedReader r = null;
        String response = null;
        try {
            response = "";
            HttpResponse response1 = client1.execute(get1);   // server response
            HttpEntity entity = response1.getEntity();
            response1Stream = entity.getContent();
            // Lines are joined without separators, which is harmless for JSON because newlines
            // there are only whitespace.
            r = new BufferedReader(new InputStreamReader(response1Stream));
            String line;
            while ((line = r.readLine()) != null) {
                response += line;
            }
            r.close();
        } catch (Exception e) {
            e.printStackTrace();
            dismissDialog();
            callback.onStatus(1);
            return;
        }
        String nonce = "";
        try {
            // A reply that is not an array, is empty or lacks nonce throws JSONException and is
            // also reported as status 1.
            JSONArray jsonArray = new JSONArray(response);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            nonce = jsonObject.getString("nonce");
        } catch (JSONException e) {
            e.printStackTrace();
            dismissDialog();
            callback.onStatus(1);
            return;
        }

        Log.e("Thread :101 ", "Nonce= " + nonce);

        // Only the MD5 of nonce, user and password goes into the second URL, not the password
        // itself. The hash depends on this nonce, so it must be recomputed for each new nonce.
        String md5 = md5Of(nonce, user, password);
        Log.e("Thread :104", "md5= " + md5);

        String requestType = "BOTH";
        // requestType is fixed at BOTH, and all three times are epoch milliseconds as decimal
        // strings.
        String secondURL = SIPProvider.getConfig().billingUrl.toString() +
                "api/rechargeHistoryAPINew.jsp?user=" + user + "&password=" + md5 + "&nonce=" + nonce + "&fromTime=" + fromTime + "&toTime=" + toTime + "&currentTime=" + currentTime + "&requestType=" + requestType;

        Log.e("Thread :109", "second url is " + secondURL);

        HttpGet get2 = new HttpGet(secondURL);
        InputStream response2Stream = null;
        BufferedReader in2 = null;
        String secondResponse = null;
        try {
            secondResponse = "";
            // Reuses the same client, and with it the same 10-second timeouts, for the hashed
            // request.
            HttpResponse response2 = client1.execute(get2);
            response2Stream = response2.getEntity().getContent();
            in2 = new BufferedReader(new InputStreamReader(response2Stream));
            String line = "";
            while ((line = in2.readLine()) != null) {
                secondResponse += line;
            }
            in2.close();
        } catch (Exception e) {
            // A failure of the second request is reported as status 2.
            e.printStackTrace();
            dismissDialog();
            callback.onStatus(2);
            return;
        }
        client1.getConnectionManager().shutdown();
        Log.e("Thread :", "second response is" + secondResponse);
        // parseItems appends to the caller's list. A nonzero server statusCode or malformed JSON
        // gives status 3, but items parsed before a JSON error stay in the list.
        if (!RechargeItem.parseItems(secondResponse, items)) {
            dismissDialog();
            callback.onStatus(3);
            return;
        }
        // The dismissal is posted before the callback runs, so it is queued ahead of anything the
        // callback posts to the same handler.
        dismissDialog();
        callback.onStatus(4);
    }

    /**
     * Joins nonce, user and password with no separator, hashes their UTF-8 bytes with MD5, and
     * returns 32 lowercase hex digits.
     */
    private static String md5Of(String nonce, String user, String password) {
        String newString;
        newString = nonce + user + password;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(newString.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] digest = md.digest();
        StringBuffer hash = new StringBuffer();
        for (int i = 0; i < digest.length; ++i) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps two with any leading
            // zero. Byte 0x0a gives 0x10a, "10a", then "0a". Byte -1 masks to 255, and 511 is
            // "1ff", giving "ff".
            hash.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
        }
        return hash.toString();
    }

    /**
     * Posts instead of dismissing directly, so dialog is touched only on the handler's thread and
     * after the creation the constructor queued.
     */
    private void dismissDialog() {
        handler.post(new DismissDialogTask(this));
    }
}
