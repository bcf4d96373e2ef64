/*
 * Click listener that PackageFragment sets on its unsubscribe text, keeping a reference to that
 * fragment.
 */
package com.elvalio.itelmobiledialer.packages;

import android.view.View;

final class UnsubscribeClickListener2 implements View.OnClickListener {

    final PackageFragment owner;

    UnsubscribeClickListener2(PackageFragment fragment) {
        this.owner = fragment;
    }


    @Override
    public void onClick(View v) {

    }
}
