/*
 * Loads QrCodeActivity's string fields from resources after the base binding runs with the same
 * target and context. No views are bound here.
 */
package com.priteRia.ui.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.priteRia.R;
import com.priteRia.ui.base.BaseActivity_ViewBinding;

public class QrCodeActivity_ViewBinding extends BaseActivity_ViewBinding {
	/**
	 * Kept for callers that pass a view; it only forwards that view's context to the main
	 * constructor.
	 */
	@Deprecated
	public QrCodeActivity_ViewBinding(QrCodeActivity target, View source) {
		this(target, source.getContext());
	}

	public QrCodeActivity_ViewBinding(QrCodeActivity target, Context context) {
		super(target, context);

		Resources res = context.getResources();
		target.permissionRationale = res.getString(R.string.qr_code_camera_rationale);
		// permissionDenied and cameraDenied are both loaded from the same string resource.
		target.permissionDenied = res.getString(R.string.qr_code_camera_denied);
		target.errorTitle = res.getString(R.string.error_title);
		target.errorOkLabel = res.getString(R.string.error_ok_label);
		target.qrCodeErrorParseMessage = res.getString(R.string.qr_code_error_parse);
		target.cameraDenied = res.getString(R.string.qr_code_camera_denied);
		target.cameraNotAvailable = res.getString(R.string.qr_code_error_camera_not_available);
		target.screenTitle = res.getString(R.string.screen_label_home);
	}
}
