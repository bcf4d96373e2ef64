package com.elvalio.itelmobiledialer.packages;

/**
 * Posted to the main handler by onResult so the message dialog is created on the UI thread.
 */
final class ShowMessageTask implements Runnable {

    final PackageFragment f;
    final String message;

    ShowMessageTask(PackageFragment packageFragment, String message) {
        f = packageFragment;
        this.message = message;
    }

    @Override
    public void run() {
        f.showMessageDialog(message);
    }
}
