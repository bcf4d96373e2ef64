/*
 * Click handler that closes the AlertDialog passed to its constructor; the fragment is stored with
 * it, and a click does nothing else.
 */
package com.elvalio.itelmobiledialer.packages;

import android.app.AlertDialog;
import android.view.View;

final class AlertDialogDismissListener implements View.OnClickListener {
    final PackageFragment owner;
    final AlertDialog dialog;

    AlertDialogDismissListener(PackageFragment fragment, AlertDialog alertDialog) {
        this.owner = fragment;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
