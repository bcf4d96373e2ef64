/*
 * Binds recharge items to list rows, showing each entry's amount, gateway and date-time. A date
 * header goes above a row whenever its calendar day differs from the row before it. Rows are
 * recycled through a ViewHolder kept in the view's tag, so every bind sets header visibility
 * explicitly. Headers read TODAY or YESTERDAY when they match the current day or the day 24 hours
 * back, and show the date otherwise. Grouping looks only at the row above, so one day's entries
 * form a single group only when the list keeps them adjacent.
 */
package com.elvalio.itelmobiledialer.recharge.report;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km_virtual_sim.dialer_43597.R;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class ReportAdapter extends ArrayAdapter<RechargeItem> {

    Context context;
    LayoutInflater inflater;
    /**
     * The same list given to ArrayAdapter. getView reads it by position, including position - 1
     * for grouping.
     */
    List<RechargeItem> items;

    public ReportAdapter(Context context, LayoutInflater inflater, List<RechargeItem> items) {
        super(context, R.layout.recharge_share_report_item, items);
        this.context = context;
        this.inflater = inflater;
        this.items = items;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder viewHolder;
        if (convertView == null) {
            // inflate a new row and cache its views
            viewHolder = new ViewHolder();

            rowView = inflater.inflate(R.layout.recharge_share_report_item, null);
            viewHolder.content = (LinearLayout) rowView.findViewById(R.id.content);
            viewHolder.headerLayout = (LinearLayout) rowView.findViewById(R.id.header_layout);
            viewHolder.header = (TextView) rowView.findViewById(R.id.header);
            viewHolder.description = (TextView) rowView.findViewById(R.id.description);
            viewHolder.rechargeBy = (TextView) rowView.findViewById(R.id.rechargeBy);
            viewHolder.time = (TextView) rowView.findViewById(R.id.time);
            viewHolder.date = (TextView) rowView.findViewById(R.id.date);
            // Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // fill data
        RechargeItem item = items.get(position);
        viewHolder.description.setText("Amount: $" + item.amount);
        viewHolder.rechargeBy.setText("Recharge By: "+item.gatewayType);
        Timestamp timestamp;
        Date date;
        try {
            // A time that is not a number falls back to epoch 0 instead of failing the row.
            timestamp = new Timestamp(Long.parseLong(item.time));
        } catch (NumberFormatException e) {
            timestamp = new Timestamp(0);
        }
        date = new Date(timestamp.getTime());
        String formattedDate;
        // Uses a 12-hour clock with a marker, so in an English locale 13:05 shows as 01:05 PM.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        formattedDate = formatter.format(date);
        viewHolder.date.setText(formattedDate);
        // The first row always gets a header.
        if (position == 0) {

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            setHeaderDate(viewHolder, date, dateFormat);

        } else {
            // Compares only the day part, so recharges at 09:00 and 23:00 on the same day share
            // one header.
            String previousRechargeDate = formatDateOnly(items.get(position - 1).time);
            String currentRechargeDate = formatDateOnly(items.get(position).time);

            if (!currentRechargeDate.equals(previousRechargeDate)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                setHeaderDate(viewHolder, date, dateFormat);
            } else {
                // Must hide the header explicitly, because a recycled row may still show one from
                // an earlier position.
                viewHolder.headerLayout.setVisibility(View.GONE);
            }
        }
        return rowView;
    }
    /**
     * Uses the same epoch-0 fallback as getView, so a bad time groups with that day instead of
     * throwing.
     */
    private static String formatDateOnly(String time)
    {
        String formatDate = "";
        Timestamp timestamp;
        Date date;
        try {
            timestamp = new Timestamp(Long.parseLong(time));
        } catch (NumberFormatException e) {
            timestamp = new Timestamp(0);
        }
        date = new Date(timestamp.getTime());
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        formatDate = formatter.format(date);

        return formatDate;
    }

    /**
     * Shows the header as the date in dateFormat's pattern, or as TODAY or YESTERDAY. Any
     * exception is printed and leaves the header as it was.
     */
    private static void setHeaderDate(final ViewHolder viewHolder, Date originalDate, DateFormat dateFormat) {
        Date date = null;
        try {
            Log.d("ReportAdapter", "getView: date: " + date);
            Log.d("ReportAdapter", "getView:originalDate " + originalDate);
            String formattedDate = dateFormat.format(originalDate);
            Log.d("ReportAdapter", "getView: formattedDate " + formattedDate);
            Log.d("ReportAdapter", "getView: today " + dateFormat.format(new Date()));

            // Compares formatted day strings, so any hour of the current day matches.
            if (formattedDate.equals(dateFormat.format(new Date()))) {
                formattedDate = "TODAY";
            } else if (formattedDate.equals(dateFormat.format(new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24)))) {
                formattedDate = "YESTERDAY";
            }
            viewHolder.header.setText(formattedDate);
            viewHolder.headerLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // reduce calls to findViewById()
    private final class ViewHolder {
        LinearLayout content;
        LinearLayout headerLayout;
        TextView header;
        TextView description;
        TextView rechargeBy;
        TextView time;
        TextView date;
    }
}
