/*
 * Butter Knife view binding for ErrorActivity. The constructor finds and casts each view into the
 * activity and attaches debounced click listeners. These forward the main button to
 * onButtonClicked and the error-code row to sendErrorCodeClicked. It also loads the three icons
 * and three strings. unbind nulls the view fields and listeners and throws if called twice; the
 * drawables and strings remain set.
 */
package com.priteRia.ui.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priteRia.R;
import com.priteRia.ui.base.BaseActivityOnb_ViewBinding;

public class ErrorActivity_ViewBinding extends BaseActivityOnb_ViewBinding {
    /**
     * Null after unbind; the check there relies on it.
     */
    private ErrorActivity target;

    /**
     * Both clickable views are kept so unbind can remove their listeners.
     */
    private View viewButton;

    private View viewErrorCode;

    public ErrorActivity_ViewBinding(ErrorActivity target, View source) {
        super(target, source.getContext());

        this.target = target;

        target.topIcon = Utils.findRequiredViewAsType(source, R.id.topIcon, "field 'topIcon'", AppCompatImageView.class);
        target.messageTextView = Utils.findRequiredViewAsType(source, R.id.messageTextView, "field 'messageTextView'", AppCompatTextView.class);
        target.descTextView = Utils.findRequiredViewAsType(source, R.id.descTextView, "field 'descTextView'", AppCompatTextView.class);
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", AppCompatTextView.class);
        // One lookup serves both the field and the click handler; castView then checks that the
        // view is an AppCompatButton.
        viewButton = Utils.findRequiredView(source, R.id.button, "field 'bottomButton' and method 'onButtonClicked'");
        target.bottomButton = Utils.castView(viewButton, R.id.button, "field 'bottomButton'", AppCompatButton.class);
        viewButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The clicked view is passed straight through to onButtonClicked.
                target.onButtonClicked(v);
            }
        });
        // Same pattern as the button: the error-code row is both the errorRL field and the click
        // target that opens the email draft.
        viewErrorCode = Utils.findRequiredView(source, R.id.errorCodeRL, "field 'errorRL' and method 'sendErrorCodeClicked'");
        target.errorRL = Utils.castView(viewErrorCode, R.id.errorCodeRL, "field 'errorRL'", RelativeLayout.class);
        viewErrorCode.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sendErrorCodeClicked();
            }
        });
        target.errorCodeTextView = Utils.findRequiredViewAsType(source, R.id.errorCodeTextView, "field 'errorCodeTextView'", AppCompatTextView.class);
        Context context = source.getContext();
        Resources res = context.getResources();
        // ContextCompat loads each drawable using the source view's context, including its theme,
        // on every API level.
        target.iconCircle = ContextCompat.getDrawable(context, R.drawable.icon_error_circle);
        target.iconWarning = ContextCompat.getDrawable(context, R.drawable.icon_warning);
        target.iconThumbUp = ContextCompat.getDrawable(context, R.drawable.icon_thumb_up);
        target.errorCodeText = res.getString(R.string.onb_error_error_code_text);
        target.bodyNoPhone = res.getString(R.string.onb_error_email_body_no_phone);
        target.bodywithPhone = res.getString(R.string.onb_error_email_body_with_phone);
    }

    @Override
    public void unbind() {
        ErrorActivity target = this.target;
        // Throwing before clearing anything means a second unbind changes nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topIcon = null;
        target.messageTextView = null;
        target.descTextView = null;
        target.titleTextView = null;
        target.bottomButton = null;
        target.errorRL = null;
        target.errorCodeTextView = null;

        viewButton.setOnClickListener(null);
        viewButton = null;
        viewErrorCode.setOnClickListener(null);
        viewErrorCode = null;

        super.unbind();
    }
}
