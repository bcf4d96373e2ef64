/*
 * Runnable that sets the subscribedClient's busy flag to false and then calls
 * loadSubscribedPackages twice in a row on that client.
 */
package com.elvalio.itelmobiledialer.packages;

final class ResetPackageRunnable implements Runnable {
    final PackageFragment owner;

    ResetPackageRunnable(PackageFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void run() {
        owner.subscribedClient.busy = false;
        owner.subscribedClient.loadSubscribedPackages();
        owner.subscribedClient.loadSubscribedPackages();
    }
}
