/*
 * Progress dialog with a fixed message that the user cannot cancel, so it stays up until code
 * dismisses it.
 */
package com.elvalio.itelmobiledialer.recharge.report;

import android.app.ProgressDialog;
import android.content.Context;

public final class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context, String msg) {
        super(context);
        setCancelable(false);
        setMessage(msg);
    }
}
