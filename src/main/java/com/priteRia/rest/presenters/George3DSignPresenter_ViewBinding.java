/*
 * Copies the unknown-error string resource into a George3DSignPresenter's errorUnknownBcr field,
 * using either a View's context or a Context passed directly. unbind has nothing to release.
 */
package com.priteRia.rest.presenters;

import android.content.Context;
import android.view.View;

import butterknife.Unbinder;

import com.priteRia.R;

public class George3DSignPresenter_ViewBinding implements Unbinder {
    @Deprecated
    public George3DSignPresenter_ViewBinding(George3DSignPresenter target, View source) {
        this(target, source.getContext());
    }

    public George3DSignPresenter_ViewBinding(George3DSignPresenter target, Context context) {
        target.errorUnknownBcr = context.getResources().getString(R.string.error_bcr_unknown);
    }

    @Override
    public void unbind() {
    }
}
