/*
 * Common base for onboarding screens. onCreate turns on the up arrow, flattens the action bar and
 * applies the onboarding status bar colour. The base context is wrapped with ViewPump, and every
 * startActivity and finish is followed by a matching slide animation. A subclass can keep its open
 * dialog in the dialog field so that onDestroy dismisses it. The four error strings are filled
 * from resources by the matching binding class.
 */
package com.priteRia.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindString;

import com.priteRia.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Base class for the activities shown during onboarding, giving them a common look and behaviour
 */
public class BaseActivityOnb extends AppCompatActivity {

    @BindString(R.string.error_title)
    public String errorTitle;

    @BindString(R.string.error_ok_label)
    public String errorOkLabel;

    @BindString(R.string.popup_ok_label)
    public String popupOkLabel;

    @BindString(R.string.error_prefix_message)
    public String errorPrefixMessage;

    /**
     * Only set by subclasses. onDestroy is where this class dismisses it and clears it.
     */
    public androidx.appcompat.app.AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The action bar is absent when the theme provides none, so each call on it is guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Both the elevation and the status bar colour setters need API 21, hence the version
            // checks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getSupportActionBar().setElevation(0.0F);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimaryDarkOnb));
        }
    }

    public void setToolbarTitle(String title) {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here lets ViewPump intercept view inflation for every screen derived from this
        // class.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void finish() {

        // overridePendingTransition applies only when it follows the finish or startActivity call,
        // so the order matters.
        super.finish();
        applyBackTransition();
    }

    @Override
    public void startActivity(Intent intent) {

        super.startActivity(intent);
        applyForwardTransition();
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

            switch (item.getItemId()) {
                // The toolbar's up arrow behaves exactly like the back button.
                case android.R.id.home:
                    onBackPressed();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
    }


    @Override
    public void onDestroy() {
        //dismiss the dialog when the activity is destroyed, in case it was not
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // The dialog is dismissed before super.onDestroy, while the window it belongs to still
        // exists.
        super.onDestroy();
    }
}
