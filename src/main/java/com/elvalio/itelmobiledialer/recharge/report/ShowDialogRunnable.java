/*
 * Shows the task's loading dialog when the handler runs it, and expects ShowDialogTask to have set
 * dialog earlier in the same queue.
 */
package com.elvalio.itelmobiledialer.recharge.report;

final class ShowDialogRunnable implements Runnable {
    final RechargeHistoryTask outer;

    ShowDialogRunnable(RechargeHistoryTask outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.dialog.show();
    }
}
