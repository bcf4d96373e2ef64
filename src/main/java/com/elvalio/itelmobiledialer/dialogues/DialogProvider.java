/*
 * Builds styled alert dialogs. builder returns a DialogBuilder whose package-private fields a
 * caller sets directly. create then turns them into a title-less Dialog from one layout, 90% of
 * the screen width and centred. The type picks the icon and title colour, and unset listeners fall
 * back to defaults. create only builds the dialog; the caller shows it.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.km_virtual_sim.dialer_43597.R;

public final class DialogProvider {

    public static DialogBuilder builder(Activity activity) {
        // Each call gives a new builder, so settings are never shared between dialogs.
        return new DialogBuilder(activity) ;
    }

    public enum DialogType {
        ERROR, WARNING, GREEN;
    }

    public static final class DialogBuilder {
        Activity activity = null;
        Dialog dialog = null ;

        String title = "", message = "";
        String linkText = null;
        View.OnClickListener linkListener = null ;
        /**
         * A null positive listener makes OK use a DismissDialogClickListener; a null negative
         * listener hides the cancel button.
         */
        View.OnClickListener positiveListener = null, negativeListener = null;
        DialogInterface.OnCancelListener cancelListener = null;

        String positiveText = "", negativeText = "" ;
        /**
         * Dialogs are warnings unless type is changed; cancelable, titleVisible and
         * canceledOnTouchOutside all start true.
         */
        DialogType type = DialogType.WARNING ;

        boolean cancelable = true ;
        boolean titleVisible = true;
        boolean canceledOnTouchOutside = true ;


        /**
         * Private, so builder() is the only way to get one.
         */
        private DialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public final Dialog create() {
            // A null activity gives a null dialog, so callers must check the result.
            if (activity == null) {
                return null ;
            }
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.airtel_ok_dialog_layout);
            // On a 1080 px wide screen the window is 972 px wide, and its height wraps the
            // content.
            double width = activity.getResources().getDisplayMetrics().widthPixels;
            width *= 0.9;
            Window window = dialog.getWindow();
            window.setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            ImageView ivIcon = (ImageView) dialog.findViewById(R.id.ivDialogIcon);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvDialogTitle);
            TextView tvMessage = (TextView) dialog.findViewById(R.id.tvDialogMessage);
            TextView tvLink = (TextView) dialog.findViewById(R.id.tvDialogLink);
            Button bOk = (Button) dialog.findViewById(R.id.bDialogOk);
            Button bCancel = (Button) dialog.findViewById(R.id.bDialogCancel);

            // An empty text leaves the button label from the layout.
            if (!TextUtils.isEmpty(positiveText)) {
                bOk.setText(positiveText);
            }
            if (!TextUtils.isEmpty(negativeText)) {
                bCancel.setText(negativeText);
            }

            if (type == DialogType.WARNING) {
                ivIcon.setImageResource(R.drawable.ic_dialog_warning);
                tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.dialogYellow));
            } else if (type == DialogType.ERROR) {
                ivIcon.setImageResource(R.drawable.ic_dialog_not_allowed);
                tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.appRed));
            } else if (type == DialogType.GREEN) {
                ivIcon.setImageResource(R.drawable.ic_dialog_success);
                tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.appGreen));
            } else {
                // Reached only when type is null, since the three enum values are handled above;
                // the icon is then cleared.
                ivIcon.setImageResource(0);
            }

            tvTitle.setText(title);
            tvMessage.setText(message);

            // Link text that is null or only whitespace hides the link view.
            if (linkText == null || linkText.trim().equals("")) {
                tvLink.setVisibility(View.GONE);
            } else {
                SpannableString spannableString = new SpannableString(linkText);
                spannableString.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
                tvLink.setText(spannableString);
            }

            // The link listener is attached even when the link view is hidden.
            if (linkListener != null) {
                tvLink.setOnClickListener(linkListener);
            }
            if (positiveListener == null) {
                // The default OK listener is given the dialog being built.
                bOk.setOnClickListener(new DismissDialogClickListener(dialog)) ;
            } else {
                bOk.setOnClickListener(positiveListener);
            }

            if (negativeListener == null) {
                // The cancel button appears only with a listener; negativeText alone does not show
                // it.
                bCancel.setVisibility(View.GONE);
            } else {
                bCancel.setVisibility(View.VISIBLE);
                bCancel.setOnClickListener(negativeListener);
            }

            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }

            // Hiding the title leaves the icon visible.
            if (!titleVisible) {
                tvTitle.setVisibility(View.GONE);
            }

            return dialog ;
        }
    }
}
