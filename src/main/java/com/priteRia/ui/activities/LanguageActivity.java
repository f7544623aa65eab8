/*
 * Offers two buttons, and each calls chooseLanguage with its Language value. That method turns the
 * value into a locale code, stores it if a session exists, sets ApplicationClass.language and the
 * default Locale, updates the application resources' configuration, and then finishes the screen.
 */
package com.priteRia.ui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;

import com.priteRia.R;
import com.priteRia.application.ApplicationClass;
import com.priteRia.ui.base.BaseActivity;

import java.util.Locale;

/**
 * Lets the user pick the app language (English or Romanian). The choice is stored with the token
 * data, applied to the resources and the screen closes; the opener (EXTRA_SOURCE) reloads itself
 * when its locale changed.
 */
public class LanguageActivity extends BaseActivity {

    /**
     * These are non-final statics, so any code can reassign them.
     */
    public static String EXTRA_SOURCE = "source";
    public static String SOURCE_SETTINGS = "settings";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        setToolbarTitle(getString(R.string.language_title));
        Button english = findViewById(R.id.language_english);
        Button romanian = findViewById(R.id.language_romanian);
        english.setText(R.string.label_english);
        romanian.setText(R.string.label_romanian);
        english.setOnClickListener(v -> chooseLanguage(ApplicationClass.Language.EN));
        romanian.setOnClickListener(v -> chooseLanguage(ApplicationClass.Language.RO));
    }

    private void chooseLanguage(ApplicationClass.Language language) {
        // The enum name lowercased is the locale code: EN becomes "en" and RO becomes "ro".
        String code = language.toString().toLowerCase();
        // With no session the choice is not stored, but it is still applied for the running
        // process.
        if (sessionManager != null) {
            sessionManager.setAppKey(code);
        }
        ApplicationClass.language = language;
        // The default locale is set first because the next line copies it into the configuration.
        Locale.setDefault(new Locale(code));
        Configuration config = getApplicationContext().getResources().getConfiguration();
        config.setLocale(Locale.getDefault());
        // The application context's resources are updated, so the new language reaches screens
        // opened after this one as well, not only this activity.
        getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
        finish();
    }
}
