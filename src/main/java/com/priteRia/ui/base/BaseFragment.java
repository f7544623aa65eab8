package com.priteRia.ui.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.e.a.d_2;

import butterknife.BindString;

import com.priteRia.R;
import com.priteRia.storage.SecureSessionHolder;
import com.priteRia.storage.TokenDataHolder;
import com.priteRia.ui.activities.WebviewActivity;

public class BaseFragment extends d_2 {

    @BindString(R.string.error_title)
    public String errorTitle;

    @BindString(R.string.error_ok_label)
    public String errorOkLabel;

    @BindString(R.string.error_prefix_message)
    public String errorPrefixMessage;

    public TokenDataHolder sessionManager;

    public SecureSessionHolder configManager;

    @Override
    public void a(Context context) {
        super.a(context);

        // The holders are fetched on every attach, so they follow the current instances and may be
        // null.
        sessionManager = TokenDataHolder.getInstance();
        configManager = SecureSessionHolder.getInstance();
    }

    /**
     * Method to open an url in browser
     */
    public void openUrlInBrowser(String url) {

        // Failures such as no app able to open the link are swallowed, so the call may silently do
        // nothing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            a(intent);
        } catch (Exception e) {
        }
    }


    /**
     * Method to open an url in an WebView
     */
    public void openWebView(String url) {

        try {

            // The URL goes to the in-app web view screen through its EXTRA_URL extra; failures are
            // swallowed as above.
            Intent intent = new Intent(m(), WebviewActivity.class);
            intent.putExtra(WebviewActivity.EXTRA_URL, url);
            a(intent);
        } catch (Exception e) {
        }
    }
}
