/*
 * Activity shown as a transparent, title-less dialog that displays one package's details read from
 * intent extras and hands a decision back to whoever started it. The activate, cancel and close
 * buttons each get a listener that holds this activity, reads its package-private fields, calls
 * setResult and finishes it. The activate listener sends the id, name and price. The cancel
 * listener sends only the id. Close always reports RESULT_CANCELED.
 */
package com.elvalio.itelmobiledialer.packages;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.km_virtual_sim.dialer_43597.R;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

public class BundlePackageDetailsDialogue extends Activity {

    private TextView titleView;
    private TextView remainingMinutesView;
    private TextView priceView;
    private TextView ratePerMinuteView;
    private TextView expireDateView;
    private TextView bundleInfoView;
    private LinearLayout mainWindow;
    private int randomColor;
    private ImageView closeButton;
    private Button activateButton;
    private Button cancelButton;
    private RelativeLayout remainingMinutesLayout;
    private RelativeLayout expireDateLayout;
    private String minutesAvailable;
    private String availableMins;
    private String expiryDate;
    private String ratePerMinute;
    /**
     * Package-private so PackageActivateListener and UnsubscribeClickListener can read them when
     * building the result intent.
     */
    int packageId;
    String packageName;
    String packagePrice;
    private String packageInfo;
    private int autoRenewStatus;
    int isSubscribed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_package_bundle_details);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        packageName = getIntent().getStringExtra("packageName");
        minutesAvailable = getIntent().getStringExtra("minutesAvailable");
        packagePrice = getIntent().getStringExtra("packagePrice");
        ratePerMinute = getIntent().getStringExtra("ratePerMinute");
        expiryDate = getIntent().getStringExtra("expiryDate");
        packageInfo = getIntent().getStringExtra("packageInfo");
        // A missing "packageID" extra gives 0, which then goes back in the activate or unsubscribe
        // result as a real id.
        packageId = getIntent().getIntExtra("packageID", 0);
        randomColor = getIntent().getIntExtra("randomColor",-1);
        // The default of 0 hides the cancel button for a subscribed package; only 1 or 2 show it.
        autoRenewStatus = getIntent().getIntExtra("auto_renew_status", 0);
        // 1 means subscribed; the listeners branch on exactly this value, and a missing extra
        // counts as not subscribed.
        isSubscribed = getIntent().getIntExtra("isSubscribed", 0);
        // The key must match the sender's spelling exactly, or this stays null and the
        // subscribed-only text below is skipped.
        availableMins = getIntent().getStringExtra("get_avaiable_mins");
        
        // finish() only schedules the close, so onCreate keeps running past this check with the
        // null values.
        if(packageName==null || packagePrice==null){
        	Toast.makeText(BundlePackageDetailsDialogue.this, "Invalid Package Details!!!", Toast.LENGTH_LONG).show();
        	finish();
        }
        
        
        closeButton = (ImageView) findViewById(R.id.packageDialogCrossButton);
        titleView = (TextView) findViewById(R.id.package_bundle_title);
        remainingMinutesView = (TextView) findViewById(R.id.remaining_minutes);
        priceView = (TextView) findViewById(R.id.package_price);
        ratePerMinuteView = (TextView) findViewById(R.id.rate_per_minute);
        expireDateView = (TextView) findViewById(R.id.expire_date);
        bundleInfoView = (TextView) findViewById(R.id.package_bundle_info);
        mainWindow = (LinearLayout) findViewById(R.id.main_window);
        remainingMinutesLayout= (RelativeLayout) findViewById(R.id.remaining_minutes_layout);
        expireDateLayout = (RelativeLayout) findViewById(R.id.expire_date_layout);
        activateButton = (Button) findViewById(R.id.buttonActivate);
        cancelButton = (Button) findViewById(R.id.buttonCancel);
        
       // An empty or missing expiry hides the whole row, label included, rather than showing a
       // blank value.
       if (expiryDate == null || expiryDate.length()==0) {
        	expireDateLayout.setVisibility(View.GONE);
        } else {
        	expireDateView.setText(expiryDate);
        }
       
       if (minutesAvailable == null || minutesAvailable.length()==0) {
       	remainingMinutesLayout.setVisibility(View.GONE);
       } else {
    	   remainingMinutesView.setText(minutesAvailable);
       }
        
       // Only a subscribed package with non-empty available minutes replaces the bundle info text;
       // otherwise the layout's own text stays.
       if(isSubscribed == 1){
    	  if(availableMins != null && availableMins.length()>0){
    		  bundleInfoView.setText(availableMins);
    		  bundleInfoView.setMaxLines(3);
    	  }
       }
        
        
        // Starts as "$". The currency code is compared in lower case, so "USD" or "usd" keeps "$"
        // and "EUR" gives the euro sign. Any other code, or a null one, also keeps "$".
        String currencySymbol = "$";
        
        if(SIPProvider.currencyCode!=null){
        	if ("usd".equals(SIPProvider.currencyCode.toLowerCase())) {
    			currencySymbol = "$";
    		} else if ("eur".equals(SIPProvider.currencyCode.toLowerCase())) {
    			currencySymbol = "\u20ac";
    		}
        }
        
        System.out.println("currencySymbol = "+currencySymbol);

        // For example, name "Gold" and price "5" with a USD code give the title "Gold $5". The
        // price view shows "$5".
        titleView.setText(packageName+" "+currencySymbol+packagePrice);
        ratePerMinuteView.setText(ratePerMinute);
        priceView.setText(currencySymbol+packagePrice);
        
        
       // For a package that isn't subscribed, the selected marker is hidden and the cancel button
       // keeps its layout visibility. For a subscribed one, auto-renew status 1 or 2 shows the
       // cancel button, and any other value hides it.
       if(isSubscribed==0){
    	   findViewById(R.id.package_selected).setVisibility(View.GONE);
       }else{
    	   if(autoRenewStatus == 2){
    		   cancelButton.setVisibility(View.VISIBLE);
    	   }
    	   else if(autoRenewStatus == 1){
    		   cancelButton.setVisibility(View.VISIBLE);
    	   }
    	   else
    		   cancelButton.setVisibility(View.GONE);
       }

        activateButton.setOnClickListener(new PackageActivateListener(this));
        cancelButton.setOnClickListener(new UnsubscribeClickListener(this));

        closeButton.setOnClickListener(new CloseClickListener(this));
    }
    
    @Override
    public void finish() {
    	super.finish();
    	// Called after super.finish() so the dialog closes with no exit animation.
    	overridePendingTransition(0, 0);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
