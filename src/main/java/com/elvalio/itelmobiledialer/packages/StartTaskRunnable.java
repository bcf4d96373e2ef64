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
            PackageSubscriber availableClient = owner.availableClient;
            // An inner task needs its outer PackageSubscriber instance, hence the qualified new.
            PackageSubscriber.RequestTask loadTask = availableClient.new RequestTask();
            Integer[] numArr = new Integer[1];
            numArr[0] = Integer.valueOf(1);
            loadTask.execute(numArr);
        }
    }
