/*
 * Walks one user journey across screens in a single test. The splash opens sign-up, sign-up opens
 * login, and a login through LoginScreenTest.logIn ends with RESULT_OK. Resumed with a saved
 * number, the splash then reads the balance and opens each of three screens. State passes between
 * the steps through StandIns, the saved preferences and the static SIPProvider.balance.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvalio.itelmobiledialer.StandIns;
import com.elvalio.itelmobiledialer.packages.FragPack;
import com.elvalio.itelmobiledialer.recharge.RechargeMainActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.km_virtual_sim.dialer_43597.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void itOpensSignUpThenAfterALoginRegistersAndOpensEachScreen() throws Exception {
        StandIns.setUp();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowActivity splash = shadowOf(controller.get());
        // With nothing saved yet, the splash's first started activity is the sign-up screen.
        Intent signUp = splash.getNextStartedActivity();
        assertEquals(SignUPMainActivity.class.getName(), signUp.getComponent().getClassName());

        SignUPMainActivity signUpScreen = Robolectric.buildActivity(SignUPMainActivity.class, signUp).setup().get();
        signUpScreen.findViewById(R.id.login_button).performClick();
        ActivityController<SignupLoginActivity> login = Robolectric.buildActivity(SignupLoginActivity.class,
                shadowOf(signUpScreen).getNextStartedActivity()).setup();
        LoginScreenTest.logIn(login.get(), "8801711000001", "pass1234");
        // The login answer comes back asynchronously; success shows as the login screen finishing.
        StandIns.until(() -> login.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
        login.pause();

        // Back on the splash, a saved number asks for registration again instead of opening sign-up.
        SIPProvider.balance = null;
        controller.pause().resume();
        assertNull(splash.getNextStartedActivity());
        // Clearing balance above lets this wait see the value the new registration sets, 25.00 for
        // this number, rather than one left over.
        StandIns.until(() -> "25.00".equals(SIPProvider.balance));

        // buttons and screens are parallel arrays: button i is expected to start screens[i].
        int[] buttons = {R.id.open_bundles, R.id.open_recharge, R.id.open_invite};
        Class<?>[] screens = {FragPack.class, RechargeMainActivity.class, InviteActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            controller.get().findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), splash.getNextStartedActivity().getComponent().getClassName());
        }
    }
}
