package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.view.View;

/**
 * Login button of the sign-up screen: opens the login screen and finishes the sign-up screen.
 */
final class LoginButtonClickListener implements View.OnClickListener {
	final SignUPMainActivity activity;

	LoginButtonClickListener(SignUPMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.startActivity(new Intent(activity, SignupLoginActivity.class));
		// Finishing keeps the sign-up screen off the back stack behind the login screen.
		activity.finish();
	}
}
