/*
 * Binds a LoginCodeActivity by finding its two required views in the given root view and loading
 * its message and title strings from that view's resources. The superclass binding is constructed
 * first with the same target and context. After that, this constructor fills the container, the
 * preloader and the string fields. unbind clears only the two view fields here and then hands off
 * to the superclass; the string fields stay set.
 */
package com.priteRia.ui.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.priteRia.R;
import com.priteRia.ui.base.BaseActivity_ViewBinding;

public class LoginCodeActivity_ViewBinding extends BaseActivity_ViewBinding {
	private LoginCodeActivity target;

	public LoginCodeActivity_ViewBinding(LoginCodeActivity target, View source) {
		super(target, source.getContext());
		this.target = target;

		// Utils.findRequiredViewAsType throws if the id is missing or the view is not of the
		// requested class, and uses the quoted field name in that error.
		target.container = Utils.findRequiredViewAsType(source, R.id
				.container, "field 'container'", FrameLayout.class);
		target.preloaderRL = Utils.findRequiredViewAsType(source, R.id
				.preloaderRL, "field 'preloaderRL'", RelativeLayout.class);

		// The strings come from the source view's context, so they follow whatever locale that
		// context's resources carry.
		Context context = source.getContext();
		Resources res = context.getResources();
		target.errorTitle = res.getString(R.string.error_title);
		target.errorOkLabel = res.getString(R.string.error_ok_label);
		target.screenTitle = res.getString(R.string.screen_label_login_code);
		target.touch24Scheme = res.getString(R.string.touch24_scheme);
		target.georgeLoginNotValid = res.getString(R.string
				.george_login_not_valid);
		target.internetError = res.getString(R.string
				.internet_error_generic);
		target.georgeUniqeCodeNotValid = res.getString(R.string
				.george_login_unique_code_not_valid);
		target.loginGeorgeSuccessQr = res.getString(R.string
				.login_george_request_succes_qr);
		target.loginOtpFailed = res.getString(R.string
				.george_login_otp_request_failed);
		target.authMethodLocked = res.getString(R.string
				.george_login_auth_method_locked);
		target.screenTitleGeorge = res.getString(R.string
				.screen_label_login_george);
		target.georgeInvalidUsernameOrAlias = res.getString(R.string
				.george_invalid_username_or_alias);

		target.georgeLoginActionNotAllowed = res.getString(R.string
				.george_login_action_not_allowed);
	}

	@Override
	public void unbind() {
		LoginCodeActivity target = this.target;
		// Once target has been nulled, any second unbind call fails here instead of clearing the
		// fields twice.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.container = null;
		target.preloaderRL = null;

		// The superclass unbind runs last, after this class's own view fields are cleared.
		super.unbind();
	}
}
