package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.km_virtual_sim.dialer_43597.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignUpScreenTest {

    @Test
    public void loginAndSignUpButtonsOpenTheLoginScreen() {
        for (int button : new int[]{R.id.login_button, R.id.signup_button}) {
            SignUPMainActivity activity = Robolectric.buildActivity(SignUPMainActivity.class).setup().get();
            activity.findViewById(button).performClick();
            assertEquals(SignupLoginActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void backAsksToExitAndYesExits() {
        SignUPMainActivity activity = Robolectric.buildActivity(SignUPMainActivity.class).setup().get();
        final List<Intent> exits = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                exits.add(intent);
            }
        }, new IntentFilter("splash_intent"));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.exit_confirmation), shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, exits.size());
        assertTrue(exits.get(0).hasExtra("exit"));
    }
}
