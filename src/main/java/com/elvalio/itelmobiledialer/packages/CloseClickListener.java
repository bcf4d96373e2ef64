/*
 * Close-button handler that returns RESULT_CANCELED with no data and finishes the details
 * dialogue.
 */
package com.elvalio.itelmobiledialer.packages;

import android.app.Activity;
import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final BundlePackageDetailsDialogue dialogue;

	CloseClickListener(BundlePackageDetailsDialogue dialogue) {
		this.dialogue = dialogue;
	}

	@Override
	public void onClick(View v) {
		dialogue.setResult(Activity.RESULT_CANCELED, null);
		dialogue.finish();
	}
}
