/*
 * Click handler that finishes the given CreditCardActivity, closing the card form; onCreate
 * attaches it to the back view.
 */
package com.elvalio.itelmobiledialer.recharge.authorizeNet;

import android.view.View;

final class BackButtonListener implements View.OnClickListener {
	final CreditCardActivity activity;

	BackButtonListener(CreditCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
