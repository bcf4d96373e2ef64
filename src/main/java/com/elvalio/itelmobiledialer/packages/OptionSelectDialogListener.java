package com.elvalio.itelmobiledialer.packages;

import android.app.Dialog;
import android.view.View;

/**
 * Applies a chosen option to the fragment's subscribedClient, then closes the plain Dialog that
 * offered it.
 */
final class OptionSelectDialogListener implements View.OnClickListener {
    final PackageFragment owner;
    final int option;
    final Dialog dialog;

    OptionSelectDialogListener(PackageFragment fragment, int type, Dialog dialog) {
        this.owner = fragment;
        this.option = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Selection runs before dismiss, so the option is applied even if dismissing triggers
        // other listeners.
        owner.subscribedClient.subscribePackage(option);
        dialog.dismiss();
    }
}
