/*
 * Checks the input formatting on the card form: the expiry gains a `/` once a valid month is
 * typed, the card number is spaced into groups of four, and the sixteenth digit moves focus on to
 * the expiry. `type` feeds one character at a time so the field's formatting runs after each
 * keystroke, as it would for a user.
 */
package com.elvalio.itelmobiledialer.recharge.authorizeNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.StandIns;
import com.km_virtual_sim.dialer_43597.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardInputFormattingTest {

    /**
     * Both fields come from a form built fresh before each test.
     */
    EditText card;
    EditText expiry;

    @Before
    public void setUp() {
        StandIns.setUp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreditCardActivity.class).putExtra("amount", "10");
        CreditCardActivity activity = Robolectric.buildActivity(CreditCardActivity.class, intent).setup().get();
        card = (EditText) activity.findViewById(R.id.etCardNumber);
        expiry = (EditText) activity.findViewById(R.id.etExpireDate);
    }

    /** Types the characters one by one after what the field shows, as a user would. */
    static String type(EditText edit, String chars) {
        for (char c : chars.toCharArray()) {
            // Each `setText` replaces the whole text, so whatever the field made of the previous
            // character is the base for the next one.
            edit.setText(edit.getText().toString() + c);
        }
        return edit.getText().toString();
    }

    static String deleteLast(EditText edit) {
        String text = edit.getText().toString();
        // Removes one character; called on an empty field it would throw.
        edit.setText(text.substring(0, text.length() - 1));
        return edit.getText().toString();
    }

    @Test
    public void theExpiryIsFormattedAsTheMonthIsTyped() {
        // A single digit from 2 to 9 can only be a month on its own, so 5 becomes `05/`, while 0
        // and 1 wait for a second digit.
        assertEquals("05/", type(expiry, "5"));
        expiry.setText("");
        assertEquals("0", type(expiry, "0"));
        assertEquals("01/", type(expiry, "1"));
        expiry.setText("");
        assertEquals("1", type(expiry, "1"));
        // `13` is not a month, so the 3 is dropped and the text stays `1`.
        assertEquals("1", type(expiry, "3"));
        assertEquals("12/", type(expiry, "2"));
        // Deleting from `12/` takes the slash and the 2 together, leaving `1`.
        assertEquals("1", deleteLast(expiry));
        assertEquals("12/", type(expiry, "2"));
        assertEquals("12/30", type(expiry, "30"));
        expiry.setText("");
        // A slash the user types after one digit is kept as typed, and the year follows it.
        assertEquals("1/", type(expiry, "1/"));
        assertEquals("1/30", type(expiry, "30"));
    }

    @Test
    public void theCardNumberIsGroupedByFourAndSixteenDigitsMoveOnToTheExpiry() {
        // A space follows each completed group of four; deleting removes only that space.
        assertEquals("1234 ", type(card, "1234"));
        assertEquals("1234", deleteLast(card));
        // Typing the space back after `1234` does not double it.
        assertEquals("1234 5", type(card, " 5"));
        assertEquals("1234 5678 9012 ", type(card, "6789012"));
        assertEquals("1234 5678 9012 345", type(card, "345"));
        assertTrue(card.isFocused());
        // The sixteenth digit passes focus to the expiry field.
        type(card, "6");
        assertTrue(expiry.isFocused());
        assertFalse(card.isFocused());
    }
}
