package com.elvalio.itelmobiledialer.packages;

import android.view.View;

/**
 * Click handler for the unsubscribe text; clicking it currently has no effect.
 */
final class UnsubscribeClickListener2 implements View.OnClickListener {

    final PackageFragment f;

    UnsubscribeClickListener2(PackageFragment packageFragment) {
        this.f = packageFragment;
    }


    @Override
    public void onClick(View v) {

    }
}
