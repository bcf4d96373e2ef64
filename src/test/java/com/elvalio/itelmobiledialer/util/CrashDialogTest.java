package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.km_virtual_sim.dialer_43597.R;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CrashDialogTest {

    @Test
    public void anErrorOpensTheCrashReportDialog() throws Exception {
        // ACRA keeps the first Application of the JVM; each Robolectric test has its own.
        ReflectionHelpers.setStaticField(ACRA.class, "mApplication", null);
        CrashReporter.initialize(RuntimeEnvironment.getApplication());

        ACRA.getErrorReporter().handleException(new IllegalStateException("boom"));
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(100);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(intent);
        assertEquals(CrashReportDialog.class.getName(), intent.getComponent().getClassName());

        Robolectric.buildActivity(CrashReportDialog.class, intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView text = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup)
                shadowOf(dialog).getView()).getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.crash_dialog_text), text.getText().toString());
    }
}
