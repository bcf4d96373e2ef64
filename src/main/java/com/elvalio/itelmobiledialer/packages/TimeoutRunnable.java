package com.elvalio.itelmobiledialer.packages;

import com.km_virtual_sim.dialer_43597.R;

final class TimeoutRunnable implements Runnable {
    final PackageFragment owner;

    TimeoutRunnable(PackageFragment fragment) {
        this.owner = fragment;
    }

    public final void run() {
        // Shows the package timeout message through the fragment's message dialog.
        owner.showMessageDialog(owner.getString(R.string.package_timeout));
    }
}
