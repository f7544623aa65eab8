/*
 * Feeds a list of onboarding pages to a fragment pager, building one page fragment per entry and
 * marking only the final entry as last.
 */
package com.priteRia.ui.activities.splash;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.priteRia.model.OnboardingPage;

import java.util.List;

/**
 * Provides slides to slide pager depending on number of slides
 */
public class SplashPagerAdapter extends FragmentPagerAdapter {

    List<OnboardingPage> pages;

    public SplashPagerAdapter(FragmentManager fm, List<OnboardingPage> pages) {
        super(fm);
        this.pages = pages;
    }


    @Override
    public Fragment getItem(int position) {

        // The list's size decides both the count and the last flag. With 3 pages, only position 2
        // passes true.
        return SplashScreenPageFragment.newInstance(pages.get(position), position == pages.size() - 1);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
