package com.elvalio.itelmobiledialer.packages;

final class UpdateRunnable implements Runnable {
    final PackageFragment owner;

    UpdateRunnable(PackageFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void run() {
        // Delegates to the fragment's requestSubscribedPackageList for this owner.
        owner.requestSubscribedPackageList();
    }
}
