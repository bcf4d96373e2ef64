/*
 * Lets the user pick a country from the countries string array and hands it back: onCreate fills
 * the list, and a tap ends the screen with RESULT_OK.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.km_virtual_sim.dialer_43597.R;

/**
 * Lists the country names; a tap returns the name in the "country" extra.
 */
public class CountrySelectionActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.countries)));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        Intent data = new Intent();
        // The adapter's items are the array's Strings, so this cast holds, and the position
        // indexes the array directly.
        data.putExtra("country", (String) list.getItemAtPosition(position));
        setResult(RESULT_OK, data);
        finish();
    }
}
