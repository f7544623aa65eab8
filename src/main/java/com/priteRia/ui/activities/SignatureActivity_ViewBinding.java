/*
 * Fills SignatureActivity's preloader view and its message strings when constructed, after the
 * base binding has handled the inherited fields. unbind clears only the view field, then lets the
 * base class clear its own bindings.
 */
package com.priteRia.ui.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.priteRia.R;
import com.priteRia.ui.base.BaseActivity_ViewBinding;

public class SignatureActivity_ViewBinding extends BaseActivity_ViewBinding {
    private SignatureActivity target;

    public SignatureActivity_ViewBinding(SignatureActivity target, View source) {
        super(target, source.getContext());

        this.target = target;

        // The lookup throws if the layout has no preloaderRL or if that view is not a
        // RelativeLayout.
        target.preloaderRL = Utils.findRequiredViewAsType(source, R.id.preloaderRL, "field 'preloaderRL'",
                RelativeLayout.class);

        Context context = source.getContext();
        Resources res = context.getResources();

        target.screenTitle = res.getString(R.string.screen_label_signature);
        target.touch24Scheme = res.getString(R.string.touch24_scheme);
        target.georgeTransactionIdNotValid = res.getString(R.string.george_transaction_id_not_valid);
        target.georgeTransactionOtpNotValid = res.getString(R.string.george_transaction_otp_not_valid);
        target.authMethodLocked = res.getString(R.string.george_sign_auth_method_locked);
        target.invalidUsernameOrAlias = res.getString(R.string.george_invalid_username_or_alias);
        target.signUnderAge = res.getString(R.string.george_sign_under_age);
        target.signAuthMethodLocked = res.getString(R.string.george_sign_auth_method_locked);
    }

    @Override
    public void unbind() {
        SignatureActivity target = this.target;
        // A second unbind throws. The strings stay set because they hold no views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.preloaderRL = null;

        super.unbind();
    }
}
