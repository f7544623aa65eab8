/*
 * Binds the `WebView` with id `webview` into `WebviewActivity`'s `webView` field after the base
 * binding has run with the source view's context. `unbind` clears that field first and then hands
 * over to the base class.
 */
package com.priteRia.ui.activities;

import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import com.priteRia.R;
import com.priteRia.ui.base.BaseActivityOnb_ViewBinding;

public class WebviewActivity_ViewBinding extends BaseActivityOnb_ViewBinding {
  private WebviewActivity target;

  public WebviewActivity_ViewBinding(WebviewActivity target, View source) {
    super(target, source.getContext());

    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    WebviewActivity target = this.target;
    // Clearing `target` makes a second `unbind` throw here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;

    super.unbind();
  }
}
