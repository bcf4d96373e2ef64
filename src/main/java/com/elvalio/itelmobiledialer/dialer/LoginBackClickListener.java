package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

/**
 * Back button of the login screen: goes to the sign-up screen.
 */
final class LoginBackClickListener implements View.OnClickListener {
	final SignupLoginActivity activity;

	LoginBackClickListener(SignupLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The sign-up screen is the way back, whatever opened the login screen.
		activity.openSignUp();
	}
}
