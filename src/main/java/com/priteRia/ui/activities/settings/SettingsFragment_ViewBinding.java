/*
 * Wires SettingsFragment to its inflated layout. The constructor fills six view fields and six
 * string fields, and attaches a debouncing click listener to each of eight views. Every listener
 * calls buttonClicked with the clicked view, so the switch on its id picks the action. unbind
 * nulls the fields, detaches all eight listeners, and may run only once.
 */
package com.priteRia.ui.activities.settings;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priteRia.R;
import com.priteRia.ui.base.BaseFragment_ViewBinding;

public class SettingsFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private SettingsFragment target;

  /**
   * Clickable views are kept so unbind can detach their listeners.
   */
  private View manageFingerprintView;

  private View changePinView;

  private View closeView;

  /**
   * Reactivation, sync, language, FAQ and token-details views have no field in the fragment, so
   * these references are the only way unbind reaches them.
   */
  private View reactivationView;

  private View onlineSyncView;

  private View changeLanguageView;

  private View faqView;

  private View digipassDetailsView;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    super(target, source.getContext());

    this.target = target;

    View view;
    // Throws if the id is missing from the layout; the message names both the field and the click
    // method.
    view = Utils.findRequiredView(source, R.id.manageFingerprintLL, "field 'manageFingerprintLL' and method 'buttonClicked'");
    // Checks that the found view is a RelativeLayout before assigning it to the field.
    target.manageFingerprintLL = Utils.castView(view, R.id.manageFingerprintLL, "field 'manageFingerprintLL'", RelativeLayout.class);
    manageFingerprintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view, not a fixed id, so buttonClicked can branch on its id.
        target.buttonClicked(p0);
      }
    });
    // Bound as a field only; no click listener is attached.
    target.flagImageView = Utils.findRequiredViewAsType(source, R.id.change_language_img, "field 'flagImageView'", ImageView.class);
    target.preloaderRL = Utils.findRequiredViewAsType(source, R.id.preloaderRL, "field 'preloaderRL'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.changePinLL, "field 'changePinLL' and method 'buttonClicked'");
    target.changePinLL = Utils.castView(view, R.id.changePinLL, "field 'changePinLL'", RelativeLayout.class);
    changePinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClicked(p0);
      }
    });
    target.appVersionTV = Utils.findRequiredViewAsType(source, R.id.app_version_tv, "field 'appVersionTV'", TextView.class);
    // This id is bound to closeBtn, and its click ends in buttonClicked finishing the activity.
    view = Utils.findRequiredView(source, R.id.settings_close_image, "field 'closeBtn' and method 'buttonClicked'");
    target.closeBtn = Utils.castView(view, R.id.settings_close_image, "field 'closeBtn'", AppCompatImageView.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClicked(p0);
      }
    });
    // A method-only binding: the view is looked up just to attach the listener.
    view = Utils.findRequiredView(source, R.id.reactivationLL, "method 'buttonClicked'");
    reactivationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClicked(p0);
      }
    });
    // Clicks here start syncTime through buttonClicked.
    view = Utils.findRequiredView(source, R.id.onlineSyncLL, "method 'buttonClicked'");
    onlineSyncView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.changeLanguageLL, "method 'buttonClicked'");
    changeLanguageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.faqLL, "method 'buttonClicked'");
    faqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.digipassDetailsLL, "method 'buttonClicked'");
    digipassDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClicked(p0);
      }
    });
    // Strings are read once at bind time and match the fragment's @BindString fields.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.faqUrl = res.getString(R.string.faq_url);
    target.labelEnglish = res.getString(R.string.label_english);
    target.labelRomanian = res.getString(R.string.label_romanian);
    target.popupOkLabel = res.getString(R.string.popup_ok_label);
    target.timeSyncSucces = res.getString(R.string.settings_time_synced_succes);
    target.timeSyncFail = res.getString(R.string.settings_time_synced_failure);
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // A second unbind fails here instead of dereferencing the views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.manageFingerprintLL = null;
    target.flagImageView = null;
    target.preloaderRL = null;
    target.changePinLL = null;
    target.appVersionTV = null;
    target.closeBtn = null;

    // Each of the eight listeners is removed so the views no longer reference the fragment.
    manageFingerprintView.setOnClickListener(null);
    manageFingerprintView = null;
    changePinView.setOnClickListener(null);
    changePinView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    reactivationView.setOnClickListener(null);
    reactivationView = null;
    onlineSyncView.setOnClickListener(null);
    onlineSyncView = null;
    changeLanguageView.setOnClickListener(null);
    changeLanguageView = null;
    faqView.setOnClickListener(null);
    faqView = null;
    digipassDetailsView.setOnClickListener(null);
    digipassDetailsView = null;

    // The base class unbind runs after this class's own fields are cleared.
    super.unbind();
  }
}
