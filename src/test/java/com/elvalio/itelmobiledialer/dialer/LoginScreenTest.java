/*
 * Checks SignupLoginActivity's login form: the checks made before any request, a failed login, and
 * a stray registration broadcast. Each test starts from StandIns.setUp and a freshly set-up
 * activity, then reads the "MobileDialer" preferences the screen saves into. logIn fills both
 * fields and presses ok.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.StandIns;
import com.km_virtual_sim.dialer_43597.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    /**
     * Kept so a test can move the activity through pause.
     */
    ActivityController<SignupLoginActivity> controller;
    SignupLoginActivity activity;
    SharedPreferences preferences;

    @Before
    public void setUp() {
        StandIns.setUp();
        controller = Robolectric.buildActivity(SignupLoginActivity.class).setup();
        activity = controller.get();
        preferences = activity.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
    }

    /**
     * Also used by SplashScreenTest, which logs in through the same fields.
     */
    static void logIn(SignupLoginActivity activity, String number, String password) {
        ((EditText) activity.findViewById(R.id.numberfield)).setText(number);
        ((EditText) activity.findViewById(R.id.password_field)).setText(password);
        activity.findViewById(R.id.ok).performClick();
    }

    @Test
    public void noNetworkThenBlankFieldsAreRefusedFirst() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; the toast shows the network check fires even
        // with both fields filled.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        logIn(activity, "8801711000001", "pass1234");
        assertEquals("No internet conntection", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With a connected Wi-Fi network back, the empty password now hits the blank-field check,
        // and nothing is saved as username.
        logIn(activity, "8801711000001", "");
        assertEquals(activity.getString(R.string.blank_user_pass_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(preferences.contains("username"));
    }

    @Test
    public void aLoginThatFailsToastsAndClearsTheCredentialsOnPause() throws Exception {
        logIn(activity, "8801711000001", "wrong");
        // The answer arrives asynchronously, so until keeps idling the main looper until the
        // failure toast appears.
        StandIns.until(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        controller.pause();
        // After a failure, pausing is expected to store empty strings rather than remove the keys,
        // so getString returns "" and not the null default.
        assertEquals("", preferences.getString("username", null));
        assertEquals("", preferences.getString("password", null));
    }

    @Test
    public void aRegistrationReportWithoutAStartIsIgnored() {
        // A "registered" report on the dialpad broadcast action, sent when the screen never
        // started a registration, must not finish it.
        Intent registered = new Intent("com.elvalio.dialer.dialpad_intent_filter").putExtra("registration", "registered");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(registered);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
