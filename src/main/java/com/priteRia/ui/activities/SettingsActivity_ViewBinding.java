/*
 * Fills SettingsActivity's string fields from the resources of the given context, which is the
 * same set of fields marked with @BindString in the activity, after the base binding has done its
 * own work.
 */
package com.priteRia.ui.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.priteRia.R;
import com.priteRia.ui.base.BaseActivity_ViewBinding;

public class SettingsActivity_ViewBinding extends BaseActivity_ViewBinding {
    @Deprecated
    public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
        // The View-based constructor only forwards the view's context, so both constructors
        // produce the same bindings.
        this(target, source.getContext());
    }

    public SettingsActivity_ViewBinding(SettingsActivity target, Context context) {
        // The superclass runs first so that base-activity fields are bound before these ones.
        super(target, context);

        // The strings are read in the context's current locale, which is why the activity binds
        // again in onResume after a language change.
        Resources res = context.getResources();
        target.errorTitle = res.getString(R.string.error_title);
        target.errorOkLabel = res.getString(R.string.error_ok_label);
        target.deactivateQuestion = res.getString(R.string.settings_deactivate_biometric_auth);
        target.deactivateYes = res.getString(R.string.settings_deactivate_biometric_positive);
        target.deactivateNo = res.getString(R.string.settings_deactivate_biometric_negative);
        target.activateQuestion = res.getString(R.string.settings_activate_biometric_auth);
        target.activateYes = res.getString(R.string.settings_activate_biometric_positive);
        target.activateNo = res.getString(R.string.settings_activate_biometric_negative);
        target.screenTitle = res.getString(R.string.screen_label_settings);
        target.settingsReactivateConfirmation = res.getString(R.string.settings_reactivate_confirmation);
        target.reactivateYES = res.getString(R.string.settings_reactivate_yes);
        target.reactivateNO = res.getString(R.string.settings_reactivate_no);
        target.screenLabelPinChange = res.getString(R.string.screen_label_pin_change);
        target.pinChangeSuccessMessage = res.getString(R.string.settings_pin_change_succes);
        target.digipassTokenSerialText = res.getString(R.string.settings_digipass_token_serial);

    }
}
