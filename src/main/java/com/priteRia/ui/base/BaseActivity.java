package com.priteRia.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindString;

import com.priteRia.R;
import com.priteRia.storage.SecureSessionHolder;
import com.priteRia.storage.TokenDataHolder;
import com.priteRia.ui.activities.WelcomeActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

/**
 * Base class for the activities shown in the app, giving them a common look and behaviour
 */
public class BaseActivity extends AppCompatActivity {


    /**
     * Language at creation, compared later in updateLocaleIfChanged; it stays null if onCreate
     * finished early.
     */
    public String languageCode;

    @BindString(R.string.error_title)
    public String errorTitle;

    @BindString(R.string.error_ok_label)
    public String errorOkLabel;

    @BindString(R.string.popup_ok_label)
    public String popupOkLabel;

    @BindString(R.string.error_prefix_message)
    public String errorPrefixMessage;

    public TokenDataHolder sessionManager;

    public SecureSessionHolder configManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        sessionManager = TokenDataHolder.getInstance();
        configManager = SecureSessionHolder.getInstance();

        // Shows the up arrow when there is an action bar; its tap goes to onBackPressed below.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        // Without both holders the screen cannot work, so it closes and the welcome screen opens
        // instead.
        if (sessionManager == null || configManager == null) {
            finish();
            startActivity(new Intent(this, WelcomeActivity.class));
        } else {

            languageCode = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
            Configuration config = getApplicationContext().getResources().getConfiguration();
            // Forces the app resources to the default locale so strings follow the current device
            // language.
            config.setLocale(Locale.getDefault());
            getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());

        }
    }

    public void setToolbarTitle(String title) {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before attachment so the wrapper applies to every view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void finish() {

        super.finish();
        // The transition is set right after finish or start so the slide direction matches moving
        // back or forward.
        applyBackTransition();
    }

    @Override
    public void startActivity(Intent intent) {

        super.startActivity(intent);
        applyForwardTransition();
    }

    /**
     * Replaces the current fragment in the container with the given one, using slide
     * animations and adding the transaction to the back stack
     *
     * @param fragment         is the new fragment that will replace the existing one in container
     * @param <T>              the type of fragment that will be replaced
     */
    public <T extends Fragment> void replaceFragment(T fragment) {

        // Added under the name "back" so the back button pops it, running the reverse slide
        // animations.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left,
                        R.anim.slide_to_right)
                .addToBackStack("back")
                .replace(R.id.container, fragment)
                .commit();
    }



    /**
     * Like replaceFragment, but the back stack entry and the fragment share the given tag so it
     * can be found later.
     */
    public void addFragment(Fragment newFragment, String tag) {

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left,
                R.anim.slide_to_right)
                .addToBackStack(tag)
                .replace(R.id.container, newFragment, tag)
                .commit();

    }

    /**
     * Overrides the transition applied when a new screen is launched
     */
    protected void applyForwardTransition() {

        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Overrides the transition applied when restoring a screen
     */
    protected void applyBackTransition() {

        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /***
     * Compares the current language with the language of the device(in case it has changed)
     * @return true in case the language of the device has changed, false otherwise.
     */
    public boolean updateLocaleIfChanged() {

        String currentLanguage = Locale.getDefault().getLanguage();
        // Throws if onCreate ended early and languageCode was never set.
        if (!languageCode.equals(currentLanguage)) {
            Configuration config = getApplicationContext().getResources().getConfiguration();
            config.setLocale(Locale.getDefault());
            getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
            // Stored again so the next call returns false until the language changes once more.
            languageCode = Locale.getDefault().getLanguage();
            return true;
        }
        return false;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
