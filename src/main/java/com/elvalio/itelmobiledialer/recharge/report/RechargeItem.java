/*
 * Holds one recharge history entry as strings and turns the server's JSON reply into such entries.
 * parseItems expects an array whose first object carries statusCode and whose later objects each
 * hold time, description, amount and gatewayType. ReportAdapter later reads these fields for
 * display.
 */
package com.elvalio.itelmobiledialer.recharge.report;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RechargeItem implements Comparator {

    /**
     * Epoch milliseconds as a decimal string taken from the JSON long; ReportAdapter parses it
     * back with Long.parseLong.
     */
    String time;
    String description;
    String amount;
    String gatewayType;

    @Override
    public final int compare(Object obj1, Object obj2) {
        RechargeItem i1 = (RechargeItem) obj1;
        RechargeItem i2 = (RechargeItem) obj2;

        if (parseDate(i1.time) != null && parseDate(i2.time) != null) {
            //reverse order
            return i2.time.compareTo(i1.time);
        } else
            return 0;
    }

    /**
     * Returns true on success and appends one item for each entry after the first. An empty array
     * returns true and adds nothing. The list is not cleared first.
     */
    public static boolean parseItems(String jsonString, ArrayList<RechargeItem> items) {
        try {
            JSONArray rootArray = new JSONArray(jsonString);
            if (rootArray.length() > 0) {
                JSONObject initialObject = rootArray.getJSONObject(0);
                int statusCode = initialObject.getInt("statusCode");
                // Any nonzero statusCode rejects the whole reply before an item is added.
                if (statusCode != 0) {
                    return false;
                }
                for (int i = 1; i < rootArray.length(); i++) {
                    JSONObject historyObject = rootArray.getJSONObject(i);
                    RechargeItem item = new RechargeItem();
                    item.time = String.valueOf(historyObject.getLong("time"));
                    item.description = historyObject.getString("description");
                    // Amount goes through double, so a JSON 5 is stored as "5.0" and 12.5 as
                    // "12.5".
                    item.amount = String.valueOf(historyObject.getDouble("amount"));
                    item.gatewayType = historyObject.getString("gatewayType");
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            // A missing key or wrong type stops parsing, and items already appended stay in the
            // list.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private static Date parseDate(String date) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date inputDate = null;
        try {
            inputDate = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return inputDate;
    }
}
