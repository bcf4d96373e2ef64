/*
 * Runs the bundles screen, FragPack with its PackageFragment, against BillingStandIn's two
 * accounts. Each test calls open, which resets the fragment's static state, saves credentials,
 * sets SIPProvider.balance, and waits until no loading dialog shows and three offers are listed.
 * The helpers lay out the RecyclerViews by hand to read their rows and read the latest dialog's
 * views by id. Together the tests cover the loaded lists and card, confirmed purchases, replacing
 * a held package, a low or unreadable balance, the details-screen round trip, and a server refusal
 * after a stale balance check.
 */
package com.elvalio.itelmobiledialer.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.StandIns;
import com.elvalio.itelmobiledialer.recharge.RechargeMainActivity;
import com.elvalio.itelmobiledialer.recharge.report.LoadingDialog;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.km_virtual_sim.dialer_43597.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.BillingStandIn;

@RunWith(RobolectricTestRunner.class)
public class PackagesScreenTest {

    static final String FREE = "8801711000001";     // 25.00, no package
    static final String SUBSCRIBED = "8801711000002"; // 1.50, package 101

    /**
     * Reassigned by each open, so after a second open the helpers read the newer screen.
     */
    FragPack activity;

    @Before
    public void setUp() {
        StandIns.setUp();
        // SIPProvider keeps this in a static field, so each test sets it afresh before any screen
        // opens.
        SIPProvider.currencyCode = "USD";
    }

    /**
     * Opens the screen as a fresh process would (the fragment is a process-wide singleton and its lists
     * are static), logged in as user with the balance login reported, and waits until both lists loaded.
     */
    void open(String user, String password, String balance) throws Exception {
        ReflectionHelpers.setStaticField(PackageFragment.class, "instance", null);
        PackageFragment.subscribedPackages = new ArrayList<>();
        PackageFragment.availablePackages = new ArrayList<>();
        StandIns.saveCredentials(user, password);
        SIPProvider.balance = balance;
        activity = Robolectric.buildActivity(FragPack.class).setup().get();
        // Advances the main looper clock by 500 ms, so work posted with a delay up to then runs
        // before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Three is the number of offers the server lists; waiting on the rows as well as settled
        // covers the moment before any request has started.
        StandIns.until(() -> settled() && rows(R.id.available_package_list).size() == 3);
    }

    /** No request is running: every loading dialog has been closed. */
    static boolean settled() {
        // getShownDialogs keeps dialogs already closed, so each one is checked with isShowing; an
        // empty history counts as settled.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LoadingDialog && d.isShowing()) {
                return false;
            }
        }
        return true;
    }

    void settle() throws Exception {
        StandIns.until(PackagesScreenTest::settled);
    }

    List<View> rows(int listId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // RecyclerView creates child rows only during layout, so the list is measured and laid out
        // at 1080x1920 before its children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Gives the rows' package names in List.toString form, for example "[Talk 100]", or "[]" with
     * no rows.
     */
    String names(int listId) {
        List<String> names = new ArrayList<>();
        for (View row : rows(listId)) {
            names.add(text(row, R.id.package_details));
        }
        return names.toString();
    }

    View row(String name) {
        for (View row : rows(R.id.available_package_list)) {
            if (text(row, R.id.package_details).equals(name)) {
                return row;
            }
        }
        // A missing name fails the test at once rather than returning null for a later click.
        throw new AssertionError("no row " + name);
    }

    View card() {
        return activity.findViewById(R.id.bundle_background);
    }

    String cardName() {
        // null stands for a hidden card, so one assertion on cardName covers both visibility and
        // name.
        return card().getVisibility() == View.VISIBLE ? text(card(), R.id.package_details) : null;
    }

    /**
     * Latest dialog of any kind, including custom Dialogs that are not AlertDialogs.
     */
    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    static String latestText(int id) {
        return ((TextView) latest().findViewById(id)).getText().toString();
    }

    void clickInLatest(int id) {
        latest().findViewById(id).performClick();
    }

    @Test
    public void bothListsAndTheSubscribedCardComeFromTheServer() throws Exception {
        open(SUBSCRIBED, "pass5678", "1.50");
        List<String> offered = new ArrayList<>();
        for (View row : rows(R.id.available_package_list)) {
            offered.add(text(row, R.id.package_details) + " " + text(row, R.id.package_rates) + " " + text(row, R.id.package_price));
        }
        // Each entry is name, rate and price joined by spaces; the third package shows its
        // validity, "7 days", where the others show a per-minute rate.
        assertEquals("[Talk 100 0.05 $/Min 5.00 $, Talk 300 0.04 $/Min 12.00 $, Unlimited Week 7 days 3.00 $]", offered.toString());
        assertEquals(View.GONE, activity.findViewById(R.id.no_available_package_place_holder).getVisibility());
        assertEquals("[Talk 100]", names(R.id.subscribed_package_list));
        assertEquals("40", text(rows(R.id.subscribed_package_list).get(0), R.id.remaining_minutes));
        assertEquals("Talk 100", cardName());
        // The card repeats the row's 40 remaining minutes and shows the price with a leading $.
        assertEquals("40", text(card(), R.id.Package_validity_amount));
        assertEquals("$5.00", text(card(), R.id.package_price));
        assertTrue(((RadioButton) card().findViewById(R.id.package_radio_button)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.not_subscribed_place_holder).getVisibility());

        activity.finish();
        // The second open resets the statics, so nothing from the subscribed account carries into
        // this view.
        open(FREE, "pass1234", "25.00");
        assertNull(cardName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.not_subscribed_place_holder).getVisibility());
        assertEquals("[]", names(R.id.subscribed_package_list));
    }

    /**
     * Finishes only once the request has ended and the card names the bought package, the sign
     * that the purchase took.
     */
    void buyWithRadio(String name) throws Exception {
        row(name).findViewById(R.id.package_radio_button).performClick();
        clickInLatest(R.id.ok_button);
        StandIns.until(() -> settled() && name.equals(cardName()));
    }

    @Test
    public void aPackageTheBalanceCoversIsBoughtAfterConfirmation() throws Exception {
        open(FREE, "pass1234", "25.00");
        RadioButton radio = (RadioButton) row("Talk 100").findViewById(R.id.package_radio_button);
        radio.performClick();
        // The radio stays unchecked: the tap only opens the confirmation.
        assertFalse(radio.isChecked());
        Dialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.activate_bundle_confirmation), latestText(R.id.dialog_title));
        assertEquals("Talk 100", latestText(R.id.dialog_content));
        confirm.findViewById(R.id.cancel_button).performClick();
        assertFalse(confirm.isShowing());
        settle();
        // Cancelling must leave the server balance untouched.
        assertEquals("25.00", BillingStandIn.balance(FREE));

        buyWithRadio("Talk 100");
        // 25.00 less Talk 100's 5.00 gives 20.00.
        assertEquals("20.00", BillingStandIn.balance(FREE));
        assertEquals("[Talk 100]", names(R.id.subscribed_package_list));
        assertEquals(View.GONE, activity.findViewById(R.id.not_subscribed_place_holder).getVisibility());

        // The credentials went in the request bodies: no URL the server was sent holds them, nor any log line.
        assertFalse(BillingStandIn.queries().toString().contains("password"));
        // Every log line, tag and message, is gathered so that a failing assertion prints them
        // all.
        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logs.append(item.tag).append(' ').append(item.msg).append('\n');
        }
        // Checks both the form field name and this account's password value.
        assertFalse(logs.toString(), logs.toString().contains("password=") || logs.toString().contains("pass1234"));
    }

    @Test
    public void anExistingPackageIsReplacedOnlyAfterTheOverrideWarning() throws Exception {
        open(FREE, "pass1234", "25.00");
        // The first purchase gives the account a held package, so the next tap meets the override
        // warning.
        buyWithRadio("Unlimited Week");
        row("Talk 300").findViewById(R.id.package_radio_button).performClick();
        Dialog warning = latest();
        assertTrue(latestText(R.id.txt1).startsWith("You are already subscribed to a bundle."));
        assertEquals(activity.getString(R.string.continue_button), latestText(R.id.buttonActivate));
        // The warning's buttonActivate carries the continue label; pressing it goes on with the
        // purchase.
        warning.findViewById(R.id.buttonActivate).performClick();
        assertFalse(warning.isShowing());
        StandIns.until(() -> settled() && "Talk 300".equals(cardName()));
        // 25.00 less 3.00 for Unlimited Week less 12.00 for Talk 300 leaves 10.00.
        assertEquals("10.00", BillingStandIn.balance(FREE));
    }

    @Test
    public void tooLittleBalanceOffersRechargeWhileTheExactPriceIsEnough() throws Exception {
        // 4.99 is one cent under Talk 100's 5.00 price.
        open(FREE, "pass1234", "4.99");
        row("Talk 100").findViewById(R.id.package_radio_button).performClick();
        Dialog low = latest();
        assertEquals(activity.getString(R.string.low_balance_bundle_purchase), latestText(R.id.confirmation_message));
        // OK on the low-balance dialog is expected to close it and open the recharge screen.
        low.findViewById(R.id.buttonOK).performClick();
        assertFalse(low.isShowing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RechargeMainActivity.class.getName(), started.getComponent().getClassName());

        // A balance that cannot be read covers nothing.
        SIPProvider.balance = "";
        row("Talk 100").findViewById(R.id.package_radio_button).performClick();
        assertEquals(activity.getString(R.string.low_balance_bundle_purchase), latestText(R.id.confirmation_message));

        // A balance exactly equal to the 5.00 price reaches the confirmation, so the check allows
        // equality.
        SIPProvider.balance = "5.00";
        row("Talk 100").findViewById(R.id.package_radio_button).performClick();
        assertEquals("Talk 100", latestText(R.id.dialog_content));
        // Only the confirmation opened, and nothing was confirmed, so the server balance stays at
        // 25.00.
        assertEquals("25.00", BillingStandIn.balance(FREE));
    }

    /** Taps the row and hands the details screen's Activate answer back to the bundles screen. */
    BundlePackageDetailsDialogue activateInDetails(String name) {
        row(name).performClick();
        // The row opens the details screen for a result; that request is replayed into a details
        // activity built separately.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        BundlePackageDetailsDialogue details = Robolectric.buildActivity(BundlePackageDetailsDialogue.class, request.intent).setup().get();
        details.findViewById(R.id.buttonActivate).performClick();
        // Delivers the details screen's result code and intent to the bundles screen as its
        // activity result.
        shadowOf(activity).receiveResult(request.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        return details;
    }

    @Test
    public void aRowsTapOpensItsDetailsWhoseActivateBuysThePackage() throws Exception {
        open(FREE, "pass1234", "25.00");
        BundlePackageDetailsDialogue details = activateInDetails("Talk 300");
        // The details title is the full packageName, "Talk 300:30 days:0.04", followed by the $
        // price.
        assertEquals("Talk 300:30 days:0.04 $12.00", text(details.getWindow().getDecorView(), R.id.package_bundle_title));
        assertEquals("$12.00", text(details.getWindow().getDecorView(), R.id.package_price));
        assertEquals("0.04 $/Min", text(details.getWindow().getDecorView(), R.id.rate_per_minute));
        StandIns.until(() -> settled() && "Talk 300".equals(cardName()));
        // 25.00 less 12.00 for Talk 300 leaves 13.00.
        assertEquals("13.00", BillingStandIn.balance(FREE));
    }

    @Test
    public void withAPackageActiveTheDetailsAnswerWarnsChecksTheBalanceAndShowsARefusal() throws Exception {
        open(SUBSCRIBED, "pass5678", "1.50");
        // 1.50 is below Talk 300's 12.00, so the details answer meets the low-balance dialog
        // first.
        activateInDetails("Talk 300");
        assertEquals(activity.getString(R.string.low_balance_bundle_purchase), latestText(R.id.confirmation_message));
        clickInLatest(R.id.buttonCancel);
        // An unreadable balance is refused the same way.
        SIPProvider.balance = "";
        activateInDetails("Talk 300");
        assertEquals(activity.getString(R.string.low_balance_bundle_purchase), latestText(R.id.confirmation_message));
        clickInLatest(R.id.buttonCancel);

        // The balance the screen holds can be stale: the server still refuses, and its word is shown.
        SIPProvider.balance = "25.00";
        activateInDetails("Talk 300");
        assertTrue(latestText(R.id.txt1).startsWith("You are already subscribed to a bundle."));
        clickInLatest(R.id.buttonActivate);
        // The refusal arrives as a new dialog with an ok view once the request has ended.
        StandIns.until(() -> settled() && latest().findViewById(R.id.ok) != null);
        // The text shown is the server's msg, and the held package and the 1.50 balance stay as
        // they were.
        assertEquals("Insufficient balance", latestText(R.id.txt1));
        assertEquals("Talk 100", cardName());
        assertEquals("1.50", BillingStandIn.balance(SUBSCRIBED));
    }
}
