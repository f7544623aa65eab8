/*
 * Connects a PinFragment to its inflated view. The constructor assigns the three view fields and
 * four strings, then attaches debouncing click handlers that call backPinScreen and validatePin,
 * and unbind reverses the view and listener parts. The base class receives the target and context
 * first and is unbound last, after this class has cleared its own references.
 */
package com.priteRia.ui.activities.auth;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priteRia.R;
import com.priteRia.ui.base.BaseFragment_ViewBinding;
import com.google.android.material.textfield.TextInputLayout;

public class PinFragment_ViewBinding extends BaseFragment_ViewBinding {
    private PinFragment target;

    private View backView;
    private View okView;

    public PinFragment_ViewBinding(final PinFragment target, View source) {
        super(target, source.getContext());

        this.target = target;

        // Utils.findRequiredViewAsType throws if the id is absent or the view has a different
        // type, so the layout must contain all three of these views.
        target.pinCodeEditText = Utils.findRequiredViewAsType(source, R.id.pinCodeEditText, "field 'pinCodeEditText'", EditText.class);
        target.pinCodeContainer = Utils.findRequiredViewAsType(source, R.id.pin_input_container, "field 'pinCodeContainer'", TextInputLayout.class);
        target.mHintView = Utils.findRequiredViewAsType(source, R.id.pin_screen_id_hint, "field 'mHintView'", TextView.class);

        // The back control is required, while the OK control below is looked up with findViewById
        // and may be missing, matching @Optional on validatePin.
        View view = Utils.findRequiredView(source, R.id.password_screen_back, "method 'backPinScreen'");
        backView = view;
        // DebouncingOnClickListener drops rapid repeat taps, so a quick double tap does not run
        // the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backPinScreen();
            }
        });

        view = source.findViewById(R.id.okButtonTextView);
        if (view != null) {
            okView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.validatePin();
                }
            });
        }

        // The strings are read once at bind time, and unbind does not clear them.
        Resources res = source.getContext().getResources();
        target.wrongPinText = res.getString(R.string.pin_confirmation_wrong_pin);
        target.pinLockedText = res.getString(R.string.pin_confirmation_locked);
        target.pinTooShort = res.getString(R.string.pin_too_short);
        target.pinTooLong = res.getString(R.string.pin_too_long);
    }

    @Override
    public void unbind() {
        PinFragment target = this.target;
        // A second unbind throws instead of clearing the views twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pinCodeEditText = null;
        target.pinCodeContainer = null;
        target.mHintView = null;

        backView.setOnClickListener(null);
        backView = null;

        // okView is null when the layout had no OK view, so it is cleared only if it was set.
        if (okView != null) {
            okView.setOnClickListener(null);
            okView = null;
        }

        super.unbind();
    }
}
