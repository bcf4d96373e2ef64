/*
 * Covers SignUPMainActivity. Both of its buttons are expected to open SignupLoginActivity and
 * finish the screen. Back raises an exit confirmation whose positive button finishes it together
 * with the SplashActivity that started it.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.km_virtual_sim.dialer_43597.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpScreenTest {

    @Test
    public void loginAndSignUpButtonsOpenTheLoginScreen() {
        for (int button : new int[]{R.id.login_button, R.id.signup_button}) {
            // A fresh activity is built for each button, since the first click already finishes
            // the one before.
            SignUPMainActivity activity = Robolectric.buildActivity(SignUPMainActivity.class).setup().get();
            activity.findViewById(button).performClick();
            assertEquals(SignupLoginActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void backAsksToExitAndYesClosesTheSplashBelowToo() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Built from the very intent this splash started, which ties the sign-up screen to that
        // splash instance for the exit check.
        SignUPMainActivity activity = Robolectric.buildActivity(SignUPMainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.exit_confirmation), shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets any work the positive button posts to the main looper run before both
        // screens are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(splash.isFinishing());
    }
}
