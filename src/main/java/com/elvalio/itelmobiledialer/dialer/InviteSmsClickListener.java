package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

import com.km_virtual_sim.dialer_43597.R;

/**
 * Opens an SMS app with the invite text and no recipient, for the user to pick one.
 */
final class InviteSmsClickListener implements View.OnClickListener {
	final InviteActivity activity;

	InviteSmsClickListener(InviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The body is the same invite_text string that the email invite sends.
		activity.sendSms("", activity.getString(R.string.invite_text));
	}
}
