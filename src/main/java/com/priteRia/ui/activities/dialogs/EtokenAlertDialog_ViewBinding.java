/*
 * Assigns the dialog's container and three button fields from the inflated view and clears them
 * again on unbind. Unlike the fragment binding, it attaches no click listeners, because
 * EtokenAlertDialog sets them itself in onCreateView after binding. Calling unbind a second time
 * throws IllegalStateException.
 */
package com.priteRia.ui.activities.dialogs;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priteRia.R;

public class EtokenAlertDialog_ViewBinding implements Unbinder {
    private EtokenAlertDialog target;

    public EtokenAlertDialog_ViewBinding(EtokenAlertDialog target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or has a different view type, so
        // dialog_financial_custom must contain all four views.
        target.buttonsContainer = Utils.findRequiredViewAsType(source, R.id.dialog_buttons_container, "field 'buttonsContainer'", LinearLayout.class);
        target.dialog_ok_button = Utils.findRequiredViewAsType(source, R.id.dialog_single_ok_button, "field 'dialog_ok_button'", AppCompatTextView.class);
        target.dialogYesButton = Utils.findRequiredViewAsType(source, R.id.dialog_yes_button, "field 'dialogYesButton'", AppCompatTextView.class);
        target.dialogCancelButton = Utils.findRequiredViewAsType(source, R.id.dialog_cancel_button, "field 'dialogCancelButton'", AppCompatTextView.class);
    }

    @Override
    public void unbind() {
        EtokenAlertDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.buttonsContainer = null;
        target.dialog_ok_button = null;
        target.dialogYesButton = null;
        target.dialogCancelButton = null;
    }
}
