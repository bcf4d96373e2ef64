/*
 * Click handler that finishes the activity hosting the given PackageFragment, which is looked up
 * through getActivity() at the moment of the click.
 */
package com.elvalio.itelmobiledialer.packages;

import android.view.View;

final class FinishActivityListener implements View.OnClickListener {
    final PackageFragment owner;

    FinishActivityListener(PackageFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.owner.getActivity().finish();
    }
}
