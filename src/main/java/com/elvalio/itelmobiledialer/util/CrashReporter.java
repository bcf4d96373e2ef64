package com.elvalio.itelmobiledialer.util;

import android.app.Application;

import org.acra.ACRA;

/**
 * Crash reports through ACRA, set up by the application's @ReportsCrashes annotation.
 */
public final class CrashReporter {

    public static void initialize(Application application) {
        // ACRA takes its @ReportsCrashes settings from the Application passed here, so an Activity
        // will not do.
        ACRA.init(application);
    }

    public static void shutdown() {
        // ACRA stays initialized, but it sends no further reports.
        ACRA.getErrorReporter().setEnabled(false);
    }
}
