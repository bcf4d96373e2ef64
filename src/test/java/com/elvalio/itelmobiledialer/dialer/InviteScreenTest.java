/*
 * Presses InviteActivity's three buttons in turn and checks what each one starts. SMS starts a
 * compose intent and email starts a wrapping intent around a send intent, both carrying the invite
 * text. Back is expected to finish the screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.km_virtual_sim.dialer_43597.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteScreenTest {

    @Test
    public void smsAndEmailCarryTheInviteAndBackCloses() {
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class).setup().get();
        String text = activity.getString(R.string.invite_text);

        activity.findViewById(R.id.invite_by_sms).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The bare smsto: URI carries no recipient, only the body extra.
        assertEquals("smsto:", sms.getDataString());
        assertEquals(text, sms.getStringExtra("sms_body"));

        activity.findViewById(R.id.invite_by_email).performClick();
        // The email button's started intent wraps the real send intent, so that intent is read
        // from its EXTRA_INTENT extra.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.invite_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
