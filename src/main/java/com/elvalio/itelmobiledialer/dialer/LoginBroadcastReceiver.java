package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Follows the registration that the login screen asked for: "started", then "registered" (which
 * counts only after a start) or "failed", in the "registration" extra.
 */
final class LoginBroadcastReceiver extends BroadcastReceiver {
	final SignupLoginActivity activity;

	LoginBroadcastReceiver(SignupLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A missing extra gives null, which matches no branch, so the broadcast is ignored.
		String state = intent.getStringExtra("registration");
		if ("started".equals(state)) {
			activity.registrationStarted = true;
		} else if ("registered".equals(state) && activity.registrationStarted) {
			activity.credentialsValid = true;
			activity.dismissProgressDialog();
			activity.finishWithSuccess();
		} else if ("failed".equals(state)) {
			activity.dismissProgressDialog();
			Toast.makeText(activity, "Login failed", Toast.LENGTH_LONG).show();
		}
	}
}
