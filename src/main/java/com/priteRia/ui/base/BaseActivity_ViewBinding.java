/*
 * Assigns the four shared error and popup strings of a BaseActivity from resources. It binds no
 * views, so unbind is empty.
 */
package com.priteRia.ui.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import com.priteRia.R;

public class BaseActivity_ViewBinding implements Unbinder {

    @Deprecated
    public BaseActivity_ViewBinding(BaseActivity target, View source) {
        // Reuses only the view's context and delegates to the constructor below.
        this(target, source.getContext());
    }

    public BaseActivity_ViewBinding(BaseActivity target, Context context) {


        Resources res = context.getResources();
        target.errorTitle = res.getString(R.string.error_title);
        target.errorOkLabel = res.getString(R.string.error_ok_label);
        target.popupOkLabel = res.getString(R.string.popup_ok_label);
        target.errorPrefixMessage = res.getString(R.string.error_prefix_message);

    }

    @Override
    public void unbind() {
    }
}
