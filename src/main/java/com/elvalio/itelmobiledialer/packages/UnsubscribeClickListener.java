/*
 * Cancel-subscription handler for BundlePackageDetailsDialogue, the counterpart of the activate
 * listener. For a subscribed package (isSubscribed 1), it returns RESULT_OK with the id under
 * package_id_to_unsubscribe. Otherwise it returns RESULT_CANCELED. Both paths finish the dialogue.
 */
package com.elvalio.itelmobiledialer.packages;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class UnsubscribeClickListener implements View.OnClickListener {
	final BundlePackageDetailsDialogue dialogue;

	UnsubscribeClickListener(BundlePackageDetailsDialogue dialogue) {
		this.dialogue = dialogue;
	}

	@Override
	public void onClick(View v) {
		if(dialogue.isSubscribed == 1){
			Intent i = new Intent();
			i.putExtra("package_id_to_unsubscribe", dialogue.packageId);
			dialogue.setResult(Activity.RESULT_OK, i);
			dialogue.finish();
		}else{
			dialogue.setResult(Activity.RESULT_CANCELED, null);
			dialogue.finish();
		}
	}
}
