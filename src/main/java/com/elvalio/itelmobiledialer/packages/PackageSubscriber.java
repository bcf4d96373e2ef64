/*
 * Runs a client for a package service over HTTP or HTTPS: it lists subscribed packages, subscribes
 * to a package, and through other operation codes lists available packages, changes the auto-renew
 * status and reads subscription details. Each operation runs inside a RequestTask worker. Four of
 * the five operations use a two-step handshake: a first request to
 * PackageApiUrls.packageHandlerUrl must answer status "110" with a nonce, and then a second
 * request carries a hash of that nonce, the user and the pin. Results reach the
 * PackageResultCallback as numeric codes or as a message, always on the worker thread. The static
 * nonce is shared state: two fetch methods store it, and fetchSubscriptionDetails reuses it
 * without its own handshake.
 */
package com.elvalio.itelmobiledialer.packages;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.km_virtual_sim.dialer_43597.R;
import com.elvalio.itelmobiledialer.recharge.report.LoadingDialog;
import com.elvalio.itelmobiledialer.util.RequestParams;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields hold one user's credentials and the target list for every request this object
 * makes. The static fields are shared by every instance and every task.
 */
public final class PackageSubscriber {

    /**
     * Captured once when the class loads and then set on every HTTPS connection, so each
     * connection checks host names with the platform default verifier.
     */
    public static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    /**
     * Cleared by loadSubscribedPackages and set only after fetchSubscribedPackages receives a
     * nonce, so callers can tell whether the details request got past its first step.
     */
    public static boolean detailsRequested;
    /**
     * Written only by fetchAvailablePackages and fetchSubscribedPackages after a status "110"
     * reply. It is read without a new handshake by fetchSubscriptionDetails, so that call depends
     * on one of those fetches having run first.
     */
    public static String nonce;
    /**
     * Set true in onPreExecute and false in onPostExecute of a RequestTask. Because it is static,
     * it reflects whichever task changed it last.
     */
    public static boolean requestInProgress;
    boolean busy;
    Context context;
    Handler handler;
    PackageResultCallback callback;
    String user, pin;
    ArrayList<PackageSelectionObject> bundles;
    /**
     * Read in onPreExecute to decide whether a blocking loading dialog is shown. The constructor
     * sets it to true, and nothing shown here changes it.
     */
    boolean showProgress;

    /**
     * Keeps references only and does no network work. The bundles list is the one later handed to
     * the PackageSelectionObject parsers, so the caller should read results from the same list it
     * passed in.
     */
    public PackageSubscriber(Context c, Handler handler, String user, String pin, ArrayList<PackageSelectionObject> bundles, PackageResultCallback callback) {
        this.callback = callback;
        this.user = user;
        this.pin = pin;
        this.bundles = bundles;
        this.handler = handler;
        context = c;
        showProgress = true;
    }

    /**
     * Resets detailsRequested before starting operation 3, so a stale true from an earlier run
     * cannot survive a request that fails before its nonce arrives.
     */
    public final void loadSubscribedPackages() {
        detailsRequested = false;
        // The Integer array is passed as the whole varargs array, which lets doInBackground cast
        // params back to Integer[] and read the operation code at index 0.
        new RequestTask().execute(new Integer[]{3});
    }

    public final void subscribePackage(int id) {
        // Operation 2 also needs index 1, which holds the package id forwarded to doSubscribe.
        new RequestTask().execute(new Integer[]{2, id});
    }

    /**
     * The second request's form, sent as the body so that no URL carries the credentials.
     */
    private String secondRequest(String hashedPass, String nonce, String type) throws UnsupportedEncodingException {
        // Builds the four fields that every second request shares. The callers append any extra
        // fields after the built string.
        final HashMap<String, String> requestData = new HashMap<>();
        requestData.put("user", user);
        requestData.put("password", hashedPass);
        requestData.put("nonce", nonce);
        requestData.put("type", type);
        return RequestParams.buildQuery(requestData, "BundleManager");
    }

    /**
     * Creates a TLS context with null key and trust managers, so the platform defaults are used.
     * It then installs that context's socket factory as the process-wide default for
     * HttpsURLConnection objects opened afterwards. It runs before each HTTPS connection. Any
     * exception is printed and ignored, which leaves the previous default factory in place.
     */
    private static void trustAllCertificates() {
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");

            sc.init(null, null, new SecureRandom());

            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets a nonce with a first request and then posts the second request of type
     * getAvailablePackages. It reports 21 when parseSecondJsonResponse accepts the reply and 6
     * when it does not. It reports 3 when the first step fails, 4 on a socket timeout and 5 on any
     * other exception.
     */
    private void fetchAvailablePackages() {
        RequestParams.prepareNetwork();
        String nonce = "";
        String json = "";
        HttpURLConnection connection = null, firstConnection = null;
        try {
            URL requestURL = new URL(PackageApiUrls.packageHandlerUrl);
            Log.e("URl", requestURL.toString());
            if (requestURL.getProtocol().toLowerCase().equals("https")) {
                // The default socket factory must be replaced before openConnection so that the
                // new HTTPS connection picks it up.
                trustAllCertificates();
                final HttpsURLConnection https = (HttpsURLConnection) requestURL.openConnection();
                firstConnection = https;

                // Timeouts of 20 seconds are applied only on the HTTPS branch. A plain HTTP
                // connection here keeps the platform defaults.
                https.setConnectTimeout(20000);
                https.setReadTimeout(20000);
                https.setHostnameVerifier(hostnameVerifier);
            } else {
                firstConnection = (HttpURLConnection) requestURL.openConnection();
            }
            final String hashedPass1 = PackageSelectionObject.md5Hash("", user, pin);

            final HashMap<String, String> requestDataFirst = new HashMap<>();

            requestDataFirst.put("user", user);
            requestDataFirst.put("password", hashedPass1);
            requestDataFirst.put("nonce", "");
            requestDataFirst.put("type", "getAvailablePackage");

            final String dataStringFirst = RequestParams.buildQuery(requestDataFirst, "BundleManager");

            firstConnection.setDoOutput(true);
            firstConnection.setRequestMethod("GET");
            firstConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            final PrintWriter out = new PrintWriter(firstConnection.getOutputStream());

            out.close();

            // getResponseCode sends the request and blocks until the status line arrives or the
            // read timeout expires, which raises SocketTimeoutException and leads to code 4.
            final int code = firstConnection.getResponseCode();
            Log.e("RateFragment", "HTTP status code " + code);

            final Object[] firstResult = new Object[2];
            if (code == HttpURLConnection.HTTP_OK) {

                final BufferedReader response = new BufferedReader(new InputStreamReader(firstConnection.getInputStream()));
                final StringBuilder result = new StringBuilder();
                String line;

                // readLine drops line breaks, so a reply spread over several lines is joined into
                // one string before it is trimmed and parsed.
                while ((line = response.readLine()) != null) {
                    result.append(line);
                }

                response.close();

                json = result.toString();
                json = json.trim();
                Log.e("BundleManager", "Response before parsing " + json);
                System.out.println();

            } else {
                Log.e("BundleManager", "HTTP status code is not http ok!!!. status code : " + code);
            }
            // The first connection is released before the second one opens. The finally block
            // disconnects it again to cover the paths that throw.
            firstConnection.disconnect();

            // try parse the string to a JSON object
            if (json != null) {
                try {
                    // A non-200 reply leaves json empty, so this constructor throws JSONException
                    // and status falls back to "", which ends in code 3.
                    final JSONObject jObj = new JSONObject(json);

                    // getString throws when either key is missing. For example, {"nonce":" ab
                    // ","status":"110"} gives nonce "ab" and status "110", while a reply without
                    // "nonce" resets the status to "" and aborts.
                    nonce = jObj.getString("nonce").trim();
                    firstResult[0] = jObj.getString("status").trim();
                    Log.e("NONCE", nonce + " " + firstResult[0]);
                } catch (final JSONException e) {
                    firstResult[0] = "";
                    Log.e("BundleManager", "Json parsing error: " + e.getMessage());
                }

            } else {
                Log.e("BundleManager", "Couldn't get json from server.");
                nonce = "";
                firstResult[0] = "";
            }


            // Only the exact trimmed status "110" continues. Any other value, including the ""
            // fallback, reports code 3 without a second request.
            if (firstResult[0].equals("110") && nonce != null) {
                // Stores the nonce in the static field so that a later fetchSubscriptionDetails
                // can sign its single request with it.
                this.nonce = nonce;
                Log.e("BundleManager", "First Request ->Nonce Received=" + nonce);

                // The second hash includes the server's nonce, while the first hash used an empty
                // nonce because none had been received yet.
                final String hashedPass2 = PackageSelectionObject.md5Hash(nonce, user, pin);
                requestURL = new URL(PackageApiUrls.packageHandlerUrl);

                Log.e("URl", requestURL.toString());
                if (requestURL.getProtocol().toLowerCase().equals("https")) {
                    trustAllCertificates();
                    final HttpsURLConnection https = (HttpsURLConnection) requestURL.openConnection();
                    connection = https;
                    https.setConnectTimeout(20000);
                    https.setReadTimeout(20000);
                    https.setHostnameVerifier(hostnameVerifier);
                } else {
                    connection = (HttpURLConnection) requestURL.openConnection();
                }

                Log.e("BundleManager", ".....");
                connection.setDoOutput(true);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                final PrintWriter out2 = new PrintWriter(connection.getOutputStream());

                // The credentials and nonce travel in the request body built by secondRequest, not
                // in the URL.
                out2.print(secondRequest(hashedPass2, nonce, "getAvailablePackages"));
                out2.close();

                final int code2 = connection.getResponseCode();
                Log.e("RateFragment", "HTTP status code " + code2);

                // Resetting json means a non-200 second reply hands an empty string to the parser
                // rather than the first reply's text.
                json = "";
                if (code2 == HttpURLConnection.HTTP_OK) {

                    final BufferedReader response = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    final StringBuilder result = new StringBuilder();
                    String line;

                    while ((line = response.readLine()) != null) {
                        result.append(line);
                    }

                    response.close();

                    json = result.toString();
                    json = json.trim();
                    Log.e("BundleManager", "Response before parsing " + json);
                    System.out.println("chk2 " + json);
                } else {
                    Log.e("BundleManager", "HTTP status code is not http ok!!!. status code : " + code2);
                }
                connection.disconnect();

                // The parser receives the shared bundles list, so its outcome and any list
                // contents are produced in the same call.
                if (PackageSelectionObject.parseSecondJsonResponse(json, bundles)) {
                    callback.onErrorCode(21);
                } else {
                    callback.onErrorCode(6);
                }
            } else {
                callback.onErrorCode(3);
            }

        } catch (final SocketTimeoutException e) {
            e.printStackTrace();
            callback.onErrorCode(4);
        } catch (final Exception e) {
            e.printStackTrace();
            callback.onErrorCode(5);
        } finally {
            // Runs on every path, including early exceptions, so each connection that was opened
            // is released. Either variable may still be null if the failure came before it was
            // assigned.
            if (firstConnection != null) {
                firstConnection.disconnect();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Follows the same handshake as fetchAvailablePackages, with a second request of type
     * getSubscribedPackages parsed by parsePackageList. It reports 41 or 33 for the parse outcome,
     * 3 when the first step fails, and 4 or 5 for exceptions.
     */
    private void fetchSubscribedPackages() {
        RequestParams.prepareNetwork();
        String json, nonce = "";
        HttpURLConnection connection = null, firstConnection = null;
        try {
            URL requestURL = new URL(PackageApiUrls.packageHandlerUrl);
            Log.e("URl", requestURL.toString());
            if (requestURL.getProtocol().toLowerCase().equals("https")) {
                trustAllCertificates();
                final HttpsURLConnection https = (HttpsURLConnection) requestURL.openConnection();
                firstConnection = https;
                https.setConnectTimeout(20000);
                https.setReadTimeout(20000);
                https.setHostnameVerifier(hostnameVerifier);
            } else {
                firstConnection = (HttpURLConnection) requestURL.openConnection();
            }

            firstConnection.setDoOutput(true);
            firstConnection.setRequestMethod("GET");
            firstConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            final PrintWriter out = new PrintWriter(firstConnection.getOutputStream());

            out.close();
            final int code = firstConnection.getResponseCode();
            Log.d("ConnectionManager", "HTTP status code " + code);

            final Object[] firstResult = new Object[2];
            if (code == HttpURLConnection.HTTP_OK) {

                final BufferedReader response = new BufferedReader(new InputStreamReader(firstConnection.getInputStream()));
                final StringBuilder result = new StringBuilder();
                String line;

                while ((line = response.readLine()) != null) {
                    result.append(line);
                }

                response.close();

                json = result.toString();
                json = json.trim();
                Log.d("BundleManager", "Response before parsing " + json);

            } else {
                Log.e("BundleManager", "HTTP status code is not http ok!!!. status code : " + code);
                // The empty string makes the JSON constructor below throw, so a failed first reply
                // ends in code 3 rather than in a NullPointerException.
                json = "";
            }

            Log.i("BundleManager", "getSubscribedPackageDetails Response" + json);
            // try parse the string to a JSON object
            if (json != null) {
                try {
                    final JSONObject jObj = new JSONObject(json);

                    nonce = jObj.getString("nonce").trim();
                    firstResult[0] = jObj.getString("status").trim();
                    Log.e("NONCE", nonce + " " + firstResult[0]);
                } catch (final JSONException e) {
                    firstResult[0] = "";
                    Log.e("BundleManager", "Json parsing error: " + e.getMessage());
                }

            } else {
                Log.e("BundleManager", "Couldn't get json from server.");
                nonce = "";
                firstResult[0] = "";
            }

            if (firstResult[0].equals("110") && nonce != null) {
                // Like fetchAvailablePackages, this shares the received nonce through the static
                // field for fetchSubscriptionDetails.
                this.nonce = nonce;

                Log.e("BundleManager", "getSubscribedPackageDetails ->Nonce Received=" + nonce);

                // configure second request
                detailsRequested = true;
                final String hashedPass2 = PackageSelectionObject.md5Hash(nonce, user, pin);
                requestURL = new URL(PackageApiUrls.packageHandlerUrl);
                Log.e("URl", requestURL.toString());
                if (requestURL.getProtocol().toLowerCase().equals("https")) {
                    trustAllCertificates();
                    final HttpsURLConnection https = (HttpsURLConnection) requestURL.openConnection();
                    connection = https;
                    https.setConnectTimeout(20000);
                    https.setReadTimeout(20000);
                    https.setHostnameVerifier(hostnameVerifier);
                } else {
                    connection = (HttpURLConnection) requestURL.openConnection();
                }
                //send the second request
                connection.setDoOutput(true);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                final PrintWriter out2 = new PrintWriter(connection.getOutputStream());
                out2.print(secondRequest(hashedPass2, nonce, "getSubscribedPackages"));
                out2.close();

                final int code2 = connection.getResponseCode();
                Log.d("RateFragment", "HTTP status code " + code2);

                json = "";
                if (code2 == HttpURLConnection.HTTP_OK) {

                    final BufferedReader response = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    final StringBuilder result = new StringBuilder();
                    String line;

                    while ((line = response.readLine()) != null) {
                        result.append(line);
                    }

                    response.close();

                    json = result.toString();
                    json = json.trim();
                    Log.e("BundleManager", "Response before parsing " + json);
                } else {
                    Log.e("BundleManager", "HTTP status code is not http ok!!!. status code : " + code2);
                }

                Log.e("BundleManager", "Subscription Detail Response" + json);
                System.out.println("SubscriptionDetailResponse " + json);
                // Parses the second reply into the bundles list. A true result reports 41 and a
                // false result reports 33.
                if (PackageSelectionObject.parsePackageList(json, bundles)) {
                    callback.onErrorCode(41);
                } else {
                    callback.onErrorCode(33);
                }
            } else {
                callback.onErrorCode(3);
            }

        } catch (final SocketTimeoutException e) {
            e.printStackTrace();
            callback.onErrorCode(4);
        } catch (final Exception e) {
            e.printStackTrace();
            callback.onErrorCode(5);
        } finally {
            if (firstConnection != null) {
                firstConnection.disconnect();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Subscribes to the package with the given id using the same two-step handshake. Unlike the
     * fetch methods, it does not store the nonce in the static field. A successful reply reports
     * 31, and a rejected reply sends the server's message or a localized fallback through
     * onResult.
     */
    private void doSubscribe(final int id) {
        RequestParams.prepareNetwork();
        String json, nonce = "";
        HttpURLConnection connection = null;
        HttpURLConnection firstConnection = null;

        try {
            URL requestURL = new URL(PackageApiUrls.packageHandlerUrl);
            Log.e("URl", requestURL.toString());
            if (requestURL.getProtocol().toLowerCase().equals("https")) {
                trustAllCertificates();
                final HttpsURLConnection https = (HttpsURLConnection) requestURL.openConnection();
                firstConnection = https;
                https.setConnectTimeout(20000);
                https.setReadTimeout(20000);
                https.setHostnameVerifier(hostnameVerifier);
            } else {
                firstConnection = (HttpURLConnection) requestURL.openConnection();
            }

            firstConnection.setDoOutput(true);
            firstConnection.setRequestMethod("GET");
            firstConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            final PrintWriter out = new PrintWriter(firstConnection.getOutputStream());
            out.close();

            final int code = firstConnection.getResponseCode();
            Log.e("RateFragment", "HTTP status code " + code);

            final Object[] firstResult = new Object[2];
            if (code == HttpURLConnection.HTTP_OK) {

                final BufferedReader response = new BufferedReader(new InputStreamReader(firstConnection.getInputStream()));
                final StringBuilder result = new StringBuilder();
                String line;

                while ((line = response.readLine()) != null) {
                    result.append(line);
                }

                response.close();

                json = result.toString();
                json = json.trim();
                Log.e("BundleManager", "Response before parsing " + json);

            } else {
                Log.e("BundleManager", "HTTP status code is not http ok!!!. status code : " + code);
                json = "";
            }
            firstConnection.disconnect();

            Log.e("BundleManager", "Subscription Response" + json);

            // try parse the string to a JSON object
            if (json != null) {
                try {
                    final JSONObject jObj = new JSONObject(json);

                    nonce = jObj.getString("nonce").trim();
                    firstResult[0] = jObj.getString("status").trim();
                    Log.e("NONCE", nonce + " " + firstResult[0]);
                } catch (final JSONException e) {
                    firstResult[0] = "";
                    Log.e("BundleManager", "Json parsing error: " + e.getMessage());
                }

            } else {
                Log.e("BundleManager", "Couldn't get json from server.");
                nonce = "";
                firstResult[0] = "";
            }

            if (firstResult[0].equals("110") && nonce != null) {

                Log.e("BundleManager", "Subscription ->Nonce Received=" + nonce);

                // configure second request
                final String hashedPass2 = PackageSelectionObject.md5Hash(nonce, user, pin);

                requestURL = new URL(PackageApiUrls.packageHandlerUrl);
                Log.e("2nd URl", requestURL.toString());
                if (requestURL.getProtocol().toLowerCase().equals("https")) {
                    trustAllCertificates();
                    final HttpsURLConnection https = (HttpsURLConnection) requestURL.openConnection();
                    connection = https;
                    https.setConnectTimeout(20000);
                    https.setReadTimeout(20000);
                    https.setHostnameVerifier(hostnameVerifier);
                } else {
                    connection = (HttpURLConnection) requestURL.openConnection();
                }
                connection.setDoOutput(true);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                final PrintWriter out2 = new PrintWriter(connection.getOutputStream());
                // The id is an int, so plain concatenation needs no encoding. For example, id 7
                // appends "&packageID=7&description=" after the shared fields.
                out2.print(secondRequest(hashedPass2, nonce, "subscribePackage") + "&packageID=" + id + "&description=");
                out2.close();

                final int code2 = connection.getResponseCode();
                Log.e("RateFragment", "HTTP status code " + code2);

                json = "";
                if (code2 == HttpURLConnection.HTTP_OK) {

                    final BufferedReader response = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    final StringBuilder result = new StringBuilder();
                    String line;

                    while ((line = response.readLine()) != null) {
                        result.append(line);
                    }

                    response.close();

                    json = result.toString();
                    json = json.trim();
                    Log.e("BundleManager", "Response before parsing " + json);
                } else {
                    Log.e("BundleManager", "HTTP status code is not http ok!!!. status code : " + code2);
                }
                connection.disconnect();

                Log.e("BundleManager", "Subscription Second response -> " + json);

                // When the reply is not a success, it must still be valid JSON. A non-JSON or
                // empty body makes the JSONObject constructor below throw, which reports code 5
                // instead of a message.
                if (PackageSelectionObject.isSuccessResponse(json, bundles)) {
                    callback.onErrorCode(31);
                } else {
                    final JSONObject obj = new JSONObject(json);
                    String msg;
                    // Uses the server's "msg" when present and otherwise the
                    // package_subscription_failed string resource, so onResult always receives
                    // text.
                    if (obj.has("msg")) {
                        msg = obj.getString("msg");
                    } else {
                        msg = context.getString(R.string.package_subscription_failed);
                    }
                    callback.onResult(msg);
                }
            } else {
                callback.onErrorCode(3);
            }

        } catch (final SocketTimeoutException e) {
            e.printStackTrace();
            callback.onErrorCode(4);
        } catch (final Exception e) {
            e.printStackTrace();
            callback.onErrorCode(5);
        } finally {
            if (firstConnection != null) {
                firstConnection.disconnect();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sends the auto-renew status through the same two requests. Unlike the other operations, it
     * sends the full form in both steps and parses plain text replies split on commas and "<br/>",
     * not JSON. It reports 51 on state "0" and 3 otherwise.
     */
    private void updateAutoRenew(final int status) {
        RequestParams.prepareNetwork();
        HttpURLConnection firstConnection = null;
        HttpURLConnection secondConnection = null;
        try {
            URL url = new URL(PackageApiUrls.packageHandlerUrl);
            // The connection is cast to HttpURLConnection whatever the scheme, and the default
            // socket factory is not replaced here. An HTTPS URL therefore uses whichever default
            // factory is current.
            firstConnection = (HttpURLConnection) url.openConnection();
            firstConnection.setConnectTimeout(20000);
            firstConnection.setReadTimeout(20000);
            final String hashedPass1 = PackageSelectionObject.md5Hash("", user, pin);

            final HashMap<String, String> requestData = new HashMap<>();

            requestData.put("user", user);
            requestData.put("password", hashedPass1);
            requestData.put("nonce", "");
            requestData.put("type", "updateAutoRenewStatus");
            requestData.put("autorenew", String.valueOf(status));

            final String dataString = RequestParams.buildQuery(requestData, "BundleManager");
            firstConnection.setDoOutput(true);
            firstConnection.setRequestMethod("GET");
            // The fixed length must equal the bytes that PrintWriter writes. Both getBytes and
            // PrintWriter use the platform default charset, so the count matches as long as
            // neither side changes.
            firstConnection.setFixedLengthStreamingMode(dataString.getBytes().length);

            firstConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            final PrintWriter out1 = new PrintWriter(firstConnection.getOutputStream());
            out1.print(dataString);
            out1.close();

            final int code = firstConnection.getResponseCode();
            Log.d("RateFragment", "HTTP status code " + code);

            String nonce = "";

            String result = "";
            if (code == HttpURLConnection.HTTP_OK) {

                final BufferedReader reader = new BufferedReader(new InputStreamReader(firstConnection.getInputStream()));

                final StringBuilder builder = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                reader.close();

                result = builder.toString();
                result = result.trim();
                Log.d("BundleManager", "Response before parsing " + result);
            } else {
                Log.e("BundleManager", "HTTP status code is not http ok!!!. status code : " + code);
            }

            firstConnection.disconnect();

            // The first reply is read as comma-separated text. For example, "status=110,nonce=abc"
            // splits into "status=110", whose digits give "110", and "nonce=abc".
            final String res[] = result.split(",");
            String statuscode = res[0].replaceAll("[^0-9]", "");


            if (statuscode.equals("110") && (res[1] != null)) {
                // Keeps everything after the first "=", so "nonce=abc" yields "abc". A piece
                // without "=" has indexOf -1 and is therefore kept whole.
                nonce = res[1].substring(res[1].indexOf("=") + 1);
                Log.i("BundleManager", "First Request ->Nonce Received=" + nonce);
            } else {
                // Any status other than "110" stops here with code 3. The return skips the second
                // request, and the finally block still disconnects.
                callback.onErrorCode(3);
                return;
            }
            url = new URL(PackageApiUrls.packageHandlerUrl);
            secondConnection = (HttpURLConnection) url.openConnection();
            secondConnection.setConnectTimeout(20000);
            secondConnection.setReadTimeout(20000);
            final String hashedPass2 = PackageSelectionObject.md5Hash(nonce, user, pin);

            final HashMap<String, String> requestData2 = new HashMap<>();

            requestData2.put("user", user);
            requestData2.put("password", hashedPass2);
            requestData2.put("nonce", nonce);
            requestData2.put("type", "updateAutoRenewStatus");
            requestData2.put("autorenew", String.valueOf(status));

            final String dataString2 = RequestParams.buildQuery(requestData2, "BundleManager");

            secondConnection.setDoOutput(true);
            secondConnection.setRequestMethod("GET");
            secondConnection.setFixedLengthStreamingMode(dataString2.getBytes().length);
            secondConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            final PrintWriter out2 = new PrintWriter(secondConnection.getOutputStream());
            out2.print(dataString2);
            out2.close();

            final int code2 = secondConnection.getResponseCode();
            Log.d("RateFragment", "HTTP status code " + code2);

            String result2 = "";

            if (code2 == HttpURLConnection.HTTP_OK) {

                final BufferedReader reader2 = new BufferedReader(new InputStreamReader(secondConnection.getInputStream()));

                final StringBuilder builder2 = new StringBuilder();
                String line;

                while ((line = reader2.readLine()) != null) {
                    builder2.append(line);
                }

                reader2.close();

                result2 = builder2.toString();
                result2 = result2.trim();
                Log.d("BundleManager", "Response before parsing " + result2);
            } else {
                Log.e("BundleManager", "HTTP status code is not http ok!!!. status code : " + code2);
            }
            secondConnection.disconnect();
            final String response[] = result2.split("<br/>");

            if (response.length > 0) {
                // Takes the value after the first "=" of the first "<br/>" piece. For example,
                // "status=0<br/>..." gives "0" and reports 51. A piece without "=" throws
                // ArrayIndexOutOfBoundsException, which reports 5.
                String state = response[0].split("=")[1];
                if (state.equals("0")) {
                    // success
                    callback.onErrorCode(51);
                } else {
                    Log.e("Package", "status: " + state);
                    callback.onErrorCode(3);
                }
            } else {
                Log.e("Package", "response Length: " + response.length);
                callback.onErrorCode(3);
            }
        } catch (final SocketTimeoutException e) {
            e.printStackTrace();
            callback.onErrorCode(4);
        } catch (final Exception e) {
            e.printStackTrace();
            callback.onErrorCode(5);
        } finally {
            if (firstConnection != null) {
                firstConnection.disconnect();
            }
            if (secondConnection != null) {
                secondConnection.disconnect();
            }
        }
    }

    /**
     * Makes a single request of type getSubscribedPackageDetails, signed with the static nonce
     * left by an earlier fetch instead of a fresh handshake. A status of "0" fills the bundles
     * list through parseAvailableMinutes and reports 41, and any other status reports 33.
     */
    private void fetchSubscriptionDetails() {
        RequestParams.prepareNetwork();
        String result;
        HttpURLConnection connection = null;
        try {
            final URL url = new URL(PackageApiUrls.packageHandlerUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            // The hash and the form both use the static nonce, so the server sees the nonce value
            // from the most recent successful first step of either fetch method.
            final String hashedPass1 = PackageSelectionObject.md5Hash(nonce, user, pin);

            final HashMap<String, String> requestData = new HashMap<>();

            requestData.put("user", user);
            requestData.put("password", hashedPass1);
            requestData.put("nonce", nonce);
            requestData.put("type", "getSubscribedPackageDetails");

            final String dataString = RequestParams.buildQuery(requestData, "BundleManager");

            connection.setDoOutput(true);
            connection.setRequestMethod("GET");
            connection.setFixedLengthStreamingMode(dataString.getBytes().length);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            PrintWriter out = new PrintWriter(connection.getOutputStream());
            out.print(dataString);
            out.close();

            final int code = connection.getResponseCode();
            Log.d("RateFragment", "HTTP status code " + code);

            result = "";

            if (code == HttpURLConnection.HTTP_OK) {

                BufferedReader response = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                StringBuilder builder = new StringBuilder();
                String line;

                while ((line = response.readLine()) != null) {
                    builder.append(line);
                }

                response.close();

                result = builder.toString();
                result = result.trim();
                Log.d("BundleManager", "Response before parsing " + result);
            } else {
                Log.e("BundleManager", "HTTP status code is not http ok!!!. status code : " + code);
            }

            Log.i("BundleManager", "Subscription Detail Response" + result);
            System.out.println("SubscriptionDetailResponse " + result);

            // When the reply is not 200, result stays empty and splitting it yields one empty
            // piece. Its digit-only form is "", which is not "0" and leads to code 33.
            String res[] = result.split("<br/>");
            Log.i("BundleManager", "res[0]" + res[0]);

            // Stripping non-digits turns a first piece such as "status=0" into "0". A piece that
            // contains other digits changes the comparison.
            String status = res[0].replaceAll("[^0-9]", "");//Status code returned by server

            if (status.equals("0")) {
                PackageSelectionObject.parseAvailableMinutes(result, bundles);
                callback.onErrorCode(41);
            } else {
                callback.onErrorCode(33);
            }

        } catch (final SocketTimeoutException e) {
            e.printStackTrace();
            callback.onErrorCode(4);
        } catch (final Exception e) {
            e.printStackTrace();
            callback.onErrorCode(5);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /*This class fetch the available package from the server, subscribe to a package and get the subscriptions details
    * from the server*/

    final class RequestTask extends AsyncTask {
        /**
         * Created only in onPreExecute and only when showProgress is true, so onPostExecute must
         * handle the null case.
         */
        LoadingDialog progressDialog;

        RequestTask() {
        }

        /**
         * Runs on the AsyncTask worker thread. Every callback call made by the operation methods
         * therefore happens off the UI thread.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            // Index 0 selects the operation: 1 lists available packages, 2 subscribes to the id at
            // index 1, 3 lists subscribed packages, 4 sets auto-renew to the value at index 1, and
            // 5 reads subscription details. Any other code does nothing.
            switch (((Integer[]) params)[0]) {
                case 1:
                    fetchAvailablePackages();
                    break;
                case 2:
                    doSubscribe(((Integer[]) params)[1]);
                    break;
                case 3:
                    fetchSubscribedPackages();
                    break;
                case 4:
                    updateAutoRenew(((Integer[]) params)[1]);
                    break;
                case 5:
                    fetchSubscriptionDetails();
                    break;
                default:
                    break;
            }
            // The return value carries no result: outcomes are sent through the callback inside
            // each operation.
            return "";
        }

        /**
         * Runs on the UI thread after doInBackground finishes. It clears the shared flag before
         * dismissing the dialog, so a failure in dismiss cannot leave the flag set.
         */
        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            requestInProgress = false;
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                // Any exception from dismiss is printed and swallowed, so the task still completes
                // normally.
                e.printStackTrace();
            }

        }

        /**
         * Runs on the UI thread before doInBackground starts. It marks a request as in progress
         * and shows a non-cancelable dialog so the user cannot leave it while the request runs.
         */
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            requestInProgress = true;
            if (showProgress) {
                progressDialog = new LoadingDialog(context, "Please Wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }
}
