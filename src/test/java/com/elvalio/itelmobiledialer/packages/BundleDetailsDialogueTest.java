/*
 * Opens BundlePackageDetailsDialogue with a package's extras and checks what each button hands
 * back. open builds the launch intent from the subscribed and auto-renew flags. click presses a
 * button, asserts the screen finishes, and returns its shadow for the result code and intent.
 * Activate on a new package is expected to return its id and price, and Cancel on a renewing
 * package the id to unsubscribe. Activate on a held, non-renewing package and the cross button
 * both end cancelled with no data.
 */
package com.elvalio.itelmobiledialer.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.km_virtual_sim.dialer_43597.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BundleDetailsDialogueTest {

    /**
     * isSubscribed and autoRenew travel as int extras, 0 or 1 in these tests; the name, the price
     * "12.00" and the id 102 stay fixed.
     */
    static BundlePackageDetailsDialogue open(int isSubscribed, int autoRenew) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BundlePackageDetailsDialogue.class)
                .putExtra("packageName", "Talk 300").putExtra("packagePrice", "12.00").putExtra("packageID", 102)
                .putExtra("isSubscribed", isSubscribed).putExtra("auto_renew_status", autoRenew);
        return Robolectric.buildActivity(BundlePackageDetailsDialogue.class, intent).setup().get();
    }

    static ShadowActivity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        assertTrue(activity.isFinishing());
        return shadowOf(activity);
    }

    @Test
    public void itReturnsActivateUnsubscribeOrCancel() {
        BundlePackageDetailsDialogue offer = open(0, 0);
        // The title joins name and price with a dollar sign: "Talk 300" and "12.00" give "Talk 300
        // $12.00".
        assertEquals("Talk 300 $12.00", ((TextView) offer.findViewById(R.id.package_bundle_title)).getText().toString());
        ShadowActivity activated = click(offer, R.id.buttonActivate);
        assertEquals(Activity.RESULT_OK, activated.getResultCode());
        assertEquals(102, activated.getResultIntent().getIntExtra("package_id_to_activate", -1));
        assertEquals("12.00", activated.getResultIntent().getStringExtra("package_value_to_activate"));

        ShadowActivity unsubscribed = click(open(1, 1), R.id.buttonCancel);
        assertEquals(Activity.RESULT_OK, unsubscribed.getResultCode());
        assertEquals(102, unsubscribed.getResultIntent().getIntExtra("package_id_to_unsubscribe", -1));
        // An unsubscribe answer must not also carry an activation id.
        assertFalse(unsubscribed.getResultIntent().hasExtra("package_id_to_activate"));

        // A package already held, with renewal off, offers no cancel, and activating it again buys nothing.
        BundlePackageDetailsDialogue held = open(1, 0);
        assertEquals(View.GONE, held.findViewById(R.id.buttonCancel).getVisibility());
        ShadowActivity again = click(held, R.id.buttonActivate);
        assertEquals(Activity.RESULT_CANCELED, again.getResultCode());
        // Checking both the code and the null intent tells this apart from an answer that merely
        // lacks extras.
        assertNull(again.getResultIntent());

        ShadowActivity closed = click(open(0, 0), R.id.packageDialogCrossButton);
        assertEquals(Activity.RESULT_CANCELED, closed.getResultCode());
        assertNull(closed.getResultIntent());
    }
}
