package com.elvalio.itelmobiledialer.packages;

import android.view.View;

final class ListRefreshRunnable implements Runnable {
    final PackageFragment owner;

    ListRefreshRunnable(PackageFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void run() {
        // availablePackages must not be null here; the list state is refreshed whether or not it
        // is empty.
        if (PackageFragment.availablePackages.size() > 0) {
            owner.noPackagesText.setVisibility(View.GONE);
            owner.availableAdapter.setItems(PackageFragment.availablePackages);
        } else {
            owner.noPackagesText.setVisibility(View.VISIBLE);
        }
        owner.postPackageListUpdate();
    }
}
