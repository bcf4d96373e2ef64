/*
 * Click handler that dismisses the Dialog given at construction; the fragment reference is kept
 * alongside, and no other work happens on click.
 */
package com.elvalio.itelmobiledialer.packages;

import android.app.Dialog;
import android.view.View;

final class DialogCloseListener implements View.OnClickListener {
    final PackageFragment owner;
    final Dialog dialog;

    DialogCloseListener(PackageFragment fragment, Dialog dialog) {
        this.owner = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
