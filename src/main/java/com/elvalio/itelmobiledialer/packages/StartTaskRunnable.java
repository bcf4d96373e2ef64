package com.elvalio.itelmobiledialer.packages;

/**
 * Starts a RequestTask on the fragment's availableClient with a single argument of 1.
 */
final class StartTaskRunnable implements Runnable {
        final PackageFragment owner;

        StartTaskRunnable(PackageFragment fragment) {
            this.owner = fragment;
        }

        @Override
        public final void run() {
            // An inner task needs its outer PackageSubscriber instance, hence the qualified new.
            owner.availableClient.new RequestTask().execute(new Integer[]{1});
        }
    }
