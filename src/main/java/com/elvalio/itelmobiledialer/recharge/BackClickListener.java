package com.elvalio.itelmobiledialer.recharge;

import android.app.Activity;
import android.view.View;

/**
 * Back button of a recharge screen: closes it.
 */
final class BackClickListener implements View.OnClickListener {
	final Activity activity;

	BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Shared by the recharge screens; closes whichever activity it was given.
		activity.finish();
	}
}
