/*
 * Routes three recharge buttons through one click handler and binds the history list to an adapter
 * over items. It then starts a RechargeHistoryTask thread with the saved username and password.
 * The task fills loadedItems on its own thread and reports a status through onStatus. That call is
 * posted to the main looper, where showHistory either copies loadedItems into items and refreshes
 * the list, or shows a toast when the history failed to load.
 */
package com.elvalio.itelmobiledialer.recharge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import com.km_virtual_sim.dialer_43597.R;
import com.elvalio.itelmobiledialer.customview.CustomListView;
import com.elvalio.itelmobiledialer.recharge.authorizeNet.CreditCardActivity;
import com.elvalio.itelmobiledialer.recharge.report.RechargeHistoryTask;
import com.elvalio.itelmobiledialer.recharge.report.RechargeItem;
import com.elvalio.itelmobiledialer.recharge.report.ReportAdapter;
import com.elvalio.itelmobiledialer.recharge.report.StatusCallback;

import java.util.ArrayList;

/**
 * The recharge screen: recharge by voucher, by the web payment page or by card with a chosen amount,
 * and the account's recharge history below.
 */
public class RechargeMainActivity extends Activity implements View.OnClickListener, StatusCallback {

    /**
     * The adapter's backing list; showHistory replaces its contents on the UI thread and then
     * calls notifyDataSetChanged.
     */
    private final ArrayList<RechargeItem> items = new ArrayList<RechargeItem>();
    /**
     * Filled by the history task on its own thread and handed to the list on the UI thread.
     */
    private final ArrayList<RechargeItem> loadedItems = new ArrayList<RechargeItem>();
    private ReportAdapter adapter;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_main);

        findViewById(R.id.recharge_voucher).setOnClickListener(this);
        findViewById(R.id.recharge_web).setOnClickListener(this);
        findViewById(R.id.recharge_card).setOnClickListener(this);

        adapter = new ReportAdapter(this, getLayoutInflater(), items);
        ((CustomListView) findViewById(R.id.recharge_history)).setAdapter(adapter);

        // Bound to the main looper, so runnables posted from the history thread run on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MobileDialer", MODE_PRIVATE);
        // The task runs on a plain thread, not the UI thread, and returns its result through
        // onStatus. An empty string is passed when no username or password is saved.
        new Thread(new RechargeHistoryTask(this, handler, 0, preferences.getString("username", ""),
                preferences.getString("password", ""), loadedItems, this)).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_voucher:
                startActivity(new Intent(this, RechargeVoucherActivity.class));
                break;
            case R.id.recharge_web:
                startActivity(new Intent(this, AuthorizeCardActivity.class));
                break;
            case R.id.recharge_card:
                Intent intent = new Intent(this, CreditCardActivity.class);
                // The amount is passed as the text of the spinner's selected entry, under the
                // "amount" extra.
                intent.putExtra("amount", ((Spinner) findViewById(R.id.recharge_amount)).getSelectedItem().toString());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onStatus(int status) {
        // Called from the history thread; posting defers showHistory to the UI thread, where views
        // may be touched.
        handler.post(new HistoryStatusRunnable(this, status));
    }

    /**
     * Status 4 is a loaded history; 1 to 3 mean it could not be loaded.
     */
    void showHistory(int status) {
        if (status == 4) {
            // Clearing first replaces the list rather than appending to it, so a repeated load
            // does not duplicate entries.
            items.clear();
            items.addAll(loadedItems);
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, R.string.recharge_history_failed, Toast.LENGTH_LONG).show();
        }
    }
}
