package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Yes in the login screen's exit confirmation: exits the application.
 */
final class LoginExitConfirmListener implements DialogInterface.OnClickListener {
	final SignupLoginActivity activity;

	LoginExitConfirmListener(SignupLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The which argument is not checked; whichever button carries this listener exits.
		activity.exitApplication();
	}
}
