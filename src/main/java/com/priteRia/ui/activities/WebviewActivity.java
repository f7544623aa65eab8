/*
 * Opens the WebView with a plain WebViewClient, loads the URL given in the extra, and makes Back
 * step through the page history before it closes the screen.
 */
package com.priteRia.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priteRia.R;
import com.priteRia.ui.base.BaseActivityOnb;

/**
 * Shows the page of the EXTRA_URL extra in a full-screen web view; links open in the same view.
 */
public class WebviewActivity extends BaseActivityOnb {

    /**
     * This is non-final, so other code can reassign it.
     */
    public static String EXTRA_URL = "extra_url";

    @BindView(R.id.webview)
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);

        // Without a client set, the WebView would hand page links to another app rather than load
        // them itself.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without the extra, the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the screen when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
