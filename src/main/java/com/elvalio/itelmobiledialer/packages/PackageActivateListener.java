/*
 * Activate-button handler for BundlePackageDetailsDialogue. For a package already subscribed
 * (isSubscribed 1), it just cancels. Otherwise it returns RESULT_OK with the package id, name and
 * price under the *_to_activate keys for the caller to act on.
 */
package com.elvalio.itelmobiledialer.packages;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class PackageActivateListener implements View.OnClickListener {
	final BundlePackageDetailsDialogue dialogue;

	PackageActivateListener(BundlePackageDetailsDialogue dialogue) {
		this.dialogue = dialogue;
	}

	@Override
	public void onClick(View v) {
		if(dialogue.isSubscribed == 1){
			dialogue.setResult(Activity.RESULT_CANCELED, null);
			dialogue.finish();
		}else{
			Intent i = new Intent();
			i.putExtra("package_id_to_activate", dialogue.packageId);
			i.putExtra("package_name_to_activate", dialogue.packageName);
			i.putExtra("package_value_to_activate", dialogue.packagePrice);
			dialogue.setResult(Activity.RESULT_OK, i);
			dialogue.finish();
		}
	}
}
