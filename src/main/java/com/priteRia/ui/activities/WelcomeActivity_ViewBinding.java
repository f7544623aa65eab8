/*
 * Connects `WelcomeActivity` to its inflated layout. The constructor looks up `contentCL` and
 * `preloader`, routes the signup, activate and help buttons to `optionChosen` through debouncing
 * listeners, and copies thirteen string resources into the activity's string fields. `unbind`
 * releases the views and listeners and may run only once.
 */
package com.priteRia.ui.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priteRia.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until `unbind`; clearing it is what makes a second `unbind` throw.
   */
  private WelcomeActivity target;

  /**
   * Button references are kept only so `unbind` can detach their listeners.
   */
  private View signupButton;
  private View activateButton;
  private View needHelpButton;

  public WelcomeActivity_ViewBinding(WelcomeActivity target, View source) {
    this.target = target;

    // `findRequiredViewAsType` throws if the id is missing or of another type, naming the field in
    // its message.
    target.contentCL = Utils.findRequiredViewAsType(source, R.id.contentCL, "field 'contentCL'", ConstraintLayout.class);
    target.preloader = Utils.findRequiredViewAsType(source, R.id.preloader, "field 'preloader'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.signup_button, "method 'optionChosen'");
    signupButton = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so a fast double tap
    // calls `optionChosen` once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.optionChosen(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activate_button, "method 'optionChosen'");
    activateButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.optionChosen(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.need_help_button, "method 'optionChosen'");
    needHelpButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.optionChosen(p0);
      }
    });
    // Strings come from the source view's context, so they follow the locale in effect when
    // binding runs. `showLoginScreen`'s second bind reloads them.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.labelEnglish = res.getString(R.string.label_english);
    target.labelRomanian = res.getString(R.string.label_romanian);
    target.migrationFail = res.getString(R.string.welcome_migration_fail);
    target.permissionReason = res.getString(R.string.welcome_permission_reason);
    target.permissionDenied = res.getString(R.string.welcome_permission_denied);
    target.rootDetected = res.getString(R.string.welcome_root_detected);
    target.etokenNotActivated = res.getString(R.string.welcome_etoken_not_activated);
    target.errorTitle = res.getString(R.string.error_title);
    target.errorOkLabel = res.getString(R.string.error_ok_label);
    target.popupOkLabel = res.getString(R.string.popup_ok_label);
    target.errorPrefixMessage = res.getString(R.string.error_prefix_message);
    target.errorPrefixMessageLight = res.getString(R.string.error_prefix_message_light);
    target.internetError = res.getString(R.string.onb_internet_start_error);
  }

  @Override
  public void unbind() {
    WelcomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The string fields are left as they are; only the views and the button listeners are
    // released.
    target.contentCL = null;
    target.preloader = null;

    signupButton.setOnClickListener(null);
    signupButton = null;
    activateButton.setOnClickListener(null);
    activateButton = null;
    needHelpButton.setOnClickListener(null);
    needHelpButton = null;
  }
}
