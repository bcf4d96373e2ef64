/*
 * Shows the user's subscribed bundles and the bundles on offer in two RecyclerViews, and drives
 * the purchase of a bundle. onCreateView reads the stored login from the "MobileDialer"
 * preferences and builds two PackageSubscriber clients over the static subscribedPackages and
 * availablePackages lists. It then asks for the subscribed list and schedules refreshTask. The
 * clients get this fragment as their PackageResultCallback, and onResult and onErrorCode post
 * Runnables to a main-looper Handler, so dialogs and list updates run on the UI thread. A purchase
 * starts from a row or comes back from the details screen to onActivityResult. It is checked
 * against SIPProvider.balance, then subscribed at once, confirmed as an override when
 * alreadySubscribed is set, or met with a low-balance dialog.
 */
package com.elvalio.itelmobiledialer.packages;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.km_virtual_sim.dialer_43597.R;
import com.elvalio.itelmobiledialer.recharge.RechargeMainActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public final class PackageFragment extends Fragment implements PackageResultCallback {

   /**
    * Handed out by getInstance, so the same fragment object and its fields outlive a single view
    * creation; cleared in onDestroy, so it does not keep a closed screen's views.
    */
   private static PackageFragment instance = null;

   /**
    * These lists are static, so they outlive any one fragment instance and every instance shares
    * them. onCreateView passes subscribedPackages to subscribedClient and availablePackages to
    * availableClient.
    */
   static ArrayList<PackageSelectionObject> subscribedPackages = new ArrayList<PackageSelectionObject>();
   static ArrayList<PackageSelectionObject> availablePackages = new ArrayList<PackageSelectionObject>();

   private RecyclerView.LayoutManager availableLayoutManager;
   private RecyclerView.LayoutManager subscribedLayoutManager;
   private RecyclerView availableList;
   private RecyclerView subscribedList;
   AvailablePackageAdapter availableAdapter;
   SubscribedPackageAdapter subscribedAdapter;


   PackageSelectionObject selectedPackage;
   /**
    * These views are looked up from fragment_package. The row view holders declare fields with the
    * same names, and inside their bind methods those fields shadow these.
    */
   TextView detailsText;
   TextView priceText;
   TextView namePriceText;
   TextView ratesText;
   TextView validityText;
   RadioButton radioButton;
   TextView notSubscribedText;
   TextView noPackagesText;
   TextView availableMinsText;
   TextView unsubscribeText;

   /**
    * Both clients are built with the same handler, credentials and callback, and differ only in
    * the static list each is given.
    */
   PackageSubscriber subscribedClient;
   PackageSubscriber availableClient;
   Handler handler;
   /**
    * It starts false. It decides whether purchasePackage and onActivityResult subscribe at once or
    * first show the override confirmation.
    */
   boolean alreadySubscribed = false;
   private SharedPreferences prefs;
   private String username;
   private String password;
   /**
    * onCreateView sets this display symbol: "$" for USD, "€" for EUR, and the raw code otherwise.
    * The row binders and ratePerMinute use it around prices.
    */
   String currencySymbol;
   int autoRenewStatus = 0;
   /**
    * It is created with the fragment at field initialisation. onCreateView posts it 500 ms after
    * requesting the subscribed list.
    */
   Runnable refreshTask = new StartTaskRunnable(this);
   LinearLayout bundleBackground;
   public String subscribedPackageId;
   String pendingMessage = "";

   /**
    * This field holds only the low-balance dialog. The other dialog builders use locals of the
    * same name, which shadow it.
    */
   Dialog dialog;
   /********
    * Default empty constructor
    */
   public PackageFragment() {
   }

   /********
    * Method to get the singleton instance
    */
   public static Fragment getInstance() {
      // A new object is made only when none exists or onDestroy has cleared the last one;
      // otherwise every caller gets the same fragment.
      if (instance == null) {
         instance = new PackageFragment();
      }
      return instance;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      instance = null;
   }

   private View rootView;
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      rootView = inflater.inflate(R.layout.fragment_package, container, false);
      // The handler is made before the clients that receive it and before refreshTask is posted on
      // it. Anything posted through it runs on the main thread.
      handler = new Handler(Looper.getMainLooper());
      // Preferences are opened in private mode. Missing username or password keys yield empty
      // strings, which are passed to the clients as they are.
      prefs = getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);

      // With no provider code the symbol falls back to "USD", so "$" is still shown. Example:
      // "eur" or "EUR" becomes "€", while "GBP" is shown as "GBP".
      if (SIPProvider.currencyCode != null && SIPProvider.currencyCode.length() > 0) {
         currencySymbol = SIPProvider.currencyCode;
      } else {
         currencySymbol = "USD";
      }

      if ("usd".equals(currencySymbol.toLowerCase())) {
         currencySymbol = "$";
      } else if ("eur".equals(currencySymbol.toLowerCase())) {
         currencySymbol = "€";
      }

      username = prefs.getString("username", "");
      password = prefs.getString("password", "");

      detailsText = (TextView) rootView.findViewById(R.id.package_details);
      priceText = (TextView) rootView.findViewById(R.id.package_price);
      namePriceText = (TextView) rootView.findViewById(R.id.package_name_price);
      ratesText = (TextView) rootView.findViewById(R.id.package_rates);
      validityText = (TextView) rootView.findViewById(R.id.Package_validity_amount);
      radioButton = (RadioButton) rootView.findViewById(R.id.package_radio_button);
      notSubscribedText = (TextView) rootView.findViewById(R.id.not_subscribed_place_holder);
      noPackagesText = (TextView) rootView.findViewById(R.id.no_available_package_place_holder);
      availableMinsText = (TextView) rootView.findViewById(R.id.available_mins);
      unsubscribeText = (TextView) rootView.findViewById(R.id.subscribed_package_unsubscribe);
      bundleBackground = (LinearLayout) rootView.findViewById(R.id.bundle_background);
      // The screen starts in the not-subscribed state: the bundle background, remaining minutes
      // and unsubscribe text are hidden and the placeholder is shown.
      bundleBackground.setVisibility(View.GONE);

      notSubscribedText.setVisibility(View.VISIBLE);
      availableMinsText.setVisibility(View.GONE);
      unsubscribeText.setVisibility(View.GONE);

      /********
       * Initializing recycler view of available packages
       */
      availableList = (RecyclerView) rootView.findViewById(R.id.available_package_list);
      availableLayoutManager = new LinearLayoutManager(getActivity());
      availableList.setLayoutManager(availableLayoutManager);
      // Each adapter starts with no items, so its list stays empty until setItems is called on it.
      availableAdapter = new AvailablePackageAdapter();
      availableList.setAdapter(availableAdapter);

      /********
       * Initializing recycler view of subscribed packages
       */
      subscribedList = (RecyclerView) rootView.findViewById(R.id.subscribed_package_list);
      subscribedLayoutManager = new LinearLayoutManager(getActivity());
      subscribedList.setLayoutManager(subscribedLayoutManager);
      subscribedAdapter = new SubscribedPackageAdapter();
      subscribedList.setAdapter(subscribedAdapter);

      // Each client gets its own static list, plus this fragment as the PackageResultCallback for
      // its replies.
      subscribedClient = new PackageSubscriber(getActivity(), handler,
          username, password, subscribedPackages, this);
      availableClient = new PackageSubscriber(getActivity(), handler,
          username, password, availablePackages, this);


      // The subscribed list is requested first, and refreshTask follows half a second later on the
      // same handler.
      subscribedClient.loadSubscribedPackages();

      handler.postDelayed(refreshTask, 500);

      unsubscribeText.setOnClickListener(new UnsubscribeClickListener2(this));
      rootView.findViewById(R.id.back_button).setOnClickListener(new FinishActivityListener(this));
      return rootView;
   }

   @Override
   public void onResult(final String message) {
      // No calling thread is assumed: ShowMessageTask builds the message dialog on the handler's
      // main thread.
      handler.post(new ShowMessageTask(this, message));
   }

   @Override
   public void onErrorCode(int errorCode) {
      // Only codes 21, 31, 41, 51 and 4 lead to UI work, each posted to the main-thread handler,
      // and 21 and 41 post the same ListRefreshRunnable. Codes 3, 33 and 6 are only logged, and
      // any other code is ignored.
      switch (errorCode) {
         case 3:
            Log.e("PackageActvity", "Validation Failure");
            break;
         case 33:
            Log.e("PackageActvity", "Subscription Failure");
            break;
         case 21:
            handler.post(new ListRefreshRunnable(this));
            break;
         case 31:
            handler.post(new ResetPackageRunnable(this));
            break;
         case 41:
            handler.post(new ListRefreshRunnable(this));
            break;
         case 51:
            handler.post(new RefreshRunnable(this));
            break;
         case 4:
            handler.post(new TimeoutRunnable(this));
            break;
         case 6:
            Log.e("PackageActvity", "Second Parse Receive Failure");
            break;
         default:
         break;
      }
   }

   void showAlreadySubscribedDialog(final int packageId) {
      try {
         // A detached fragment has no activity to host a dialog, so the call is dropped.
         if (getActivity() == null) {
            return;
         }

         final Dialog dialog = new Dialog(getActivity());
         // The dialog is not cancelable, so the back key does not close it and the user must press
         // Cancel or Continue.
         dialog.setCancelable(false);
         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

         // The bundle-details layout is reused here: its buttons are relabelled and txt1 carries
         // the override warning.
         dialog.setContentView(R.layout.dialog_package_bundle_details);
         Button button_activate = (Button) dialog.findViewById(R.id.buttonActivate);
         Button button_cancel = (Button) dialog.findViewById(R.id.buttonCancel);
         button_cancel.setText(getString(R.string.cancel));
         button_activate.setText(getString(R.string.continue_button));

         TextView header = (TextView) dialog.findViewById(R.id.txt1);
         header.setText("You are already subscribed to a bundle. Purchasing this one will override the existing one. Do you want to continue?");

         button_cancel.setOnClickListener(new DialogCloseListener(this, dialog));
         // Continue passes the package id on to OptionSelectDialogListener together with the
         // dialog, and Cancel gets only the dialog.
         button_activate.setOnClickListener(new OptionSelectDialogListener(this, packageId, dialog));

         dialog.show();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /***
    * Rounds to two decimal places
    */
   public static double roundToCents(double value) {
      // valueOf goes through the double's shortest decimal string, so 0.125 rounds HALF_UP to
      // 0.13. An infinite or NaN value throws NumberFormatException here.
      BigDecimal bd = BigDecimal.valueOf(value);
      bd = bd.setScale(2, RoundingMode.HALF_UP);
      return bd.doubleValue();
   }

   /**
    * Reads a count from the second line of a text by dropping every non-digit. Example: "Gold\n
    * 120 Mins" gives 120, and "Gold\n1.5 h" gives 15 because the point is dropped too. Null input,
    * a text with no second line, a second line without digits, or digits beyond int range all give
    * 0. The exceptions are caught and printed.
    */
   static int parseMinutes(String input) {
      int min = 0;
      if (input == null) {
         return min;
      }
      try {
         input = input.split("\n")[1];
         try {
            input = input.trim();
            input = input.replaceAll("\\D", "");
            min = Integer.parseInt(input);
            System.out.println("min = " + min);
         } catch (Exception ex){
            System.out.println(ex.toString());
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return min;
   }

   void requestSubscribedPackageList() {
      // The request is skipped while PackageSubscriber's static requestInProgress flag is set, so
      // this method does not start a second RequestTask alongside a running one.
      if (!PackageSubscriber.requestInProgress) {
         Log.i("birch", "Sending subscribedPackageList request with saved nonce");
         // subscribedClient is the outer instance of the inner RequestTask, which gets the single
         // argument 5.
         subscribedClient.new RequestTask().execute(new Integer[]{5});
      }
   }

   void postPackageListUpdate() {
      // The update is posted rather than run, so the adapter change happens on the main thread.
      handler.post(new SubscribedPackageUpdater(this));
   }

   void showMessageDialog(String message) {
      try {
         if (getActivity() == null) {
            return;
         }
         final Dialog dialog = new Dialog(getActivity());
         // The dialog is not cancelable; only the OK button closes it, through
         // DialogDismissListener.
         dialog.setCancelable(false);
         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

         dialog.setContentView(R.layout.dialog_message_neutral_button);

         // set the custom dialog components - text and button
         TextView txt = (TextView) dialog.findViewById(R.id.txt1);
         txt.setText(message);

         View okButton = dialog.findViewById(R.id.ok);
         okButton.setOnClickListener(new DialogDismissListener(this, dialog));

         dialog.show();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   void showActivateConfirmation(int packageId, String details) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      View view = getActivity().getLayoutInflater().inflate(R.layout.activity_bundle_selection_dialog, null);
      builder.setView(view);

      TextView title = (TextView) view.findViewById(R.id.dialog_title);
      // The confirmation uses a custom view: a fixed title string plus the caller's details text
      // as content.
      title.setText(R.string.activate_bundle_confirmation);
      TextView content = (TextView) view.findViewById(R.id.dialog_content);
      content.setText(details);

      AlertDialog alertDialog = builder.create();
      // Touches outside the dialog do not close it. The back key still cancels it, because
      // setCancelable is left at its default.
      alertDialog.setCanceledOnTouchOutside(false);

      Button okButton = (Button) view.findViewById(R.id.ok_button);
      // OK passes the package id and the dialog on to OptionSelectAlertListener, while Cancel only
      // dismisses.
      okButton.setOnClickListener(new OptionSelectAlertListener(this, packageId, alertDialog));
      Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
      cancelButton.setOnClickListener(new AlertDialogDismissListener(this, alertDialog));

      alertDialog.show();
   }

   void showBundleDetailsDialog(PackageSelectionObject bundle) {
      try {
         final Dialog dialog = new Dialog(getActivity());
         dialog.setCancelable(false);
         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

         dialog.setContentView(R.layout.dialog_package_bundle_details);
         Button button_activate = (Button) dialog.findViewById(R.id.buttonActivate);
         Button button_cancel = (Button) dialog.findViewById(R.id.buttonCancel);

         TextView title = (TextView) dialog.findViewById(R.id.package_bundle_title);
         // The title shows the full bundle name, including the parts after ':' that the row
         // binders leave out.
         title.setText(bundle.getPackageName());

         // Activate is bound to this bundle and this dialog, while Cancel is bound only to the
         // dialog.
         button_activate.setOnClickListener(new BundleActivateListener(this, bundle, dialog));
         button_cancel.setOnClickListener(new DialogCancelListener(this, dialog));

         dialog.show();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Opens the details screen for an offered bundle; its answer comes back to onActivityResult
    * (request 200). Auto-renew matters there only for a subscribed bundle, which an offered one is not.
    */
   static void showPackageDetails(PackageFragment fragment, PackageSelectionObject bundle) {
      Intent intent = new Intent(fragment.getActivity(), BundlePackageDetailsDialogue.class);
      intent.putExtra("packageName", bundle.getPackageName());
      intent.putExtra("packagePrice", bundle.getPackageValue());
      // getPackageId must parse as an int. A non-numeric id throws NumberFormatException here,
      // before the screen opens.
      intent.putExtra("packageID", Integer.parseInt(bundle.getPackageId()));
      // The rate is computed by the same ratePerMinute the offered row uses, so the details screen
      // shows the same text.
      intent.putExtra("ratePerMinute", ratePerMinute(bundle, fragment.currencySymbol));
      intent.putExtra("minutesAvailable", bundle.getRemainingMins());
      intent.putExtra("expiryDate", bundle.getDeactivationTime());
      intent.putExtra("isSubscribed", 0);
      fragment.startActivityForResult(intent, 200);
   }

   /**
    * The rate an offered row shows: the validity in days for a bundle without minutes, else the
    * price a minute in the account's currency, or nothing when a number does not parse.
    */
   static String ratePerMinute(PackageSelectionObject bundle, String currencySymbol) {
      // Minutes are compared as a string, so only an exact "0" takes the days branch. "0.0"
      // divides by zero, giving Infinity or NaN, and roundToCents throws on those; the catch then
      // turns that into an empty rate. Example: value "5" and mins "100" give "0.05 $/Min". Value
      // "2" and mins "4" give "0.5 $/Min", because rounding does not pad to two digits.
      if (bundle.getPackageMins().equals("0")) {
         return bundle.getPackageValidity() + " days";
      } else { // amount mins
         try {
            Double mins = Double.parseDouble(bundle.getPackageMins());
            Double price = Double.parseDouble(bundle.getPackageValue()) / mins;
            Double roundUp = roundToCents(price);
            return roundUp + " " + currencySymbol + "/Min";
         } catch (NumberFormatException e) {
            return "";
         }
      }
   }

   /**
    * Purchases only when the balance covers the price. The price is parsed first: a bad price
    * leaves both values at 0 and lets the purchase go ahead, while a bad balance blocks any priced
    * bundle.
    */
   void purchasePackage(PackageSelectionObject bundle) {
      double packVal = 0.0;
      double balance = 0.0;
      try {
         packVal = Double.parseDouble(bundle.getPackageValue());
         balance = Double.parseDouble(SIPProvider.balance);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      // Equal amounts count as enough. Example: a balance of "4.50" against a price of "5" shows
      // the low-balance dialog, while "5.00" against "5" goes ahead.
      if (balance >= packVal) {
         // With no current subscription the id goes straight to subscribePackage. Otherwise the
         // override dialog asks first and carries the id on.
         if (!alreadySubscribed) {
            // getPackageId must be numeric: parseInt throws otherwise, and nothing in this method
            // catches it.
            subscribedClient.subscribePackage(Integer.parseInt(bundle.getPackageId()));
         } else {
            showAlreadySubscribedDialog(Integer.parseInt(bundle.getPackageId()));
         }
      } else {
         showLowBalanceDialog();
      }
   }

   /**
    * Turns the package's auto-renew off on the server; the answer (51) reloads the lists.
    */
   static void unsubscribePackage(PackageFragment fragment, PackageSelectionObject info) {
      fragment.subscribedClient.new RequestTask().execute(new Integer[]{4, 0});
   }

   void openRecharge() {
      startActivity(new Intent(getActivity(), RechargeMainActivity.class));
   }


   public final class SubscribedPackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
      /**
       * Items stay null until setItems is called; getItemCount then reports 0, so no rows are
       * bound.
       */
      private ArrayList<PackageSelectionObject> items = null;

      public SubscribedPackageAdapter() {

      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         Log.e("alder", "ViewType: " + String.valueOf(viewType));
         SubscribedPackageViewHolder holder;
         // Every view type inflates the same list_item_package row, so the value from
         // getItemViewType does not change the row.
         View v = LayoutInflater.from(parent.getContext())
             .inflate(R.layout.list_item_package, parent, false);
         holder = new SubscribedPackageViewHolder(v);

         return holder;
      }

      @Override
      public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
         try {
            // Binding errors are printed and swallowed, so a bad row stays as far as it was filled
            // instead of stopping the list.
            if (holder instanceof SubscribedPackageViewHolder) {
               ((SubscribedPackageViewHolder) holder).bind(position);
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

      }

      @Override
      public int getItemCount() {
         int count = 0;

         if (items == null) {
            count = 0;
         } else {
            count = items.size();
         }
         return count;
      }

      @Override
      public int getItemViewType(int position) {
         if (items == null || items.size() == 0) {
            return 10;
         } else {
            return  position == items.size() ? 30 : 60;
         }
      }

      public void setItems(ArrayList<PackageSelectionObject> items) {
         try {
            Log.e("alder", "loadData ");
            // The adapter keeps the caller's list itself, not a copy, so later changes to that
            // list show after the next notify.
            this.items = items;
            this.notifyDataSetChanged();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      public final class SubscribedPackageViewHolder extends RecyclerView.ViewHolder {

         private TextView detailsText;
         private TextView validityText;
         private TextView ratesText;
         private TextView priceText;
         private RadioButton radioButton;
         private LinearLayout bundleBackground;
         private TextView namePriceText;
         private LinearLayout pkgDetailsLayout;
         private ImageView logoImage;
         private LinearLayout remainingMinutesLayout;
         private TextView remainingMinutesText;
         private ImageButton addPackageButton;
         private ImageView checkIcon;


         public SubscribedPackageViewHolder(View itemView) {
            super(itemView);
            detailsText = (TextView) itemView.findViewById(R.id.package_details);
            validityText = (TextView) itemView.findViewById(R.id.Package_validity_amount);
            ratesText = (TextView) itemView.findViewById(R.id.package_rates);
            priceText = (TextView) itemView.findViewById(R.id.package_price);
            radioButton = (RadioButton) itemView.findViewById(R.id.package_radio_button);
            bundleBackground = (LinearLayout) itemView.findViewById(R.id.bundle_background);
            namePriceText = (TextView) itemView.findViewById(R.id.package_name_price);
            pkgDetailsLayout = (LinearLayout) itemView.findViewById(R.id.pkgDetailsLayout);
            logoImage = (ImageView) itemView.findViewById(R.id.imageView2);
            remainingMinutesLayout = (LinearLayout) itemView.findViewById(R.id.remainingMinutesDetailsLayout);
            remainingMinutesText = (TextView)  itemView.findViewById(R.id.remaining_minutes);
            addPackageButton = (ImageButton)  itemView.findViewById(R.id.add_package);
            checkIcon = (ImageView) itemView.findViewById(R.id.check);
         }

         public void bind(int pos) {
            try {
               // pos indexes the adapter's current list. An out-of-range index or a null field in
               // the bundle is caught at the end of this method.
               PackageSelectionObject bundle = items.get(pos);
               // Subscribed rows never show the add button and always show the check icon.
               addPackageButton.setVisibility(View.GONE);

               bundleBackground.setBackgroundColor(getResources().getColor(android.R.color.transparent));

               // Only the part before the first ':' is shown as the details, and a name with no
               // ':' is shown whole. Example: "Gold:Intl" shows "Gold".
               String pkgInfo[] = bundle.getPackageName().split(":");
               System.out.println("pkgInfoLength = " + pkgInfo.length);
               System.out.println("bundle.getPackageName = " + bundle.getPackageName());
               System.out.println("bundle.deactivationTime " + bundle.getDeactivationTime());

               System.out.println("Printing package information.............");
               for (int i = 0; i < pkgInfo.length; i++) {
                  System.out.println("cedar pkg details = " + i + " " + pkgInfo[i]);
               }

               detailsText.setText(pkgInfo[0]);
               Log.d("PackageFragment", "bindView: bundle.getPackageMin() "+bundle.getPackageMin());
               // Subscribed rows read getPackageMin, while offered rows and ratePerMinute read
               // getPackageMins.
               validityText.setText(bundle.getPackageMin() + " Minutes");

               // This repeats ratePerMinute's rule over getPackageMin: exactly "0" shows the
               // validity in days, and any other value shows the price a minute rounded to cents,
               // or nothing when a number fails to parse.
               if (bundle.getPackageMin().equals("0")) {
                  ratesText.setText(bundle.getPackageValidity() + " days");
               } else { // amount mins

                  try {
                     Double mins = Double.parseDouble(bundle.getPackageMin());
                     Double price = Double.parseDouble(bundle.getPackageValue()) / mins;
                     Double roundUp = roundToCents(price);
                     ratesText.setText(roundUp + " " + currencySymbol + "/Min");
                  } catch (NumberFormatException e) {
                     ratesText.setText("");
                  }
               }

               checkIcon.setVisibility(View.VISIBLE);

               System.out.println("currencySymbol = " + currencySymbol);
               // The price appears twice in two formats: "5 $" with the symbol after the amount,
               // and "$5" with it before.
               priceText.setText(bundle.getPackageValue() + " " + currencySymbol);
               namePriceText.setText(currencySymbol + bundle.getPackageValue());

               if (bundle.getDeactivationTime() != null) {
                  System.out.println("bundle.getDeactivationTime " + bundle.getDeactivationTime());
               }

               // Remaining minutes are shown as the raw text from the bundle.
               remainingMinutesText.setText(bundle.getRemainingMins());
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      }
   }

   public final class AvailablePackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
      private ArrayList<PackageSelectionObject> items = null;
      final PackageFragment fragment = PackageFragment.this;

      public AvailablePackageAdapter() {

      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         Log.d("Package", "ViewType: " + String.valueOf(viewType));
         AvailablePackageViewHolder holder;
         View v = LayoutInflater.from(parent.getContext())
             .inflate(R.layout.list_item_package, parent, false);
         holder = new AvailablePackageViewHolder(v);

         return holder;
      }

      @Override
      public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
         try {
            if (holder instanceof AvailablePackageViewHolder) {
               ((AvailablePackageViewHolder) holder).bind(position);
            } else if (holder instanceof NoPackageViewHolder){
               ((NoPackageViewHolder) holder).noDataText.setText(R.string.no_package_data_available);
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

      }

      @Override
      public int getItemCount() {
         int count = 0;

         if (items == null) {
            count = 0;
         } else {
            count = items.size();
         }
         return count;
      }

      @Override
      public int getItemViewType(int position) {
         if (items == null || items.size() == 0) {
            return 10;
         } else {
            return  position == items.size() ? 30 : 60;
         }
      }

      public void setItems(ArrayList<PackageSelectionObject> items) {
         try {
            this.items = items;
            this.notifyDataSetChanged();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      public final class NoPackageViewHolder extends RecyclerView.ViewHolder {
         public TextView noDataText;
         protected NoPackageViewHolder() {
            super(null);
         }
      }

      
      public final class AvailablePackageViewHolder extends RecyclerView.ViewHolder {
         final AvailablePackageAdapter adapter = AvailablePackageAdapter.this;
         private TextView detailsText;
         private TextView validityText;
         private TextView ratesText;
         private TextView priceText;
         RadioButton radioButton;
         private LinearLayout bundleBackground;
         private TextView namePriceText;
         private LinearLayout detailsLayout;
         private ImageView logoImage;
         private ImageButton addPackageButton;
         private ImageView iconImage;
         private LinearLayout packageItemLayout;

         public AvailablePackageViewHolder(View itemView) {
            super(itemView);
            detailsText = (TextView) itemView.findViewById(R.id.package_details);
            packageItemLayout = (LinearLayout) itemView.findViewById(R.id.LinearLayoutPackageItem);
            validityText = (TextView) itemView.findViewById(R.id.Package_validity_amount);
            ratesText = (TextView) itemView.findViewById(R.id.package_rates);
            priceText = (TextView) itemView.findViewById(R.id.package_price);
            radioButton = (RadioButton) itemView.findViewById(R.id.package_radio_button);
            bundleBackground = (LinearLayout) itemView.findViewById(R.id.bundle_background);
            namePriceText = (TextView) itemView.findViewById(R.id.package_name_price);
            detailsLayout = (LinearLayout) itemView.findViewById(R.id.pkgDetailsLayout);
            logoImage = (ImageView) itemView.findViewById(R.id.imageView2);
            addPackageButton = (ImageButton) itemView.findViewById(R.id.add_package);
            iconImage = (ImageView) itemView.findViewById(R.id.pack_icon);
         }

         public void bind(int pos) {
            try {
               // The name split and per-row exception handling work as in the subscribed rows.
               PackageSelectionObject bundle = items.get(pos);
               bundleBackground.setBackgroundColor(getResources().getColor(android.R.color.transparent));
               String pkgInfo[] = bundle.getPackageName().split(":");

               System.out.println("pkgInfoLength = " + pkgInfo.length);
               System.out.println("bundle.getPackageName = " + bundle.getPackageName());
               System.out.println("bundle.deactivationTime " + bundle.getDeactivationTime());

               System.out.println("Printing package information.............");
               for (int i = 0; i < pkgInfo.length; i++) {
                  System.out.println("cedar pkg details = " + i + " " + pkgInfo[i]);
               }

               detailsText.setText(pkgInfo[0]);
               // Minutes come from getPackageMins, the same value ratePerMinute divides by.
               validityText.setText(bundle.getPackageMins() + " Minutes");

               ratesText.setText(ratePerMinute(bundle, currencySymbol));

               System.out.println("currencySymbol = " + currencySymbol);
               priceText.setText(bundle.getPackageValue() + " " + currencySymbol);
               namePriceText.setText(currencySymbol + bundle.getPackageValue());
               if (bundle.getDeactivationTime() != null) {
                  System.out.println("bundle.getDeactivationTime " + bundle.getDeactivationTime());
               }

               // Holders are recycled, so each bind clears the radio and re-creates both listeners
               // to point at this row's bundle.
               radioButton.setChecked(false);
               // The radio click listener receives the holder, the bundle and the split name
               // parts.
               radioButton.setOnClickListener(new BalanceCheckClickListener(this, bundle, pkgInfo));

               packageItemLayout.setOnClickListener(new PackageSelectListener(this, bundle));

               Log.d("PackageFragment", "bindView: thumbnail " + bundle.getThumbnail());
               // pack_icon is shown while the thumbnail loads. A failure here, such as the
               // fragment having no activity, is caught below.
               Glide.with(getActivity()).load(bundle.getThumbnail()).centerCrop()
                   .placeholder(R.drawable.pack_icon)
                   .into(iconImage);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      }
   }

   public void showLowBalanceDialog() {
      // This dialog is kept in the field, unlike the locals of the other dialog builders. The two
      // button listeners are given only the fragment.
      dialog = new Dialog(getActivity());

      // requestWindowFeature must come before setContentView, or Android throws.
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.layout_confirmation_dialog);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
      // The dialog is shown before its views are looked up, and it stays cancelable, so the back
      // key closes it.
      dialog.show();
      dialog.setCancelable(true);

      TextView confirmationMessage = (TextView) dialog.findViewById(R.id.confirmation_message);
      confirmationMessage.setText(R.string.low_balance_bundle_purchase);

      Button buttonOk = (Button) dialog.findViewById(R.id.buttonOK);
      // The confirm button is relabelled "Recharge" and wired to ResetAndDismissListener.
      buttonOk.setText("Recharge");
      buttonOk.setOnClickListener(new ResetAndDismissListener(this));

      Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
      buttonCancel.setOnClickListener(new DismissListener(this));
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      Log.d("PackageFragment", "onActivityResult: ");
      // Request 200 is the details screen opened by showPackageDetails; other requests and results
      // other than OK are ignored.
      if (requestCode == 200) {
         if (resultCode == Activity.RESULT_OK) {
            // An activation answer carries the id in package_id_to_activate and the price in
            // package_value_to_activate.
            if (data != null && data.getExtras() != null && data.hasExtra("package_id_to_activate")) {
               double balance = 0.0;
               double packVal = 0.0;
               try {
                  // The price is parsed before the balance and the same balance rule applies, as
                  // in purchasePackage.
                  packVal = Double.parseDouble(data.getStringExtra("package_value_to_activate"));
                  balance = Double.parseDouble(SIPProvider.balance);
               } catch (Exception ex) {
                  ex.printStackTrace();
               }

               if ( balance >= packVal) {

                  if (!alreadySubscribed) {
                     // getIntExtra falls back to -1 when the extra is not an int.
                     subscribedClient.subscribePackage(data.getIntExtra("package_id_to_activate", -1));
                  } else {
                     showAlreadySubscribedDialog(data.getIntExtra("package_id_to_activate", -1));
                  }

               } else {
                  showLowBalanceDialog();
               }
            } else if (data != null && data.getExtras() != null && data.hasExtra("package_id_to_unsubscribe")) {

            }
         }
      }
   }

}
