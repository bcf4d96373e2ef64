/*
 * Builds a send intent that carries the invite subject and text as a mail message, and shows it
 * through a chooser titled with the subject. When the package manager reports GMAIL_PACKAGE
 * installed, the intent is pinned to that app.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.view.View;

import com.km_virtual_sim.dialer_43597.R;

/**
 * Opens a mail app with the invite subject and text, Gmail when it is installed.
 */
final class InviteEmailClickListener implements View.OnClickListener {
	static final String GMAIL_PACKAGE = "com.google.android.gm";
	final InviteActivity activity;

	InviteEmailClickListener(InviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the choice to apps that accept mail messages.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.invite_subject));
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invite_text));
		if (InviteActivity.isPackageInstalled(GMAIL_PACKAGE, activity.getPackageManager())) {
			intent.setPackage(GMAIL_PACKAGE);
		}
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.invite_subject)));
	}
}
