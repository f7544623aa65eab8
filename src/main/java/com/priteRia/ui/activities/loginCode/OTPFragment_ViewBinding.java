/*
 * Wires OTPFragment to its inflated layout. The constructor fills the fragment's view fields and
 * its string fields from resources, and routes clicks on touch24RL to sendClicked and on
 * otp_screen_back to backPressed. unbind reverses this by nulling the fields and detaching both
 * listeners, and may run only once.
 */
package com.priteRia.ui.activities.loginCode;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priteRia.R;
import com.priteRia.ui.base.BaseFragment_ViewBinding;

public class OTPFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private OTPFragment target;

  /**
   * Both clickable views are kept so unbind can detach their listeners; the back view has no field
   * in the fragment, so this is its only reference.
   */
  private View touch24View;

  private View backView;

  public OTPFragment_ViewBinding(final OTPFragment target, View source) {
    super(target, source.getContext());

    this.target = target;

    View view;
    // Throws if the id is missing from the layout or the view has a different type; the message
    // names the field.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.loadProgress, "field 'progressBar'", ProgressBar.class);
    target.secondsRemaining = Utils.findRequiredViewAsType(source, R.id.secondsRemainingTextView, "field 'secondsRemaining'", TextView.class);
    target.codeTextView = Utils.findRequiredViewAsType(source, R.id.codeTextView, "field 'codeTextView'", TextView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.sendOTPButton = Utils.findRequiredViewAsType(source, R.id.sendOTPButton, "field 'sendOTPButton'", TextView.class);
    view = Utils.findRequiredView(source, R.id.touch24RL, "field 'touch24RL' and method 'sendClicked'");
    target.touch24RL = Utils.castView(view, R.id.touch24RL, "field 'touch24RL'", RelativeLayout.class);
    touch24View = view;
    // Filters repeated clicks in quick succession before calling sendClicked with the clicked
    // view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendClicked(p0);
      }
    });
    target.otpCodeHint = Utils.findRequiredViewAsType(source, R.id.otp_code_hint, "field 'otpCodeHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.otp_screen_back, "method 'backPressed'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPressed();
      }
    });
    // Strings are read once at bind time and match the fragment's @BindString fields.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.otpSignatureHint = res.getString(R.string.signature_otp_hint);
    target.otpAuthHint = res.getString(R.string.auth_code_hint);
    target.loginCodeTitle = res.getString(R.string.otp_login_code_title);
    target.signatureTitle = res.getString(R.string.signature_screen_title);
    target.touch24Scheme = res.getString(R.string.touch24_scheme);
  }

  @Override
  public void unbind() {
    OTPFragment target = this.target;
    // A second unbind fails here instead of dereferencing the views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.secondsRemaining = null;
    target.codeTextView = null;
    target.titleTextView = null;
    target.sendOTPButton = null;
    target.touch24RL = null;
    target.otpCodeHint = null;

    // Detaching the listeners drops the views' references to the fragment.
    touch24View.setOnClickListener(null);
    touch24View = null;
    backView.setOnClickListener(null);
    backView = null;

    // The base class unbind runs after this class's own fields are cleared.
    super.unbind();
  }
}
