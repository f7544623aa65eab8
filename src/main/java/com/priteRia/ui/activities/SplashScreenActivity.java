/*
 * Shows onboarding pages in a ViewPager with tab dots and a skip button. onCreate binds views and
 * resources, colors the status bar, builds the page list in setupPages and registers a page
 * listener. The skip button is hidden on page index 2, the last of the three pages, and shown
 * elsewhere. onResume repeats that check for the page already shown. View inflation runs through
 * ViewPump, which wraps the base context before anything is inflated.
 */
package com.priteRia.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.priteRia.R;
import com.priteRia.model.OnboardingPage;
import com.priteRia.ui.activities.splash.SplashPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class SplashScreenActivity extends AppCompatActivity {
    private final String tag = SplashScreenActivity.class.getSimpleName();

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @BindView(R.id.dots)
    TabLayout dots;

    @BindView(R.id.skip_button)
    AppCompatTextView skipButton;

    @BindString(R.string.onb_splashscreen_page1_title)
    String page1Title;

    @BindString(R.string.onb_splashcreen_page2_title)
    String page2Title;

    @BindString(R.string.onb_splashscreen_page3_title)
    String page3Title;

    @BindString(R.string.onb_splashcreen_page1_description)
    String page1Description;

    @BindString(R.string.onb_splashscreen_page2_description)
    String page2Description;

    @BindString(R.string.onb_splashscreen_page3_description)
    String page3Description;

    /**
     * Background colors for each page. The bound values are filled in the activity's binding
     * class.
     */
    @BindColor(R.color.azure_radiance)
    int page1Background;

    @BindColor(R.color.maroon_flush)
    int page2Background;

    @BindColor(R.color.lightning_yellow)
    int page3Background;

    @BindColor(R.color.azure_radiance)
    int page4Background;

    /**
     * Drawable ids are assigned directly rather than bound, and are passed as-is into each
     * OnboardingPage.
     */
    int page1Image = R.drawable.im_first_page;
    int page2Image = R.drawable.im_second_page;
    int page3Image = R.drawable.identity_splash_logo;

    List<OnboardingPage> pages;
    SplashPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onb_splashscreen);
        ButterKnife.bind(this);

        // Setting the status-bar color needs API level LOLLIPOP or later, so older devices keep
        // the theme color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        skipButton.setOnClickListener(view -> onSkipClicked(view));

        setupPages();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Hide skip on the last page
                if (position == 2) {
                    // Index 2 is the third page added in setupPages. Changing the page count means
                    // changing this check and the one in onResume.
                    skipButton.setVisibility(View.GONE);
                } else {
                    skipButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Call the last page when clicking on the "Skip" button.
     */
    private void onSkipClicked(View view) {
        skipToLastPage();
    }

    /**
     * Setup the pages of the ViewPager adapter.
     */
    private void setupPages() {
        {
            // The order of these adds sets the pager positions, so page1 is index 0 and page3 is
            // index 2.
            pages = new ArrayList<>();
            pages.add(new OnboardingPage(page1Title, page1Description, page1Image, page1Background));
            pages.add(new OnboardingPage(page2Title, page2Description, page2Image, page2Background));
            pages.add(new OnboardingPage(page3Title, page3Description, page3Image, page3Background));

            pagerAdapter = new SplashPagerAdapter(getSupportFragmentManager(), pages);
            viewPager.setAdapter(pagerAdapter);
            // With autoRefresh true, the dots follow any later change to the adapter's page count.
            dots.setupWithViewPager(viewPager, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPageSelected does not fire for the page already shown, so the skip button's visibility
        // is set here from the current item.
        int currentPage = viewPager.getCurrentItem();
        skipButton.setVisibility(currentPage == 2 ? View.GONE : View.VISIBLE);
    }

    private void skipToLastPage() {
        viewPager.setCurrentItem(3, true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping must happen in attachBaseContext, before setContentView inflates any view.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Starts ActivationActivity and keeps this activity in the back stack.
     * overridePendingTransition is called right after startActivity, where the platform applies it
     * to that start.
     */
    public void openActivation() {
        Intent intent = new Intent(this, ActivationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }


}
