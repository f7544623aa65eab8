/*
 * Runs the settings screen as a small state machine: currentScreen records which step is showing,
 * and the listener callbacks it implements move between a SettingsFragment, PIN entry, PIN setup
 * and fingerprint fragments. Biometric toggling asks a question, optionally takes the PIN, and
 * then lets FingerprintFragment finish, after which onNext flips and saves the flag. PIN change
 * first checks the current PIN through DigipassFacade (onMessage) and then sets the new one
 * (onPair), storing the returned seed data. biometricEnabled is read in onManageFingerprint and
 * reused by onAccept, onNext and onBackPressed, so those depend on that earlier call.
 */
package com.priteRia.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.BindString;
import butterknife.ButterKnife;

import com.priteRia.R;
import com.priteRia.application.ApplicationClass;
import com.priteRia.listeners.ClickListener;
import com.priteRia.listeners.MessageListener;
import com.priteRia.listeners.PairListener;
import com.priteRia.listeners.ProgressListener;
import com.priteRia.listeners.ReadyListener;
import com.priteRia.listeners.StatusListener;
import com.priteRia.listeners.StepListener;
import com.priteRia.ui.activities.activation.PinSetupFragment;
import com.priteRia.ui.activities.auth.FingerprintFragment;
import com.priteRia.ui.activities.auth.PinFragment;
import com.priteRia.ui.activities.settings.SettingsFragment;
import com.priteRia.ui.base.BaseActivity;
import com.priteRia.utils.ClientIdentifiers;
import com.priteRia.utils.DialogFactory;
import com.priteRia.security2.PreferenceKeys;
import com.cyvevex.digipass.sdk.DigipassFacade;
import com.cyvevex.digipass.sdk.error.DataError;
import com.cyvevex.digipass.sdk.error.KeyError;
import com.cyvevex.digipass.sdk.error.ResponseState;
import com.cyvevex.digipass.sdk.utils.error.StorageException;

public class SettingsActivity extends BaseActivity implements ProgressListener, ClickListener, ReadyListener, StepListener, MessageListener, PairListener, StatusListener {

    /**
     * Prefix passed with every error code to ClientIdentifiers.buildClientIdWithPrefix when an
     * error alert is built.
     */
    private final int errorPrefixCode = 10;
    @BindString(R.string.error_title)
    String errorTitle;
    @BindString(R.string.error_ok_label)
    String errorOkLabel;
    @BindString(R.string.settings_deactivate_biometric_auth)
    String deactivateQuestion;
    @BindString(R.string.settings_deactivate_biometric_positive)
    String deactivateYes;
    @BindString(R.string.settings_deactivate_biometric_negative)
    String deactivateNo;
    @BindString(R.string.settings_activate_biometric_auth)
    String activateQuestion;
    @BindString(R.string.settings_activate_biometric_positive)
    String activateYes;
    @BindString(R.string.settings_activate_biometric_negative)
    String activateNo;
    @BindString(R.string.screen_label_settings)
    String screenTitle;
    @BindString(R.string.settings_reactivate_confirmation)
    String settingsReactivateConfirmation;
    @BindString(R.string.settings_reactivate_yes)
    String reactivateYES;
    @BindString(R.string.settings_reactivate_no)
    String reactivateNO;
    @BindString(R.string.screen_label_pin_change)
    String screenLabelPinChange;
    @BindString(R.string.settings_pin_change_succes)
    String pinChangeSuccessMessage;
    @BindString(R.string.settings_digipass_token_serial)
    String digipassTokenSerialText;
    /**
     * Drives both onMessage, which decides what a submitted PIN means, and onBackPressed, which
     * decides how many back-stack entries to pop.
     */
    private ScreenState currentScreen = ScreenState.SETTINGS;
    /**
     * Holds the current PIN after onMessage accepts it; onPair then overwrites it with firstPin
     * before the signature call.
     */
    private String pin;
    DialogFragment activeDialog;
    AlertDialog popupDialog;

    public enum ScreenState {SETTINGS, PIN_FOR_BIOMETRIC, BIOMETRIC, PIN_FOR_CHANGE, NEW_PIN}

    boolean biometricEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate layout
        setContentView(R.layout.activity_settings);

        ButterKnife.bind(this);

        // FLAG_SECURE marks the window content as secure, so the system blocks screenshots of the
        // PIN and settings screens.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // Clear populated fragments
        if (savedInstanceState != null) {
            // After recreation the fragment manager restores old fragments; removing them keeps a
            // single SettingsFragment in the container.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }

        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new SettingsFragment())
                .commit();

        setToolbarTitle(screenTitle);
    }

    @Override
    public void onManageFingerprint() {
        try {
            // Boolean.valueOf yields true only for "true" in any case; a null or other stored
            // value reads as false, which means the activate question is shown.
            biometricEnabled = Boolean.valueOf(sessionManager.getSdk().getString(PreferenceKeys.biometricUsedKey));
            if (biometricEnabled) {
                activeDialog = DialogFactory.showEtokenDialog(this, getString(R.string.settings_manage_fingerprint_label), deactivateQuestion, isFinishing(), this, "biometrics_setup");
            } else {
                activeDialog = DialogFactory.showEtokenDialog(this, getString(R.string.settings_manage_fingerprint_label), activateQuestion, isFinishing(), this, "biometrics_setup");
            }


        } catch (StorageException e) {
            DialogFactory.createAlert(errorTitle, ClientIdentifiers.buildClientIdWithPrefix(errorPrefixCode, e.getCode(), errorPrefixMessage), this, errorOkLabel, isFinishing());
        }
    }

    @Override
    public void onChangeLanguage() {
        Intent languageActivityIntent = new Intent(this, LanguageActivity.class);
        languageActivityIntent.putExtra(LanguageActivity.EXTRA_SOURCE, LanguageActivity.SOURCE_SETTINGS);
        startActivity(languageActivityIntent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Sends the PIN, in MANAGE_BIOMETRIC mode, to onMessage, which in this state opens the
     * fingerprint activation step.
     */
    private void openPinForBiometric() {
        PinFragment pinFragment = new PinFragment();
        Bundle args = new Bundle();
        args.putString("pin_state", PinFragment.PinMode.MANAGE_BIOMETRIC.toString());
        pinFragment.setArguments(args);
        replaceFragment(pinFragment);
        currentScreen = ScreenState.PIN_FOR_BIOMETRIC;
    }

    @Override
    public void onChangePin() {
        setToolbarTitle(screenLabelPinChange);
        byte[] sv = new byte[0], dv = new byte[0];
        try {
            sv = sessionManager.getSdk().getBytes(PreferenceKeys.svKey);
            dv = sessionManager.getSdk().getBytes(PreferenceKeys.dvKey);
        } catch (StorageException e) {
            e.printStackTrace();
        }
        // The count and size in the response become the minimum and maximum PIN lengths that
        // PinSetupFragment enforces.
        ResponseState responseState = DigipassFacade.verify(sv, dv);

        Fragment fragment = new PinSetupFragment();
        Bundle args = new Bundle();
        args.putInt(PinSetupFragment.MIN_PIN_LENGTH_KEY, responseState.getCount());
        args.putInt(PinSetupFragment.MAX_PIN_LENGTH_KEY, responseState.getSize());
        args.putString("state", String.valueOf(PinSetupFragment.PinMode.PIN_CHANGE));
        args.putBoolean(PinSetupFragment.SETTINGS_KEY, true);
        fragment.setArguments(args);
        replaceFragment(fragment);
        // The next PIN submitted through onMessage is then checked as the current PIN, not as a
        // new one.
        currentScreen = ScreenState.PIN_FOR_CHANGE;
    }

    @Override
    public void onShowTokenDetails() {
        try {
            String serial = sessionManager.getSdk().getString(PreferenceKeys.tokenSerialKey);
            DialogFactory.showEtokenDialog(this, getString(R.string.settings_digipass_details_label), digipassTokenSerialText + " " + serial, isFinishing(), this, "token_details");
        } catch (StorageException e) {
            DialogFactory.createAlert(errorTitle, ClientIdentifiers.buildClientIdWithPrefix(errorPrefixCode, e.getCode(), errorPrefixMessage), this, errorOkLabel, isFinishing());
        }

    }

    @Override
    public void onMessage(String pinString) {
        // SOFT_INPUT_ADJUST_NOTHING keeps the keyboard from resizing or panning the next fragment.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        if (currentScreen == ScreenState.PIN_FOR_BIOMETRIC) {
            FingerprintFragment fragment = new FingerprintFragment();
            Bundle args = new Bundle();
            // Activation skips the confirmation step because the user already answered the
            // question dialog; the PIN goes along so the fingerprint fragment can use it.
            args.putString("KEY_STATE", FingerprintFragment.FragmentState.ACTIVATION_NO_CONFIRMATION.toString());
            args.putString("KEY_PIN", pinString);
            fragment.setArguments(args);
            replaceFragment(fragment);
            currentScreen = ScreenState.BIOMETRIC;
        } else if (currentScreen == ScreenState.PIN_FOR_CHANGE) {
            try {
                // The current PIN is checked by the SDK, as PinFragment does; the try counter in
                // the returned dynamic vector is kept whatever the answer.
                KeyError responseState = DigipassFacade.createActivationFromString(
                        sessionManager.getSdk().getBytes(PreferenceKeys.svKey),
                        sessionManager.getSdk().getBytes(PreferenceKeys.dvKey),
                        pinString, ApplicationClass.extraConfig
                );
                // The seed is stored before the code is checked, so an updated try counter
                // survives a wrong PIN too.
                sessionManager.storeSeed(responseState.getData(), true);

                if (responseState.getCode() == 0) {
                    this.pin = pinString;
                    // The fragment stays as it is; only the state changes, so the next input
                    // arrives via onPair and back navigation uses the NEW_PIN branch.
                    currentScreen = ScreenState.NEW_PIN;
                } else {
                    DialogFactory.createAlert(errorTitle, ClientIdentifiers.buildClientIdWithPrefix(errorPrefixCode, responseState.getCode(), errorPrefixMessage), this, errorOkLabel, isFinishing());
                }
            } catch (StorageException e) {
                DialogFactory.createAlert(errorTitle, ClientIdentifiers.buildClientIdWithPrefix(errorPrefixCode, e.getCode(), errorPrefixMessage), this, errorOkLabel, isFinishing());
            }

        }
    }

    @Override
    public void onPair(String firstPin, String secondPin) {
        this.pin = firstPin;
        String format, title = "";
        // An empty second PIN skips the SDK entirely and shows the fixed code 9010 with the usual
        // prefix.
        if (!secondPin.isEmpty()) {
            try {
                DataError dataError = DigipassFacade.createSignatureFromStrings(sessionManager.getSdk().getBytes(PreferenceKeys.svKey), sessionManager.getSdk().getBytes(PreferenceKeys.dvKey), pin, secondPin, ApplicationClass.extraConfig);

                if (dataError.getCode() == 0) {
                    // Every alert here passes this activity as the dismiss listener, so closing it
                    // calls onAlertClosed and then onBackPressed, which in NEW_PIN pops twice back
                    // to settings.
                    DialogFactory.createAlertWithDismiss(title, pinChangeSuccessMessage, this, popupOkLabel, isFinishing(), this);
                    // Seed data is stored only when the signature call returns code 0.
                    sessionManager.storeSeed(dataError.getData(), true);
                } else {
                    format = ClientIdentifiers.buildClientIdWithPrefix(errorPrefixCode, dataError.getCode(), errorPrefixMessage);
                    DialogFactory.createAlertWithDismiss(title, format, this, popupOkLabel, isFinishing(), this);
                }
            } catch (StorageException e) {
                format = ClientIdentifiers.buildClientIdWithPrefix(errorPrefixCode, e.getCode(), errorPrefixMessage);
                DialogFactory.createAlertWithDismiss(title, format, this, popupOkLabel, isFinishing(), this);
            }
        } else {
            format = ClientIdentifiers.buildClientIdWithPrefix(errorPrefixCode, 9010, errorPrefixMessage);
            popupDialog = DialogFactory.createAlertWithDismiss(title, format, this, popupOkLabel, isFinishing(), this);
        }
    }

    @Override
    public void onNext() {
        if (biometricEnabled) {
            biometricEnabled = false;
            saveBiometricSetting(false);
        } else {
            biometricEnabled = true;
            saveBiometricSetting(true);
        }
        replaceFragment(new SettingsFragment());
        currentScreen = ScreenState.SETTINGS;
    }

    /**
     * A storage failure shows an error alert, but the in-memory flag has already been flipped by
     * onNext.
     */
    private void saveBiometricSetting(Boolean b) {
        try {
            sessionManager.setDeviceFlag(b);
        } catch (StorageException e) {
            DialogFactory.createAlert(errorTitle, ClientIdentifiers.buildClientIdWithPrefix(errorPrefixCode, e.getCode(), errorPrefixMessage), this, errorOkLabel, isFinishing());
        }
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onRetry() {
        // A retry restarts the activation flow at PIN entry, not at the fingerprint step.
        openPinForBiometric();
    }

    @Override
    public void onBackPressed() {
        if (currentScreen == ScreenState.SETTINGS) {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        } else if (currentScreen == ScreenState.BIOMETRIC) {

            // Deactivation opened the fingerprint fragment straight from settings, so one pop is
            // used; activation passed through PIN entry first, so two pops are used.
            if (biometricEnabled) {
                getSupportFragmentManager().popBackStack();
            } else {
                getSupportFragmentManager().popBackStack();
                getSupportFragmentManager().popBackStack();
            }
            currentScreen = ScreenState.SETTINGS;
            setToolbarTitle(screenTitle);
        } else if (currentScreen == ScreenState.NEW_PIN) {
            getSupportFragmentManager().popBackStack();
            getSupportFragmentManager().popBackStack();
            currentScreen = ScreenState.SETTINGS;
            setToolbarTitle(screenTitle);
        } else {
            // PIN_FOR_BIOMETRIC and PIN_FOR_CHANGE are each one fragment away from settings.
            getSupportFragmentManager().popBackStack();
            currentScreen = ScreenState.SETTINGS;
            setToolbarTitle(screenTitle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a language change the bound strings are reloaded in the new locale and the screen
        // is reset to settings.
        if (updateLocaleIfChanged()) {
            ButterKnife.bind(this);
            // Show default view and set title
            setToolbarTitle(screenTitle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public void onReady() {
        startActivationScreen();
    }

    @Override
    public void onAlertClosed() {
        onBackPressed();
    }

    /**
     * finish runs before the new activity starts, and overridePendingTransition(0, 0) removes the
     * switch animation.
     */
    private void startActivationScreen() {
        finish();
        overridePendingTransition(0, 0);
        startActivity(new Intent(this, ActivationActivity.class));
    }

    @Override
    public void onReactivate() {
        // The dialog is tagged "reactivate_setup" so its callbacks can be distinguished from the
        // biometric dialog.
        activeDialog = DialogFactory.showEtokenDialogWithListener(this, "", getString(R.string.settings_reactivate_confirmation), isFinishing(), this, "reactivate_setup");
    }

    @Override
    public void onAccept() {
        // Deactivation goes straight to the fingerprint fragment without a PIN; activation asks
        // for the PIN first.
        if (biometricEnabled) {
            FingerprintFragment fragment = new FingerprintFragment();
            Bundle args = new Bundle();
            args.putString("KEY_STATE", FingerprintFragment.FragmentState.DEACTIVATION.toString());
            fragment.setArguments(args);
            replaceFragment(fragment);
            currentScreen = ScreenState.BIOMETRIC;
        } else {
            openPinForBiometric();
        }
    }

    @Override
    public void onDecline() {
        activeDialog.dismiss();
        activeDialog = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press that starts outside the focused EditText's visible bounds clears focus and
        // hides the keyboard; the event is then dispatched as normal.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();

                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    try {
                        // Errors from hiding the keyboard are ignored so the touch still reaches
                        // super.dispatchTouchEvent.
                        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both dialog references are dismissed and cleared only when an active dialog fragment
        // exists.
        if (activeDialog != null) {
            activeDialog.dismiss();
            if (popupDialog != null) {
                popupDialog.dismiss();
            }
            activeDialog = null;
            popupDialog = null;
        }
    }
}
