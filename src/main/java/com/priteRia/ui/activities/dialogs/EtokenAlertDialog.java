/*
 * Shows a non-cancelable alert whose buttons depend on a type string that is set through setters,
 * along with the title, message and listeners, before the dialog is shown. onCreateView inflates
 * one shared layout and fills in the title and message. For each of four known types it shows
 * either the single OK button or the yes/cancel pair and wires their clicks. Every handler calls
 * dismiss after any listener call, so a listener runs before dismissal is requested.
 */
package com.priteRia.ui.activities.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priteRia.R;
import com.priteRia.listeners.ProgressListener;
import com.priteRia.listeners.ReadyListener;

public class EtokenAlertDialog extends androidx.fragment.app.DialogFragment {

    @BindView(R.id.dialog_buttons_container)
    LinearLayout buttonsContainer;

    @BindView(R.id.dialog_single_ok_button)
    AppCompatTextView dialog_ok_button;

    @BindView(R.id.dialog_yes_button)
    AppCompatTextView dialogYesButton;

    @BindView(R.id.dialog_cancel_button)
    AppCompatTextView dialogCancelButton;

    /**
     * Plain fields set by the setters and stored in neither the arguments nor the saved state,
     * which is why a recreated dialog finds dialogType null.
     */
    String title;
    String message;
    String dialogType;

    /**
     * Only biometrics_setup uses choiceListener and only reactivate_setup uses confirmListener.
     * The matching listener must be set before a button is tapped, because the handlers call it
     * without a null check.
     */
    private ProgressListener choiceListener = null;
    private ReadyListener confirmListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the framework, after a screen turn or an ended process: the type and
        // listeners that DialogFactory set are gone, so the alert closes.
        if (dialogType == null) {
            dismiss();
            return null;
        }

        int layoutId = R.layout.dialog_financial_custom;
        View closeView = inflater.inflate(layoutId, container, false);

        AppCompatTextView dialogTitleView = closeView.findViewById(R.id.dialog_title);
        AppCompatTextView dialogBodyView = closeView.findViewById(R.id.dialog_message);

        // The title and message views are looked up directly because they have no bound fields;
        // bind fills the container and the three buttons.
        ButterKnife.bind(this, closeView);

        // A title must be longer than one character to replace the layout's default: for example
        // "OK" is shown but "X" is not.
        if (this.title != null && this.title.length() > 1) {
            dialogTitleView.setText(this.title);
        }

        if (this.message != null) {
            dialogBodyView.setText(this.message);
        }

        // ColorDrawable(0) is fully transparent, so only the layout's own background shows around
        // the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // An unknown type leaves the layout's default buttons without click handlers.
        if (dialogType.equals("online_sync_ok")) {
            // online_sync_ok and token_details behave the same way: the pair of buttons is hidden
            // and OK only dismisses.
            buttonsContainer.setVisibility(View.GONE);
            dialog_ok_button.setVisibility(View.VISIBLE);
            dialog_ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        } else if (dialogType.equals("biometrics_setup")) {
            buttonsContainer.setVisibility(View.VISIBLE);
            dialog_ok_button.setVisibility(View.GONE);

            dialogYesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onAccept here and onDecline below run before dismiss is requested.
                    choiceListener.onAccept();
                    dismiss();
                }
            });

            dialogCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    choiceListener.onDecline();
                    dismiss();
                }
            });
        } else if (dialogType.equals("token_details")) {
            buttonsContainer.setVisibility(View.GONE);
            dialog_ok_button.setVisibility(View.VISIBLE);

            dialog_ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        } else if (dialogType.equals("reactivate_setup")) {
            buttonsContainer.setVisibility(View.VISIBLE);
            dialog_ok_button.setVisibility(View.GONE);

            dialogYesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Yes calls onReady, while cancel below only dismisses, so the listener hears
                    // nothing when the user declines.
                    confirmListener.onReady();
                    dismiss();
                }
            });

            dialogCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        return closeView;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDialogType(String type){
        this.dialogType = type;
    }

    public void setConfirmListener(ReadyListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setChoiceListener(ProgressListener choiceListener) {
        this.choiceListener = choiceListener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The layout supplies its own title view, so the window's title bar is removed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being non-cancelable means back or an outside tap cannot dismiss the dialog, so every
        // type must provide a button that calls dismiss().
        dialog.setCancelable(false);

        return dialog;
    }
}
