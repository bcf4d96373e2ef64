/*
 * Creates the task's uncancelable loading dialog with the message "Please Wait..." on the
 * handler's thread and stores it in the task. It only builds the dialog; ShowDialogRunnable shows
 * it.
 */
package com.elvalio.itelmobiledialer.recharge.report;

import android.content.Context;

final class ShowDialogTask implements Runnable {
    final RechargeHistoryTask outer;
    final Context context;

    ShowDialogTask(RechargeHistoryTask outer, Context context) {
        this.outer = outer;
        this.context = context;
    }

    @Override
    public final void run() {
        outer.dialog = new LoadingDialog(context, "Please Wait...");
    }
}
