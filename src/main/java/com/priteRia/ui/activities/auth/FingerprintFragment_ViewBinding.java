/*
 * Binds FingerprintFragment's annotated fields and click methods to a view tree built from the
 * fragment's layout. The constructor looks up each required view by id, casts it and stores it in
 * the fragment. For the four clickable views it attaches debouncing listeners and keeps a
 * reference to each view. It then resolves colors, a drawable and strings from the source view's
 * context. unbind reverses the view part and may run only once.
 */
package com.priteRia.ui.activities.auth;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priteRia.R;
import com.priteRia.ui.base.BaseFragment_ViewBinding;

public class FingerprintFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set to null in unbind, which also marks the binding as cleared for the guard there.
   */
  private FingerprintFragment target;

  /**
   * These four view references exist only so unbind can detach their click listeners.
   */
  private View skipView;

  private View backView;

  private View okView;

  private View goToPinView;

  public FingerprintFragment_ViewBinding(final FingerprintFragment target, View source) {
    super(target, source.getContext());
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout. The description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.skipTextView, "field 'skipTextView' and method 'skipFingerprint'");
    target.skipTextView = Utils.castView(view, R.id.skipTextView, "field 'skipTextView'", TextView.class);
    skipView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap triggers
    // skipFingerprint once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.skipFingerprint();
      }
    });
    // Views without click methods use findRequiredViewAsType, which does the lookup and cast in
    // one call.
    target.title1 = Utils.findRequiredViewAsType(source, R.id.title1, "field 'title1'", TextView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.identity_progress_bar_fingerprint, "field 'mProgress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.fingerprint_screen_back, "field 'mBackBtn' and method 'goBack'");
    target.mBackBtn = Utils.castView(view, R.id.fingerprint_screen_back, "field 'mBackBtn'", AppCompatImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goBack();
      }
    });
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.descriptionTextView, "field 'descriptionTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.okButtonTextView, "field 'okButtonTextView' and method 'scanFingerprint'");
    target.okButtonTextView = Utils.castView(view, R.id.okButtonTextView, "field 'okButtonTextView'", TextView.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.scanFingerprint();
      }
    });
    target.separatingLine = Utils.findRequiredView(source, R.id.separatingCancelLine, "field 'separatingLine'");
    target.goToPinSeparator = Utils.findRequiredView(source, R.id.pin_separating_line, "field 'goToPinSeparator'");
    view = Utils.findRequiredView(source, R.id.goToPinView, "field 'goToPinButton' and method 'goToPinScreen'");
    target.goToPinButton = Utils.castView(view, R.id.goToPinView, "field 'goToPinButton'", TextView.class);
    goToPinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goToPinScreen();
      }
    });
    // Colors, the drawable and strings are resolved once at bind time from the source view's
    // context. ContextCompat supplies the color and drawable lookups.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.cancelButtonBg = ContextCompat.getColor(context, R.color.cancel_fingerprint_button_bg);
    target.textBlue = ContextCompat.getColor(context, R.color.text_blue);
    target.textWhite = ContextCompat.getColor(context, R.color.text_white);
    target.cancelButtonCustomBg = ContextCompat.getDrawable(context, R.drawable.bg_round_continue_btn);
    target.errorAttempts = res.getString(R.string.fingerprint_error_too_many_attempts);
    target.errorTooFast = res.getString(R.string.fingerprint_error_too_fast);
    target.errorTitle = res.getString(R.string.error_title);
    target.errorOkLabel = res.getString(R.string.error_ok_label);
    target.fingerprintConfirmationText = res.getString(R.string.fingerprint_confirmation_text);
    target.fingerprintConfirmationTextAuth = res.getString(R.string.fingerprint_confirmation_text_auth);
    target.cancelFingerprintText = res.getString(R.string.fingerprint_cancel_text);
    target.laterStringLabel = res.getString(R.string.home_update_later_label);
    target.fingerPrintConfirmationTitle = res.getString(R.string.fingerprint_confirmation_title);
    target.fingerPrintActivateTitle = res.getString(R.string.activation_fingerprint_label);
    target.activationFingerprintTitle = res.getString(R.string.activation_fingerprint_title);
    target.activationFingerprintDescription = res.getString(R.string.activation_fingerprint_description);
  }

  @Override
  public void unbind() {
    FingerprintFragment target = this.target;
    // A second unbind call fails here instead of dereferencing the cleared view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are cleared. The resolved colors, drawable and strings stay in the
    // fragment.
    target.skipTextView = null;
    target.title1 = null;
    target.mProgress = null;
    target.mBackBtn = null;
    target.descriptionTextView = null;
    target.okButtonTextView = null;
    target.separatingLine = null;
    target.goToPinSeparator = null;
    target.goToPinButton = null;

    // Listeners are removed so the views no longer call back into the fragment after unbinding.
    skipView.setOnClickListener(null);
    skipView = null;
    backView.setOnClickListener(null);
    backView = null;
    okView.setOnClickListener(null);
    okView = null;
    goToPinView.setOnClickListener(null);
    goToPinView = null;

    // The base binding is released last, after this class's own references are gone.
    super.unbind();
  }
}
