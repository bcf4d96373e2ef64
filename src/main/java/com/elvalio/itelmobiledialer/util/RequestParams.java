package com.elvalio.itelmobiledialer.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class RequestParams {

    /**
     * Every request opens and drops its own connection, so HTTP keep-alive is turned off.
     */
    public static void prepareNetwork() {
        // This is a process-wide system property, so it only affects HttpURLConnections opened
        // after this call.
        System.setProperty("http.keepAlive", "false");
    }

    /**
     * URL-encodes the values as "k=v&k=v"; only the names are logged, as the values hold credentials.
     */
    public static String buildQuery(HashMap<String, String> params, String logTag) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        // Pairs come out in HashMap iteration order, not insertion order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes only between pairs, so an empty map gives "".
            if (query.length() > 0) {
                query.append('&');
            }
            // Encoding turns "&" and "=" into %26 and %3D, so no value can split a pair. A null
            // key or value throws NullPointerException.
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        Log.d(logTag, "query " + params.keySet());
        return query.toString();
    }
}
