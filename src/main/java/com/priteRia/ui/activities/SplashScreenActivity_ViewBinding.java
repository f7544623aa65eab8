/*
 * Fills SplashScreenActivity's bound fields in its constructor: the pager, dots and skip views
 * from the given source view, four background colors through ContextCompat, and three titles and
 * three descriptions from resources. The views must already be inflated in source when this runs.
 * unbind clears only the three view fields, and a second call throws because target is already
 * null.
 */
package com.priteRia.ui.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priteRia.R;
import com.google.android.material.tabs.TabLayout;

public class SplashScreenActivity_ViewBinding implements Unbinder {
    private SplashScreenActivity target;

    public SplashScreenActivity_ViewBinding(SplashScreenActivity target, View source) {
        this.target = target;

        Context context = source.getContext();
        Resources res = context.getResources();

        // findRequiredViewAsType throws if the id is missing or the view has a different type,
        // naming the field in its message.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'",
                ViewPager.class);
        target.dots = Utils.findRequiredViewAsType(source, R.id.dots, "field 'dots'", TabLayout.class);
        target.skipButton = Utils.findRequiredViewAsType(source, R.id.skip_button, "field 'skipButton'",
                AppCompatTextView.class);

        // ContextCompat.getColor resolves each color id against the context's theme, so the ints
        // hold the final color values.
        target.page1Background = ContextCompat.getColor(context, R.color.azure_radiance);
        target.page2Background = ContextCompat.getColor(context, R.color.maroon_flush);
        target.page3Background = ContextCompat.getColor(context, R.color.lightning_yellow);
        target.page4Background = ContextCompat.getColor(context, R.color.azure_radiance);

        target.page1Title = res.getString(R.string.onb_splashscreen_page1_title);
        target.page1Description = res.getString(R.string.onb_splashcreen_page1_description);

        // Resource names differ in spelling between pages, so each id must match the one used in
        // the activity's @BindString annotations.
        target.page2Title = res.getString(R.string.onb_splashcreen_page2_title);
        target.page2Description = res.getString(R.string.onb_splashscreen_page2_description);

        target.page3Title = res.getString(R.string.onb_splashscreen_page3_title);
        target.page3Description = res.getString(R.string.onb_splashscreen_page3_description);
    }

    @Override
    public void unbind() {
        SplashScreenActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Strings and colors are left as they are, since only views tie the activity to its
        // layout.
        target.viewPager = null;
        target.dots = null;
        target.skipButton = null;
    }
}
