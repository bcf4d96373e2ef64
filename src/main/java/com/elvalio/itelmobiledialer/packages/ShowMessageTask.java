/*
 * Runnable that shows its message through the fragment's message dialog; onResult posts it to the
 * main-thread handler.
 */
package com.elvalio.itelmobiledialer.packages;

final class ShowMessageTask implements Runnable {

    final PackageFragment owner;
    final String message;

    ShowMessageTask(PackageFragment fragment, String message) {
        owner = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        owner.showMessageDialog(message);
    }
}
