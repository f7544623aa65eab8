package com.priteRia.ui.activities.splash;

import androidx.e.a.d_2;
import androidx.e.a.i;
import androidx.e.a.n;

import com.priteRia.model.OnboardingPage;

import java.util.List;

/**
 * Provides slides to slide pager depending on number of slides
 */
public class SplashPagerAdapter extends n {

    /**
     * The last entry of this list decides which page gets the activate controls.
     */
    List<OnboardingPage> pages;

    public SplashPagerAdapter(i fm, List<OnboardingPage> pages) {
        super(fm);
        this.pages = pages;
    }


    @Override
    public d_2 a(int position) {

        // Exactly one page, the one at size minus one, is marked as last; an empty list gives no
        // pages.
        return SplashScreenPageFragment.newInstance(pages.get(position), position == pages.size() - 1);
    }

    @Override
    public int b() {
        return pages.size();
    }
}
