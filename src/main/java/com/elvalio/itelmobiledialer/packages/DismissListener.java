/*
 * Click handler that dismisses the fragment's shared dialog field, which is read at click time
 * rather than captured when the listener is built.
 */
package com.elvalio.itelmobiledialer.packages;

import android.view.View;

final class DismissListener implements View.OnClickListener {
    final PackageFragment owner;

    DismissListener(PackageFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.owner.dialog.dismiss();
    }
}
