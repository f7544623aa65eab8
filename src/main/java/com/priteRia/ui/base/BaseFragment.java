/*
 * Base for fragments. It fetches the two storage holder singletons each time the fragment is
 * attached and offers two helpers that open a URL, either in an external app or in
 * WebviewActivity. Both helpers swallow any exception from building or starting the intent, so a
 * failure leaves the screen unchanged.
 */
package com.priteRia.ui.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import butterknife.BindString;

import com.priteRia.R;
import com.priteRia.storage.SecureSessionHolder;
import com.priteRia.storage.TokenDataHolder;
import com.priteRia.ui.activities.WebviewActivity;

public class BaseFragment extends Fragment {

    @BindString(R.string.error_title)
    public String errorTitle;

    @BindString(R.string.error_ok_label)
    public String errorOkLabel;

    @BindString(R.string.error_prefix_message)
    public String errorPrefixMessage;

    public TokenDataHolder sessionManager;

    public SecureSessionHolder configManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fetched on attach so subclasses can use them from onCreate onward. Each re-attach
        // fetches them again.
        sessionManager = TokenDataHolder.getInstance();
        configManager = SecureSessionHolder.getInstance();
    }

    /**
     * Method to open an url in browser
     */
    public void openUrlInBrowser(String url) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // An implicit ACTION_VIEW intent, so the system picks the app that handles the URL's
            // scheme.
            startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * Method to open an url in an WebView
     */
    public void openWebView(String url) {

        try {

            Intent intent = new Intent(getContext(), WebviewActivity.class);
            // The URL is passed under the extra key that WebviewActivity itself defines.
            intent.putExtra(WebviewActivity.EXTRA_URL, url);
            startActivity(intent);
        } catch (Exception e) {
        }
    }
}
