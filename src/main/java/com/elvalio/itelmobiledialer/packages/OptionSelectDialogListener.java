package com.elvalio.itelmobiledialer.packages;

import android.app.Dialog;
import android.view.View;

/**
 * Subscribes to the chosen package through the fragment's subscribedClient, then closes the plain
 * Dialog that offered it.
 */
final class OptionSelectDialogListener implements View.OnClickListener {
    final PackageFragment owner;
    final int packageId;
    final Dialog dialog;

    OptionSelectDialogListener(PackageFragment fragment, int packageId, Dialog dialog) {
        this.owner = fragment;
        this.packageId = packageId;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Subscribing runs before dismiss, so it starts even if dismissing triggers other
        // listeners.
        owner.subscribedClient.subscribePackage(packageId);
        dialog.dismiss();
    }
}
