/*
 * Click handler that unsubscribes the stored package through PackageFragment.unsubscribePackage
 * and then dismisses the dialog that offered the choice, so the unsubscribe call starts before the
 * dialog closes.
 */
package com.elvalio.itelmobiledialer.packages;

import android.app.Dialog;
import android.view.View;

final class ItemActionDialogListener implements View.OnClickListener {
    final PackageFragment owner;
    final PackageSelectionObject info;
    final Dialog dialog;

    ItemActionDialogListener(PackageFragment fragment, PackageSelectionObject info, Dialog dialog) {
        this.owner = fragment;
        this.info = info;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        PackageFragment.unsubscribePackage(owner, info);
        dialog.dismiss();
    }
}
