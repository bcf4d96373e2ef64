/*
 * Lets the user choose a recharge amount from a fixed spinner list and, when the submit view is
 * clicked, opens RechargeWEBActivity with that amount as the "amount" extra. The spinner listener
 * writes each choice into selectedAmount, which starts at "5", and onClick reads that field. The
 * adapter draws the closed and dropdown states from two separate layouts.
 */
package com.elvalio.itelmobiledialer.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.km_virtual_sim.dialer_43597.R;

import java.util.ArrayList;

public class AuthorizeCardActivity extends Activity {


    private ArrayList<String> amounts;
    private Spinner amountSpinner;
    private AmountSpinnerAdapter amountAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_amount_select);

        amountSpinner = (Spinner) findViewById(R.id.spinnerAmount);

        // The order of insertion sets the spinner position of each amount: position 0 is "5" and
        // position 5 is "100".
        amounts = new ArrayList();
        amounts.add("5");
        amounts.add("10");
        amounts.add("20");
        amounts.add("50");
        amounts.add("75");
        amounts.add("100");

        amountAdapter = new AmountSpinnerAdapter(this, amounts);

        amountSpinner.setAdapter(amountAdapter);
        amountSpinner.setOnItemSelectedListener(new AmountSelectedListener());

        findViewById(R.id.back).setOnClickListener(new BackClickListener(this));

    }


    /**
     * Each call inflates a new view and does not reuse convertView; getDropDownView reads from
     * items and getView reads from the outer amounts list, which are the same list object here.
     */
    final class AmountSpinnerAdapter extends ArrayAdapter<String> {
        ArrayList<String> items;

        public AmountSpinnerAdapter(Activity activity, ArrayList<String> arrayList) {
            super(activity, R.layout.recharge_spinner_dropdown_item, arrayList);
            items = arrayList;
        }
        
        @Override
        public final View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.recharge_spinner_dropdown_item, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.spinnerText);
            textView.setText(items.get(position));
            return view;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.recharge_spinner, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.spinnerDisplayText);
            textView.setText(amounts.get(position));
            return view;
        }
    }

    public final class AmountSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // The amount is kept as the item's string form, so choosing position 3 stores "50".
            selectedAmount = adapterView.getItemAtPosition(position).toString();

        }

        @Override
        public void onNothingSelected(AdapterView adapterView) {
        }

    }

    /**
     * The default equals the first list entry, so submitting before any selection event still
     * sends "5".
     */
    private String selectedAmount = "5";

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (selectedAmount == null) {
                    Toast.makeText(this, "Please select an amount", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The amount travels as a String extra under the key "amount", which
                // RechargeWEBActivity reads to build its POST body.
                Intent intent = new Intent(this, RechargeWEBActivity.class);
                intent.putExtra("amount", selectedAmount);
                startActivity(intent);
                break;
        }
    }


}
