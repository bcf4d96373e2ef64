/*
 * Builds dialogs through DialogProvider.builder by setting the builder's public fields and calling
 * create, then checks the resulting views. Left at its default type, a dialog shows its title in
 * dialogYellow, hides the link and cancel views, and closes on OK. The ERROR type turns the title
 * appRed, and a negativeListener makes the cancel button visible.
 */
package com.elvalio.itelmobiledialer.dialogues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.km_virtual_sim.dialer_43597.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogProviderTest {

    @Test
    public void aWarningDialogShowsItsTextsAndOkDismissesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogProvider.DialogBuilder builder = DialogProvider.builder(activity);
        builder.title = "Low balance";
        builder.message = "Please recharge";
        Dialog dialog = builder.create();
        // Shown before its views are read, so the OK click has a showing dialog to dismiss.
        dialog.show();

        TextView title = (TextView) dialog.findViewById(R.id.tvDialogTitle);
        assertEquals("Low balance", title.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.dialogYellow), title.getCurrentTextColor());
        assertEquals("Please recharge", ((TextView) dialog.findViewById(R.id.tvDialogMessage)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.tvDialogLink).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.bDialogCancel).getVisibility());

        dialog.findViewById(R.id.bDialogOk).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void errorTypeAndANegativeListenerShowTheRedTitleAndCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogProvider.DialogBuilder builder = DialogProvider.builder(activity);
        builder.type = DialogProvider.DialogType.ERROR;
        // An empty listener is enough; only its presence is expected to reveal cancel.
        builder.negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        // This dialog is never shown; the test expects create alone to set up the content views it
        // reads.
        Dialog dialog = builder.create();

        TextView title = (TextView) dialog.findViewById(R.id.tvDialogTitle);
        assertEquals(activity.getResources().getColor(R.color.appRed), title.getCurrentTextColor());
        assertTrue(dialog.findViewById(R.id.bDialogCancel).getVisibility() == View.VISIBLE);
    }
}
