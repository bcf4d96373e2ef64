package com.elvalio.itelmobiledialer.packages;

import android.view.View;

/**
 * Opens the recharge screen first, then closes the fragment's own shared dialog field.
 */
final class ResetAndDismissListener implements View.OnClickListener {
    final PackageFragment owner;

    ResetAndDismissListener(PackageFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        owner.openRecharge();
        owner.dialog.dismiss();
    }
}
