/*
 * Binds HomeActivity to its layout. It looks up the five menu rows and routes their clicks to
 * onClick through debounced listeners, fills the remaining view fields, and resolves color and
 * string resources into the activity's fields. unbind undoes this once, clearing fields and
 * listeners before the base class unbinds its own, and a second call throws.
 */
package com.priteRia.ui.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priteRia.R;
import com.priteRia.ui.base.BaseActivity_ViewBinding;

public class HomeActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Held until unbind; null afterwards marks the binding as cleared.
     */
    private HomeActivity target;

    /**
     * The row views are kept separately so unbind can detach their click listeners after the
     * activity's fields are nulled.
     */
    private View loginCodeView;
    private View signatureView;
    private View pendingTransactionsView;
    private View qrCodeView;
    private View settingsView;

    public HomeActivity_ViewBinding(HomeActivity target, View source) {
        // The base binding receives the source view's context for its own bindings.
        super(target, source.getContext());

        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout, with a message naming the
        // field and method; castView likewise fails if the view is not a RelativeLayout.
        view = Utils.findRequiredView(source, R.id.loginCodeRL, "field 'loginCodeRL' and method 'onClick'");
        target.loginCodeRL = Utils.castView(view, R.id.loginCodeRL, "field 'loginCodeRL'", RelativeLayout.class);
        loginCodeView = view;
        // DebouncingOnClickListener drops taps that arrive before the previous one has been
        // handled, so a quick double tap starts only one screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.signatureRL, "field 'signatureRL' and method 'onClick'");
        target.signatureRL = Utils.castView(view, R.id.signatureRL, "field 'signatureRL'", RelativeLayout.class);
        signatureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.pendingTransactionsRL, "field 'pendingTransactionsRL' and method 'onClick'");
        target.pendingTransactionsRL = Utils.castView(view, R.id.pendingTransactionsRL, "field 'pendingTransactionsRL'", RelativeLayout.class);
        pendingTransactionsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.qrCodeRL, "field 'qrCodeRL' and method 'onClick'");
        target.qrCodeRL = Utils.castView(view, R.id.qrCodeRL, "field 'qrCodeRL'", RelativeLayout.class);
        qrCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.settingsRL, "field 'settingsRL' and method 'onClick'");
        target.settingsRL = Utils.castView(view, R.id.settingsRL, "field 'settingsRL'", RelativeLayout.class);
        settingsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views without a click handler are found and type-checked in one call.
        target.homeMenuContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'homeMenuContainer'", LinearLayout.class);
        target.notificationCardView = Utils.findRequiredViewAsType(source, R.id.notification_card_view, "field 'notificationCardView'", CardView.class);
        target.notificationContainer = Utils.findRequiredViewAsType(source, R.id.notification_container, "field 'notificationContainer'", LinearLayout.class);
        target.notificationContent = Utils.findRequiredViewAsType(source, R.id.notification_content, "field 'notificationContent'", TextView.class);
        target.notificationIcon = Utils.findRequiredViewAsType(source, R.id.notification_icon, "field 'notificationIcon'", ImageView.class);
        target.notificationAction = Utils.findRequiredViewAsType(source, R.id.notification_action, "field 'notificationAction'", TextView.class);
        target.spinnerContainer = Utils.findRequiredViewAsType(source, R.id.home_spinner_container, "field 'spinnerContainer'", ConstraintLayout.class);
        target.spinnerView = Utils.findRequiredViewAsType(source, R.id.homeSpinnerView, "field 'spinnerView'", AppCompatImageView.class);
        // Colors and strings are resolved once here, so they reflect the configuration at bind
        // time; HomeActivity binds again after a locale change to refresh them.
        Context context = source.getContext();
        Resources res = context.getResources();
        target.homeMenuTextColorDisabled = ContextCompat.getColor(context, R.color.home_menu_text_disabled);
        target.homeMenuTextColorEnabled = ContextCompat.getColor(context, R.color.text_blue);
        target.enabledTint = ContextCompat.getColor(context, R.color.dialog_text_blue);
        target.disabledTint = ContextCompat.getColor(context, R.color.home_menu_text_disabled);
        target.labelEnglish = res.getString(R.string.label_english);
        target.labelRomanian = res.getString(R.string.label_romanian);
        target.screenTitle = res.getString(R.string.screen_label_home);
        target.errorOkLabel = res.getString(R.string.error_ok_label);
        target.updateText = res.getString(R.string.home_new_version_available);
        target.updateLaterLabel = res.getString(R.string.home_update_later_label);
        target.updateNowLabel = res.getString(R.string.home_update_now_label);
    }

    @Override
    public void unbind() {
        HomeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.loginCodeRL = null;
        target.signatureRL = null;
        target.pendingTransactionsRL = null;
        target.qrCodeRL = null;
        target.settingsRL = null;
        target.homeMenuContainer = null;
        target.notificationCardView = null;
        target.notificationContainer = null;
        target.notificationContent = null;
        target.notificationIcon = null;
        target.notificationAction = null;
        target.spinnerContainer = null;
        target.spinnerView = null;

        loginCodeView.setOnClickListener(null);
        loginCodeView = null;
        signatureView.setOnClickListener(null);
        signatureView = null;
        pendingTransactionsView.setOnClickListener(null);
        pendingTransactionsView = null;
        qrCodeView.setOnClickListener(null);
        qrCodeView = null;
        settingsView.setOnClickListener(null);
        settingsView = null;

        super.unbind();
    }
}
