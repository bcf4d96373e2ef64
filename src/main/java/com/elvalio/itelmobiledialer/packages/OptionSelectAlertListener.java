package com.elvalio.itelmobiledialer.packages;

import android.app.AlertDialog;
import android.view.View;

/**
 * Same as the Dialog variant but bound to an AlertDialog: selects the stored option, then
 * dismisses.
 */
final class OptionSelectAlertListener implements View.OnClickListener {
    final PackageFragment owner;
    final int option;
    final AlertDialog dialog;

    OptionSelectAlertListener(PackageFragment fragment, int i, AlertDialog alertDialog) {
        this.owner = fragment;
        this.option = i;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        owner.subscribedClient.subscribePackage(option);
        dialog.dismiss();
    }
}
