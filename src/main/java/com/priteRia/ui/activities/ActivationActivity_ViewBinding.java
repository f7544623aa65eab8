/*
 * Butter Knife view binding for ActivationActivity. The constructor looks up the layout's views by
 * ID and casts them into the activity's fields. It also wires the back button to
 * activationBackPressed and copies a set of string resources into the activity. unbind reverses
 * the view and listener part, nulling the target first so that a second call throws, then hands
 * over to BaseActivity_ViewBinding. The strings stay set after unbind.
 */
package com.priteRia.ui.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priteRia.R;
import com.priteRia.ui.base.BaseActivity_ViewBinding;

public class ActivationActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Holds the bound activity; it becomes null once unbind has run, which is how a repeated
     * unbind is detected.
     */
    private ActivationActivity target;

    /**
     * Kept so that unbind can detach the click listener installed here.
     */
    private View viewActivationBack;

    public ActivationActivity_ViewBinding(ActivationActivity target, View source) {
        // The superclass binding receives the source view's context rather than the view itself.
        super(target, source.getContext());

        this.target = target;

        // Each required lookup throws an exception naming the quoted field when the ID is missing
        // from the layout or the view has another type, so layout changes must keep these IDs and
        // types.
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
        target.spinnerView = Utils.findRequiredViewAsType(source, R.id.validationSpinnerView, "field 'spinnerView'", AppCompatImageView.class);
        target.mActivationProgress = Utils.findRequiredViewAsType(source, R.id.identity_progress_bar_user, "field 'mActivationProgress'", ProgressBar.class);
        target.topProgressBarLayout = Utils.findRequiredViewAsType(source, R.id.activation_top_container, "field 'topProgressBarLayout'", LinearLayout.class);
        target.spinnerContainer = Utils.findRequiredViewAsType(source, R.id.validation_spinner_container, "field 'spinnerContainer'", ConstraintLayout.class);
        viewActivationBack = Utils.findRequiredView(source, R.id.activation_back, "method 'activationBackPressed'");
        // DebouncingOnClickListener drops clicks that follow too quickly after one already
        // handled, so a double tap calls activationBackPressed once.
        viewActivationBack.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.activationBackPressed();
            }
        });
        Context context = source.getContext();
        Resources res = context.getResources();
        // Strings are read once, at bind time, from the resources of the source view's context, so
        // they follow that context's configuration.
        target.activationCompleteMessage = res.getString(R.string.activation_complete_text);
        target.screenTitleActivation = res.getString(R.string.screen_label_activation);
        target.screenTitleFingerprint = res.getString(R.string.screen_label_fingerprint);
        target.screenTitlePin = res.getString(R.string.screen_label_pin_setup);
        target.internetError = res.getString(R.string.internet_error);
        target.activationUnknownError = res.getString(R.string.activation_failed_unknown);
        target.resendActivationCodeFail = res.getString(R.string.resend_activation_code_fail);
        target.resendActivationCodeSucces = res.getString(R.string.resend_activation_code_succes);
        target.resendActivationCodeTimeout = res.getString(R.string.resend_activation_code_timeout);
        target.errorUnknownBcr = res.getString(R.string.error_bcr_unknown);
        target.error1012 = res.getString(R.string.error_1012);
        target.errorInput = res.getString(R.string.error_input);
        target.error1019 = res.getString(R.string.error_1019);
        target.error1010 = res.getString(R.string.error_1010);
        target.activation400error = res.getString(R.string.activation_400_error);
        target.resendAuthLocked = res.getString(R.string.resend_activation_code_auth_locked);
        target.resendWrongCredentials = res.getString(R.string.resend_activation_code_wrong_credentials);
        target.resendWrongSerial = res.getString(R.string.resend_activation_code_wrong_serial);
        target.activationMissingEmail = res.getString(R.string.activation_missing_email);
        target.invalidActivationCode = res.getString(R.string.error_1022);
    }

    @Override
    public void unbind() {
        ActivationActivity target = this.target;
        // The check runs before anything is cleared, so a double unbind leaves the fields as they
        // were.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.spinnerView = null;
        target.mActivationProgress = null;
        target.topProgressBarLayout = null;
        target.spinnerContainer = null;

        // Removing the listener drops the view's reference to the anonymous listener, which
        // captures the target activity.
        viewActivationBack.setOnClickListener(null);
        viewActivationBack = null;

        super.unbind();
    }
}
