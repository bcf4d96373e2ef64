package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Yes in the sign-up screen's exit confirmation: exits the application.
 */
final class SignupExitConfirmListener implements DialogInterface.OnClickListener {
	final SignUPMainActivity activity;

	SignupExitConfirmListener(SignUPMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The which argument is not checked; any click routed here exits.
		activity.exitApplication();
	}
}
