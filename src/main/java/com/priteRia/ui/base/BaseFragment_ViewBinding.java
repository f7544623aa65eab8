/*
 * Binding class in the ButterKnife style. Both constructors end in the Context one, which reads
 * three strings from resources and writes them straight into BaseFragment's fields.
 */
package com.priteRia.ui.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import com.priteRia.R;

/**
 * Fills the three string fields of BaseFragment from resources; nothing needs clearing on unbind.
 */
public class BaseFragment_ViewBinding implements Unbinder {

    public BaseFragment_ViewBinding(BaseFragment target, View source) {
        // The view's context is used only to reach the resources.
        this(target, source.getContext());
    }

    /**
     * The fields are assigned directly from here, so BaseFragment cannot make them private.
     */
    public BaseFragment_ViewBinding(BaseFragment target, Context context) {
        Resources res = context.getResources();
        target.errorTitle = res.getString(R.string.error_title);
        target.errorOkLabel = res.getString(R.string.error_ok_label);
        target.errorPrefixMessage = res.getString(R.string.error_prefix_message);
    }

    @Override
    public void unbind() {
    }
}
