/*
 * Builds and shows modal dialogs. The AlertDialog methods show a non-cancelable dialog in the
 * app's AppCompat alert style and return it, and the Etoken methods show an EtokenAlertDialog
 * fragment through the activity's support FragmentManager. Each AlertDialog method does nothing
 * and returns null when progress is true, so callers must check for null; the fragment methods
 * ignore progress. Back presses and outside taps are disabled on every dialog here, so a button is
 * the only way to close one, and the listener variants pass those taps to the caller's
 * ProgressListener, ClickListener or ReadyListener.
 */
package com.priteRia.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.priteRia.R;
import com.priteRia.listeners.ClickListener;
import com.priteRia.listeners.ProgressListener;
import com.priteRia.listeners.ReadyListener;
import com.priteRia.ui.activities.dialogs.EtokenAlertDialog;
import com.priteRia.ui.base.BaseActivity;

public class DialogFactory {

    /**
     * progress is a Boolean that the check unboxes, so passing null throws NullPointerException
     * before any dialog is built.
     */
    public static AlertDialog createAlert(String title, String message, Context context, String buttonText, Boolean progress) {
        if (!progress) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(title);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                        // Uses cancel rather than dismiss, so a cancel listener the caller
                        // attaches to the returned dialog also fires.
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            // create is followed by show, so the returned dialog is already on screen; the caller
            // gets it only to keep a reference or close it early.
            AlertDialog dialog = builder.create();
            dialog.show();
            return dialog;
        }
        return null;
    }

    /**
     * Cancels first and then calls listener.onAccept; a null listener throws only once the
     * button is tapped.
     */
    public static AlertDialog createAlertWithCallback(String title, String message, Context context, String buttonText, Boolean progress, ProgressListener listener) {
        if (!progress) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(title);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // The dialog is already closing when onAccept runs, on the UI thread
                            // inside the click handler.
                            listener.onAccept();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
            return dialog;
        }
        return null;
    }

    /**
     * Cancels and then calls listener.onAlertClosed.
     */
    public static AlertDialog createAlertWithDismiss(String title, String message, Context context, String buttonText, Boolean progress, ClickListener listener) {
        if (!progress) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(title);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // onAlertClosed runs on the UI thread after cancel, so the caller can
                            // react to the close right away.
                            listener.onAlertClosed();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
            return dialog;
        }
        return null;
    }

    /**
     * The positive button calls onAccept and the negative calls onDecline. Neither handler closes
     * the dialog itself; it relies on AlertDialog's default behaviour of dismissing after a button
     * click.
     */
    public static AlertDialog createTwoButtonAlert(String title, String message, Context context, String commitText, String cancelText, Boolean progress, ProgressListener listener) {
        if (!progress) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(title);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(commitText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onAccept();

                        }
                    }).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    listener.onDecline();

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            return dialog;
        }
        return null;
    }

    /**
     * The progress argument is not used. show commits a fragment transaction under the tag
     * dialog_set, so the dialog appears after the current UI work rather than inside this call.
     */
    public static DialogFragment showEtokenDialog(BaseActivity activity, String title, String message, Boolean progress, ProgressListener listener, String dialogType) {
        FragmentManager fm = activity.getSupportFragmentManager();
        EtokenAlertDialog alertFragment = new EtokenAlertDialog();
        alertFragment.setTitle(title);
        alertFragment.setMessage(message);
        alertFragment.setChoiceListener(listener);
        alertFragment.setDialogType(dialogType);
        // Turning off cancel on the fragment blocks back presses and outside taps, which leaves
        // the dialog's own listener as the only way out.
        alertFragment.setCancelable(false);
        alertFragment.show(fm, "dialog_set");

        return alertFragment;
    }

    /**
     * Same as showEtokenDialog, but it wires a ReadyListener through setConfirmListener instead of
     * a ProgressListener through setChoiceListener; progress is again unused.
     */
    public static DialogFragment showEtokenDialogWithListener(BaseActivity activity, String title, String message, Boolean progress, ReadyListener listener, String dialogType) {
        FragmentManager fm = activity.getSupportFragmentManager();

        EtokenAlertDialog alertFragment = new EtokenAlertDialog();
        alertFragment.setTitle(title);
        alertFragment.setDialogType(dialogType);
        alertFragment.setConfirmListener(listener);
        alertFragment.setMessage(message);
        alertFragment.setCancelable(false);
        alertFragment.show(fm, "dialog_set");

        return alertFragment;
    }
}
