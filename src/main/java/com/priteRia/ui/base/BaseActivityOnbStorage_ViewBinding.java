/*
 * Fills the string fields of a BaseActivityOnbStorage from resources. These are the four shared
 * error strings, plus a title, a text and a button label for each of three cases: general error,
 * process not available and user not eligible. No views are bound, so unbind has nothing to
 * release.
 */
package com.priteRia.ui.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import com.priteRia.R;

public class BaseActivityOnbStorage_ViewBinding implements Unbinder {

    @Deprecated
    public BaseActivityOnbStorage_ViewBinding(BaseActivityOnbStorage target, View source) {
        // The view-based form only borrows the view's context and then delegates to the
        // context-based constructor.
        this(target, source.getContext());
    }

    public BaseActivityOnbStorage_ViewBinding(BaseActivityOnbStorage target, Context context) {


        // Every string is resolved against this context's resources, so the texts follow its
        // current locale.
        Resources res = context.getResources();
        target.errorTitle = res.getString(R.string.error_title);
        target.errorOkLabel = res.getString(R.string.error_ok_label);
        target.popupOkLabel = res.getString(R.string.popup_ok_label);
        target.errorPrefixMessage = res.getString(R.string.error_prefix_message);
        target.generalErrorTitle = res.getString(R.string.onb_GENERAL_ERROR_title);
        target.generalErrorText = res.getString(R.string.onb_GENERAL_ERROR_text);
        target.generalErrorBtnLabel = res.getString(R.string.onb_GENERAL_ERROR_btn_label);
        target.errorProcessNotAvailableTitle = res.getString(R.string.onb_PROCESS_NOT_AVAILABLE_title);
        target.errorProcessNotAvailableText = res.getString(R.string.onb_PROCESS_NOT_AVAILABLE_text);
        target.errorProcessNotAvailableBtnLabel = res.getString(R.string.onb_PROCESS_NOT_AVAILABLE_btn_label);
        target.errorUserNotEligibleTitle = res.getString(R.string.onb_USER_NOT_ELIGIBILE_title);
        target.errorUserNotEligibleText = res.getString(R.string.onb_USER_NOT_ELIGIBLE_text);
        target.errorUserNotEligibleBtnLabel = res.getString(R.string.onb_USER_NOT_ELIGIBLE_btn_label);
    }

    /**
     * Left empty on purpose, since plain strings hold no view references or listeners.
     */
    @Override
    public void unbind() {
    }
}
