package com.elvalio.itelmobiledialer.packages;

import android.app.Dialog;
import android.view.View;

/**
 * Activate button of the bundle dialog: purchases the bundle through the fragment, then closes the
 * dialog.
 */
final class BundleActivateListener implements View.OnClickListener {
    final PackageFragment owner;
    final PackageSelectionObject bundle;
    final Dialog dialog;

    BundleActivateListener(PackageFragment fragment, PackageSelectionObject bundle, Dialog dialog) {
        this.owner = fragment;
        this.bundle = bundle;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        owner.purchasePackage(bundle);
        // Dismissed only after purchasePackage returns, so the dialog stays up while the purchase
        // call runs.
        dialog.dismiss();
    }
}
