package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

/**
 * Back button of the invite screen: closes it.
 */
final class InviteBackClickListener implements View.OnClickListener {
	final InviteActivity activity;

	InviteBackClickListener(InviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Finishing lets the back stack show the screen underneath.
		activity.finish();
	}
}
