package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUpScreenTest {

    @Test
    public void loginButtonOpensLoginAndFinishes() {
        SignUPMainActivity activity = Robolectric.buildActivity(SignUPMainActivity.class).setup().get();
        activity.findViewById(com.km_virtual_sim.dialer_43597.R.id.login_button).performClick();
        assertEquals(SignupLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
