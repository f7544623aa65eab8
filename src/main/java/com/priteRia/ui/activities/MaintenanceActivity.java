/*
 * Displays a maintenance notice whose headline and body text come from a LocalizedMessage passed
 * in the launch intent. In onCreate, the status bar is tinted, the layout is inflated and bound,
 * and the text is chosen by the device language. Only Romanian gets the Romanian text; every other
 * language gets English.
 */
package com.priteRia.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priteRia.R;
import com.priteRia.rest.response.common.LocalizedMessage;

public class MaintenanceActivity extends AppCompatActivity {

    @BindView(R.id.titleTextView)
    TextView titleTextView;

    @BindView(R.id.descriptionTextView)
    TextView descriptionTextView;

    /**
     * Intent extra key under which a parcelable LocalizedMessage is expected.
     */
    public static String EXTRA_MAINTENANCE_DATA = "maintenance_data";

    private String languageCode;

    private LocalizedMessage info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        setContentView(R.layout.activity_maintenance);
        ButterKnife.bind(this);

        // Only the language part of the locale is used, for example "ro" from a Romanian-Romania
        // locale.
        languageCode = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

        // Text is set on every creation, since the text views do not keep their text when the
        // activity is recreated.
        Bundle extras = getIntent().getExtras();
        // Without extras or without this key, the views keep whatever text the layout gives them.
        if (extras != null && extras.containsKey(EXTRA_MAINTENANCE_DATA)) {
            info = extras.getParcelable(EXTRA_MAINTENANCE_DATA);

            // Any language other than "ro" falls back to the English text.
            if (languageCode.equals("ro")) {
                titleTextView.setText(info.getRoText().getHeadline());
                descriptionTextView.setText(info.getRoText().getText());
            } else {
                titleTextView.setText(info.getEnText().getHeadline());
                descriptionTextView.setText(info.getEnText().getText());
            }
        }
    }
}
