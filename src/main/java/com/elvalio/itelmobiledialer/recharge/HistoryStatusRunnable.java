package com.elvalio.itelmobiledialer.recharge;

/**
 * Posted to the main handler so the history task's status reaches the views on the UI thread.
 */
final class HistoryStatusRunnable implements Runnable {
    final RechargeMainActivity activity;
    final int status;

    HistoryStatusRunnable(RechargeMainActivity activity, int status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public final void run() {
        // showHistory touches the adapter and shows a toast, which must happen on the main thread.
        activity.showHistory(status);
    }
}
