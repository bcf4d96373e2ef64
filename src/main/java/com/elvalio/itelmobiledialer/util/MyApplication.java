/*
 * Sets up crash reporting for the application process. The annotation configures ACRA to prompt
 * the user in a dialog, taking its titles, texts and icons from resources. The lifecycle hooks
 * start CrashReporter on creation and shut it down on termination.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Application;

import com.km_virtual_sim.dialer_43597.R;

import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
        mode = ReportingInteractionMode.DIALOG,
        resToastText = R.string.crash_toast_text,
        mailTo = "crashes@mail.example",
        resNotifTickerText = R.string.crash_notif_ticker_text,
        resNotifTitle = R.string.crash_notif_title,
        resNotifText = R.string.crash_notif_text,
        resNotifIcon = android.R.drawable.stat_notify_error,
        resDialogTitle = R.string.crash_dialog_title,
        resDialogText = R.string.crash_dialog_text,
        resDialogIcon = android.R.drawable.ic_dialog_info,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resDialogOkToast = R.string.crash_dialog_ok_toast
)
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate() so the reporter receives a fully initialised application.
        CrashReporter.initialize(this);
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, never on production
        // devices, so this shutdown is not guaranteed to run.
        CrashReporter.shutdown();
        super.onTerminate();
    }
}
