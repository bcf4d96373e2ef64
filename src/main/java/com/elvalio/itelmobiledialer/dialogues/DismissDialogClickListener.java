/*
 * Click listener that dismisses the one dialog passed to its constructor, whichever view it is
 * attached to.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the dialog it was built with.
 */
final class DismissDialogClickListener implements View.OnClickListener {
    final Dialog dialog;

    DismissDialogClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
