package com.elvalio.itelmobiledialer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import standin.BillingStandIn;
import standin.RegistrationStandIn;

/** Sets a test up against the stand-ins, and waits on the app's background work. */
public final class StandIns {

    public static void setUp() {
        // All tests share one process: the broadcast manager would keep the receivers and the
        // Application of the tests before.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Start, then reset, so every test begins from the same server balances and packages.
        BillingStandIn.start();
        BillingStandIn.reset();
        RegistrationStandIn.register(RuntimeEnvironment.getApplication());
    }

    /** Saves the credentials as the login screen does. */
    public static void saveCredentials(String user, String password) {
        // commit() writes synchronously, so the app sees these values at once. The file and key
        // names must match the ones the app reads.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
                .putString("username", user).putString("password", password).commit();
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // 200 tries with a 50 ms sleep each gives 10 s, plus the time the looper work itself
        // takes.
        for (int i = 0; i < 200; i++) {
            // Idling before checking lets work already queued on the looper satisfy the condition
            // without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
