package com.elvalio.itelmobiledialer.packages;

import android.app.AlertDialog;
import android.view.View;

/**
 * Same as the Dialog variant but bound to an AlertDialog: subscribes to the stored package, then
 * dismisses.
 */
final class OptionSelectAlertListener implements View.OnClickListener {
    final PackageFragment owner;
    final int packageId;
    final AlertDialog dialog;

    OptionSelectAlertListener(PackageFragment fragment, int packageId, AlertDialog alertDialog) {
        this.owner = fragment;
        this.packageId = packageId;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        owner.subscribedClient.subscribePackage(packageId);
        dialog.dismiss();
    }
}
