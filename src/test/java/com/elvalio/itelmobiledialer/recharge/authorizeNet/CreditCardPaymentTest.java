/*
 * Tests the card payment form: the order of its field checks, the outcomes of declined and
 * approved payments, and the raw message exchange with the payment gateway. Declined and approved
 * payments go through BillingStandIn; the gateway port comes from the `payment.port` system
 * property. Two tests repoint that port, one at a hand-run socket that speaks PacketCodec
 * messages, and restore it afterwards. `fillForm` enters a valid card expiring in December of next
 * year, and `pay` presses the recharge button.
 */
package com.elvalio.itelmobiledialer.recharge.authorizeNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.elvalio.itelmobiledialer.recharge.authorizeNet.CardInputFormattingTest.type;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.StandIns;
import com.km_virtual_sim.dialer_43597.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.BillingStandIn;

@RunWith(RobolectricTestRunner.class)
public class CreditCardPaymentTest {

    static final String ACCOUNT = "8801711000001";
    /**
     * The exact toast texts the form shows after a payment ends.
     */
    static final String FAILED = "Sorry! Pay With Card has failed!";
    static final String PAID = "Congrats Pay With Card is Successfull!";

    CreditCardActivity activity;
    int year = Calendar.getInstance().get(Calendar.YEAR) % 100; // the field holds MM/YY

    @Before
    public void setUp() {
        StandIns.setUp();
        StandIns.saveCredentials(ACCOUNT, "pass1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreditCardActivity.class).putExtra("amount", "10");
        activity = Robolectric.buildActivity(CreditCardActivity.class, intent).setup().get();
    }

    EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    /**
     * Null means the field currently shows no error.
     */
    static String error(EditText edit) {
        return edit.getError() == null ? null : edit.getError().toString();
    }

    void pay() {
        activity.findViewById(R.id.btnRechargeAccount).performClick();
    }

    void fillForm() {
        // The card number and expiry go through `type` so their formatting runs. With year 25, the
        // expiry becomes `12/26`.
        type(field(R.id.etCardNumber), "4111111111111111");
        type(field(R.id.etExpireDate), "12" + (year + 1));
        field(R.id.etCvc).setText("123");
        field(R.id.etFirstName).setText("Ada");
        field(R.id.etLastName).setText("Lovelace");
        field(R.id.etStreet).setText("1 Main St");
        field(R.id.etZipCode).setText("1207");
    }

    static boolean progressShowing() {
        // False both when a dialog was dismissed and when none was ever shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void theFormChecksRunInOrderAndStartNoPayment() {
        EditText expiry = field(R.id.etExpireDate);
        // Each press reports only the first field still wrong, so the fields are filled one at a
        // time to step through every check.
        pay();
        assertEquals("Enter Card Number", error(field(R.id.etCardNumber)));
        type(field(R.id.etCardNumber), "4111111111111111");
        pay();
        assertEquals("Enter CVC", error(field(R.id.etCvc)));
        field(R.id.etCvc).setText("123");
        // December of last year fails the year check.
        type(expiry, "12" + (year - 1));
        pay();
        assertEquals("Expire Year should be equal or greater than current year", error(expiry));
        expiry.setText("");
        // Month `00` is kept as typed, gains its slash, and is refused by the month check.
        type(expiry, "00" + (year + 1));
        assertEquals("00/" + (year + 1), expiry.getText().toString());
        pay();
        assertEquals("Invalid Month", error(expiry));
        // Last month of this year has expired; in January there is no earlier month this year, so
        // the check is skipped.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        if (month > 1) {
            expiry.setText("");
            type(expiry, String.format("%02d%d", month - 1, year));
            pay();
            assertEquals("This card has expired on: " + (month - 1) + "/" + year, ShadowToast.getTextOfLatestToast());
        }
        expiry.setText("");
        // December of this year passes every expiry check.
        type(expiry, "12" + year);
        pay();
        assertEquals("Enter First Name", error(field(R.id.etFirstName)));
        field(R.id.etFirstName).setText("Ada");
        pay();
        assertEquals("Enter Last Name", error(field(R.id.etLastName)));
        field(R.id.etLastName).setText("Lovelace");
        pay();
        assertEquals("Enter Address", error(field(R.id.etStreet)));
        field(R.id.etStreet).setText("1 Main St");
        pay();
        assertEquals("Enter Zip Code", error(field(R.id.etZipCode)));
        // No dialog ever appeared, so no payment was started and the balance is still the starting
        // 25.00.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("25.00", BillingStandIn.balance(ACCOUNT));
    }

    @Test
    public void aDeclinedPaymentToastsTheFailureAndKeepsTheForm() throws Exception {
        fillForm();
        pay();
        assertTrue(progressShowing());
        StandIns.until(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()) && !progressShowing());
        // Trimmed because the formatted number may end in a group space.
        assertEquals("4111 1111 1111 1111", field(R.id.etCardNumber).getText().toString().trim());
        assertEquals("12/" + (year + 1), field(R.id.etExpireDate).getText().toString());
        assertEquals("123", field(R.id.etCvc).getText().toString());
        assertEquals("25.00", BillingStandIn.balance(ACCOUNT));
    }

    @Test
    public void anApprovedPaymentCreditsTheAccountClearsTheFormAndAsksForRegistration() throws Exception {
        List<Intent> registrations = new ArrayList<>();
        // Records every local broadcast sent with the dialer action, so the registration request
        // can be checked.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                registrations.add(intent);
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        BillingStandIn.approveCards(true);
        fillForm();
        pay();
        // Waits for both the toast and the broadcast, since either may arrive first.
        StandIns.until(() -> PAID.equals(ShadowToast.getTextOfLatestToast()) && !registrations.isEmpty());
        assertFalse(progressShowing());
        assertTrue(registrations.get(0).hasExtra("start_registration"));
        assertEquals("35.00", BillingStandIn.balance(ACCOUNT));
        assertEquals("", field(R.id.etCardNumber).getText().toString());
        assertEquals("", field(R.id.etExpireDate).getText().toString());
        assertEquals("", field(R.id.etCvc).getText().toString());
        assertEquals("", field(R.id.etZipCode).getText().toString());
    }

    /** Reads one whole message off the app's connection. */
    static String read(DataInputStream in) throws Exception {
        byte[] m = new byte[1024];
        // The first four bytes are the header, with the message's total length at offset 2, header
        // included. The rest is read by that length, so a message longer than 1024 bytes would not
        // fit.
        in.readFully(m, 0, 4);
        int length = PacketCodec.readUnsignedShort(m, 2);
        in.readFully(m, 4, length - 4);
        // ISO-8859-1 turns each byte into one character, so tags and values can be searched as
        // text.
        return new String(m, 0, length, StandardCharsets.ISO_8859_1);
    }

    static byte[] message(int type, int tag, String value) {
        // A header followed by one string field; the returned size trims the 64-byte buffer to the
        // message's real length.
        byte[] m = new byte[64];
        PacketCodec.writeHeader(m, type);
        return Arrays.copyOf(m, PacketCodec.writeStringField(tag, value, m));
    }

    @Test
    public void aReplySplitOverTwoReadsAndTwoRepliesInOneReadAreEachTakenWhole() throws Exception {
        String port = System.getProperty("payment.port");
        try (ServerSocket gateway = new ServerSocket(0)) {
            // `accept` gives up after 10 seconds, so a form that never connects fails the test
            // instead of hanging it.
            gateway.setSoTimeout(10000);
            System.setProperty("payment.port", String.valueOf(gateway.getLocalPort()));
            fillForm();
            pay();
            try (Socket app = gateway.accept()) {
                // Restored as soon as the app has connected, so nothing else started during the
                // test reaches this socket.
                System.setProperty("payment.port", port);
                DataInputStream in = new DataInputStream(app.getInputStream());
                OutputStream out = app.getOutputStream();
                // The app's first message is read and not inspected.
                read(in);
                byte[] nonce = message(3083, 1544, "0123456789abcdef");
                // Sends 6 bytes, the header plus the field's tag, then pauses so the app is likely
                // to see a partial message before the rest arrives.
                out.write(nonce, 0, 6);
                out.flush();
                Thread.sleep(300);
                out.write(nonce, 6, nonce.length - 6);
                // The app's next message carries the nonce back, showing it put the split reply
                // back together.
                assertTrue(read(in).contains("0123456789abcdef"));
                ByteArrayOutputStream replies = new ByteArrayOutputStream();
                replies.write(message(522, 801, "7"));
                replies.write(message(523, 791, "1"));
                // Both replies go out in one write; the success toast shows the app took each of
                // them separately.
                out.write(replies.toByteArray());
                StandIns.until(() -> PAID.equals(ShadowToast.getTextOfLatestToast()));
            }
        } finally {
            System.setProperty("payment.port", port);
        }
    }

    @Test
    public void anUnreachableGatewayHidesTheProgressAndKeepsTheForm() throws Exception {
        String port = System.getProperty("payment.port");
        // Port 1, where the test expects no gateway to accept the connection.
        System.setProperty("payment.port", "1");
        try {
            fillForm();
            pay();
            assertTrue(progressShowing());
            StandIns.until(() -> !progressShowing());
        } finally {
            System.setProperty("payment.port", port);
        }
        // A failed connection must leave the entered CVC in place.
        assertEquals("123", field(R.id.etCvc).getText().toString());
    }
}
