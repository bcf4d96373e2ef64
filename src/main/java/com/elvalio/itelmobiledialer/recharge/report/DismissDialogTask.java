/*
 * Runnable that dismisses the task's loading dialog when the handler runs it. ShowDialogTask must
 * already have set that dialog.
 */
package com.elvalio.itelmobiledialer.recharge.report;

final class DismissDialogTask implements Runnable {
    final RechargeHistoryTask outer;

    DismissDialogTask(RechargeHistoryTask outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.dialog.dismiss();
    }
}
