package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes the splash screen when the sign-up or login screen broadcasts "splash_intent" with an
 * "exit" extra.
 */
final class SplashExitReceiver extends BroadcastReceiver {
	final SplashActivity activity;

	SplashExitReceiver(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Only the presence of "exit" counts; its value is never read, and other broadcasts are
		// ignored.
		if (intent.hasExtra("exit")) {
			activity.finish();
		}
	}
}
