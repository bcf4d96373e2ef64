/*
 * Runnable that asks the fragment's subscribedClient to reload the subscribed packages; unlike the
 * reset variant, it leaves the client's busy flag untouched.
 */
package com.elvalio.itelmobiledialer.packages;

final class RefreshRunnable implements Runnable {
    final PackageFragment owner;

    RefreshRunnable(PackageFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void run() {
        // Triggers a refresh of subscribedClient only.
        owner.subscribedClient.loadSubscribedPackages();
    }
}
