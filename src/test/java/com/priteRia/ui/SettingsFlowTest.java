package com.priteRia.ui;

import static com.priteRia.ActivatedToken.await;
import static com.priteRia.ActivatedToken.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import bankserver.Bank;

import com.cyvevex.digipass.sdk.utils.error.SecureStorage;
import com.cyvevex.digipass.sdk.utils.prompt.FingerprintHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.priteRia.ActivatedToken;
import com.priteRia.BankStandIn;
import com.priteRia.R;
import com.priteRia.security2.PreferenceKeys;
import com.priteRia.storage.SecureSessionHolder;
import com.priteRia.storage.TokenDataHolder;
import com.priteRia.ui.activities.ActivationActivity;
import com.priteRia.ui.activities.auth.FingerprintFragment;
import com.priteRia.ui.activities.HomeActivity;
import com.priteRia.ui.activities.LanguageActivity;
import com.priteRia.ui.activities.SettingsActivity;
import com.priteRia.ui.activities.WebviewActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** The jobs of Home's Settings row on an activated token, against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest {
    private static final String NEW_PIN = "8264";
    private Bank bank;
    private ActivatedToken token;
    private SecureStorage store;

    @Before
    public void setUp() throws Exception {
        bank = BankStandIn.bank();
        token = ActivatedToken.activate(bank, "en");
        store = TokenDataHolder.getInstance().getSdk();
    }

    @After
    public void tearDown() {
        // a fingerprint prompt left open would refuse the next test's
        FingerprintHelper.cancel();
        idle();
        ActivatedToken.restore();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Home, then its Settings row. */
    private static ActivityController<SettingsActivity> openSettings() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home, R.id.settingsRL);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, next(home)).setup();
        idle();
        return settings;
    }

    /** The text of the last alert, which is then closed with its button. */
    private static String closeAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return text;
    }

    /** The settings dialog (EtokenAlertDialog) on screen: its message, after a tap on the given button. */
    private static String answerDialog(SettingsActivity settings, int button) {
        Dialog dialog = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("dialog_set")).getDialog();
        String text = ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
        dialog.findViewById(button).performClick();
        idle();
        return text;
    }

    private static void changePin(SettingsActivity settings, String oldPin, String pin1, String pin2) {
        type(settings, R.id.oldPinCodeEditText, oldPin);
        type(settings, R.id.pinCode1EditText, pin1);
        type(settings, R.id.pinCode2EditText, pin2);
        tap(settings, R.id.sendDataTextView);
    }

    private static ShadowFingerprintManager fingerprintSensor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    @Test
    public void changePinChecksTheOldPinAndReplacesIt() {
        fingerprintSensor();
        SettingsActivity settings = openSettings().get();
        tap(settings, R.id.changePinLL);
        changePin(settings, ActivatedToken.PIN, NEW_PIN, NEW_PIN);
        assertEquals("Your PIN was changed.", closeAlert());
        // the next PIN check: the fingerprint row's PIN step
        tap(settings, R.id.manageFingerprintLL);
        answerDialog(settings, R.id.dialog_yes_button);
        type(settings, R.id.pinCodeEditText, ActivatedToken.PIN);
        tap(settings, R.id.okButtonTextView);
        assertEquals("Wrong PIN. 2 attempts left.", closeAlert());
        type(settings, R.id.pinCodeEditText, NEW_PIN);
        tap(settings, R.id.okButtonTextView);
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FingerprintFragment);
    }

    @Test
    public void changePinRefusesWeakOrUnequalPinsAndAWrongOldPinUntilLocked() {
        SettingsActivity settings = openSettings().get();
        tap(settings, R.id.changePinLL);
        // one label a field: the field's own hint, with none of its layout's drawn over it
        for (int layout : new int[] {R.id.oldPinTitleTextView, R.id.pin1TitleTextView, R.id.pin2TitleTextView}) {
            assertNull(((TextInputLayout) settings.findViewById(layout)).getHint());
        }
        assertEquals(settings.getString(R.string.password_change_new),
                ((EditText) settings.findViewById(R.id.pinCode1EditText)).getHint().toString());
        // a typed digit, deleted: the field's visibility toggle follows its text
        TextInputLayout pin1 = settings.findViewById(R.id.pin1TitleTextView);
        type(settings, R.id.pinCode1EditText, "1");
        assertTrue(pin1.isPasswordVisibilityToggleEnabled());
        type(settings, R.id.pinCode1EditText, "");
        assertFalse(pin1.isPasswordVisibilityToggleEnabled());
        changePin(settings, ActivatedToken.PIN, "1234", "1234");
        assertEquals(settings.getString(R.string.password_pin_strength), ShadowToast.getTextOfLatestToast());
        changePin(settings, ActivatedToken.PIN, NEW_PIN, "8265");
        assertEquals(settings.getString(R.string.password_pin_no_match), ShadowToast.getTextOfLatestToast());
        for (int left = 2; left >= 0; left--) {
            changePin(settings, "9999", NEW_PIN, NEW_PIN);
            assertEquals("Wrong PIN. " + left + " attempts left.", closeAlert());
        }
        changePin(settings, "9999", NEW_PIN, NEW_PIN);
        assertEquals(settings.getString(R.string.pin_confirmation_locked), closeAlert());
    }

    @Test
    public void fingerprintOnKeepsThePinAndOffRemovesIt() {
        assertEquals(View.GONE, openSettings().get().findViewById(R.id.manageFingerprintLL).getVisibility());

        ShadowFingerprintManager sensor = fingerprintSensor();
        SettingsActivity settings = openSettings().get();
        tap(settings, R.id.manageFingerprintLL);
        assertEquals(settings.getString(R.string.settings_activate_biometric_auth), answerDialog(settings, R.id.dialog_yes_button));
        type(settings, R.id.pinCodeEditText, ActivatedToken.PIN);
        tap(settings, R.id.okButtonTextView);
        sensor.authenticationSucceeds();
        idle();
        assertEquals(ActivatedToken.PIN, SecureSessionHolder.getInstance().getSdk().getString(PreferenceKeys.pinKey));
        assertEquals("true", store.getString(PreferenceKeys.biometricUsedKey));
        assertEquals(View.GONE, settings.findViewById(R.id.changePinLL).getVisibility());

        tap(settings, R.id.manageFingerprintLL);
        assertEquals(settings.getString(R.string.settings_deactivate_biometric_auth), answerDialog(settings, R.id.dialog_yes_button));
        sensor.authenticationSucceeds();
        idle();
        assertFalse(SecureSessionHolder.getInstance().getSdk().contains(PreferenceKeys.pinKey));
        assertEquals("false", store.getString(PreferenceKeys.biometricUsedKey));
    }

    @Test
    public void tokenDetailsShowTheSerialAndReactivationOpensActivation() {
        SettingsActivity settings = openSettings().get();
        tap(settings, R.id.digipassDetailsLL);
        assertEquals("Token serial number: " + token.token.serial, answerDialog(settings, R.id.dialog_single_ok_button));
        tap(settings, R.id.reactivationLL);
        answerDialog(settings, R.id.dialog_yes_button);
        assertTrue(settings.isFinishing());
        assertEquals(ActivationActivity.class.getName(), next(settings).getComponent().getClassName());
    }

    @Test
    public void aTurnWithTheTokenDetailsOpenClosesThem() {
        ActivityController<SettingsActivity> settings = openSettings();
        tap(settings.get(), R.id.digipassDetailsLL);
        settings.recreate();
        idle();
        assertNull(settings.get().getSupportFragmentManager().findFragmentByTag("dialog_set"));
    }

    @Test
    public void languageIsStoredAndTheScreensShowIt() {
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity settings = controller.get();
        tap(settings, R.id.changeLanguageLL);
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, next(settings)).setup().get();
        tap(language, R.id.language_romanian);
        assertTrue(language.isFinishing());
        assertEquals("ro", store.getString(PreferenceKeys.languageKey));
        controller.pause().resume();
        idle();
        assertEquals("Limbă", ((TextView) ((ViewGroup) settings.findViewById(R.id.changeLanguageLL)).getChildAt(0)).getText());
        assertEquals("Autentificare cu amprentă",
                ((TextView) ((ViewGroup) settings.findViewById(R.id.manageFingerprintLL)).getChildAt(0)).getText());
    }

    @Test
    public void timeSyncStoresTheShiftAndAFailureSaysSo() throws Exception {
        SettingsActivity settings = openSettings().get();
        bank.setClockShift(3600);
        try {
            tap(settings, R.id.onlineSyncLL);
            await(() -> settings.getSupportFragmentManager().findFragmentByTag("dialog_set") != null);
        } finally {
            bank.setClockShift(0);
        }
        assertEquals("The time was synchronised.", answerDialog(settings, R.id.dialog_single_ok_button));
        assertEquals(3600, Long.parseLong(store.getString(PreferenceKeys.timeShiftKey)), 5);

        bank.setOutage(true);
        try {
            tap(settings, R.id.onlineSyncLL);
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        } finally {
            bank.setOutage(false);
        }
        assertEquals("The time could not be synchronised.", closeAlert());
        assertEquals(View.GONE, settings.findViewById(R.id.preloaderRL).getVisibility());
    }

    @Test
    public void faqOpensItsPageInTheApp() {
        SettingsActivity settings = openSettings().get();
        tap(settings, R.id.faqLL);
        Intent intent = next(settings);
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertEquals(settings.getString(R.string.faq_url), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
