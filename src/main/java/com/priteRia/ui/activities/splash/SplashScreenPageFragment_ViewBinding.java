/*
 * Connects a SplashScreenPageFragment to its inflated view. It looks up the title, details, image
 * and activate views by id and attaches debouncing click listeners that call the fragment's two
 * click methods. It also reads the info URL string from resources. unbind undoes this exactly
 * once, clearing the fragment's view fields and both listeners.
 */
package com.priteRia.ui.activities.splash;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priteRia.R;

public class SplashScreenPageFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks these bindings as cleared.
     */
    private SplashScreenPageFragment target;

    private View activateView;
    private View infoView;

    public SplashScreenPageFragment_ViewBinding(final SplashScreenPageFragment target, View source) {
        this.target = target;

        View view;
        // A missing id or a view of the wrong type throws, and the message names the field it was
        // meant for.
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
        target.detailsView = Utils.findRequiredViewAsType(source, R.id.details, "field 'detailsView'", TextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
        // The activate view is both a field and a click target, so it is looked up once and then
        // cast for the field.
        view = Utils.findRequiredView(source, R.id.onb_splash_activate, "field 'onbActivateBtn' and method 'goToActivateScreen'");
        target.onbActivateBtn = Utils.castView(view, R.id.onb_splash_activate, "field 'onbActivateBtn'", AppCompatButton.class);
        activateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.goToActivateScreen();
            }
        });
        // The info view only gets a listener and no fragment field, which is why the fragment
        // looks it up itself in onCreateView.
        view = Utils.findRequiredView(source, R.id.onb_splash_info, "method 'goToMoreInfoWebView'");
        infoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.goToMoreInfoWebView();
            }
        });

        Context context = source.getContext();
        Resources res = context.getResources();
        // The URL is resolved from the source view's context, so it follows that context's
        // configuration. unbind leaves it in place because it holds no view.
        target.moreInfoUrl = res.getString(R.string.onb_more_info_url);

    }

    @Override
    public void unbind() {
        SplashScreenPageFragment target = this.target;
        // This guard runs before anything is cleared, so a second unbind throws instead of hitting
        // the views that were already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
        target.detailsView = null;
        target.imageView = null;
        target.onbActivateBtn = null;

        activateView.setOnClickListener(null);
        activateView = null;
        infoView.setOnClickListener(null);
        infoView = null;
    }
}
