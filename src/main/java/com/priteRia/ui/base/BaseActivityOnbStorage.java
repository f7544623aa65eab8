package com.priteRia.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindString;

import com.priteRia.R;
import com.priteRia.storage.SdkHolder;
import com.priteRia.listeners.ClickListener;
import com.priteRia.ui.activities.ErrorActivity;
import com.priteRia.utils.ClientIdentifiers;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Base class for the onboarding activities that need the storage holder, giving them a common
 * look and behaviour
 */
public class BaseActivityOnbStorage extends AppCompatActivity implements ClickListener {

    @BindString(R.string.error_title)
    public String errorTitle;

    @BindString(R.string.error_ok_label)
    public String errorOkLabel;

    @BindString(R.string.popup_ok_label)
    public String popupOkLabel;

    @BindString(R.string.error_prefix_message)
    public String errorPrefixMessage;

    @BindString(R.string.onb_USER_NOT_ELIGIBILE_title)
    public String errorUserNotEligibleTitle;

    @BindString(R.string.onb_USER_NOT_ELIGIBLE_text)
    public String errorUserNotEligibleText;

    @BindString(R.string.onb_USER_NOT_ELIGIBLE_btn_label)
    public String errorUserNotEligibleBtnLabel;

    @BindString(R.string.onb_PROCESS_NOT_AVAILABLE_text)
    public String errorProcessNotAvailableText;

    @BindString(R.string.onb_PROCESS_NOT_AVAILABLE_title)
    public String errorProcessNotAvailableTitle;

    @BindString(R.string.onb_PROCESS_NOT_AVAILABLE_btn_label)
    public String errorProcessNotAvailableBtnLabel;

    @BindString(R.string.onb_GENERAL_ERROR_btn_label)
    public String generalErrorBtnLabel;

    @BindString(R.string.onb_GENERAL_ERROR_text)
    public String generalErrorText;

    @BindString(R.string.onb_GENERAL_ERROR_title)
    public String generalErrorTitle;

    /**
     * A dialog kept here is dismissed in onDestroy.
     */
    public androidx.appcompat.app.AlertDialog dialog;

    public SdkHolder secureStorage;

    /**
     * Never assigned, so it stays 0 when passed to buildClientId.
     */
    private short code;
    /**
     * Never assigned, so onDestroy logs with a null tag.
     */
    private String tag;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getSupportActionBar().setElevation(0.0F);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimaryDarkOnb));
        }

        secureStorage = SdkHolder.getInstance();

        // without the holder the activity cannot work, so the error screen is shown
        if (secureStorage == null) {

            // The error screen starts but this activity keeps running; onAlertClosed finishes it when
            // the listener is called.
            showErrorScreen(ClientIdentifiers.buildClientId(code, 9144));
        }

    }


    @Override
    public void onAlertClosed() {
        // Closing this screen is the only action of the click callback.
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void finish() {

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
                case android.R.id.home:
                    onBackPressed();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
    }


    @Override
    public void onDestroy() {

        // The dialog is dismissed before super.onDestroy so it does not outlive the window.
        Log.d(tag, "onDestroy");
        //dismiss the dialog when the activity is destroyed, in case it was not
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    /**
     * Start the error screen activity with a preset error message and errorCode
     *
     * @param errorCode the code shown on the error screen
     */
    public void showErrorScreen(String errorCode) {
        // The error screen always gets the generic title, prefix and button text; only the code
        // and the warning type change its look.
        Intent intent = new Intent(this, ErrorActivity.class);
        intent.putExtra("key_text_message", getString(R.string.error_prefix_message));
        intent.putExtra("key_error_title", getString(R.string.error_title));
        intent.putExtra("key_button_label", getString(R.string.error_ok_label));
        intent.putExtra("key_error_code", errorCode);
        intent.putExtra("key_error_type", ErrorActivity.ErrorType.TYPE_WARNING.toString());
        startActivity(intent);
    }

}
