/*
 * Starts the activity class it was built with, using the given activity as both the intent's
 * context and the caller. The caller is not finished, so it stays beneath the new screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Opens the given screen from the splash screen.
 */
final class ScreenOpenClickListener implements View.OnClickListener {
	final Activity activity;
	final Class<? extends Activity> screen;

	ScreenOpenClickListener(Activity activity, Class<? extends Activity> screen) {
		this.activity = activity;
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, screen));
	}
}
