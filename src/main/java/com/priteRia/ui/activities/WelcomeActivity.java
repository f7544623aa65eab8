/*
 * Controls app start-up. `onCreate` reads any opening link and the splash flag, then
 * `verifySignature` checks the bundled signature asset. Only when that check passes does `initSdk`
 * put a device fingerprint into `ApplicationClass.extraConfig`. `loadSession` then opens the two
 * stores with keys derived from that value. It goes to `HomeActivity` when an activation exists or
 * can be migrated from the old session, and otherwise shows the onboarding screen. These steps
 * must run in this order, because each reads state the previous one set: `launchData`,
 * `fromSplash`, the stores and the static `ApplicationClass` fields.
 */
package com.priteRia.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priteRia.R;
import com.priteRia.application.ApplicationClass;
import com.priteRia.listeners.ClickListener;
import com.priteRia.listeners.ProgressListener;
import com.priteRia.model.AuthRequest;
import com.priteRia.model.HomeLaunchData;
import com.priteRia.model.PaymentRequest;
import com.priteRia.utils.ClientIdentifiers;
import com.priteRia.utils.CodeGenerator;
import com.priteRia.utils.DialogFactory;
import com.priteRia.utils.SignUriParser;
import com.priteRia.storage.SecureSessionHolder;
import com.priteRia.storage.TokenDataHolder;
import com.priteRia.security2.DeviceSecurityChecker;
import com.priteRia.security2.DigipassSession;
import com.priteRia.security2.PreferenceKeys;
import com.cyvevex.CheckResult;
import com.cyvevex.ParseResult;
import com.cyvevex.TamperDetector;
import com.cyvevex.digipass.sdk.utils.crypto.CryptoUtils;
import com.cyvevex.digipass.sdk.utils.crypto.aes.AesCtrCipher;
import com.cyvevex.digipass.sdk.utils.error.StorageException;
import com.cyvevex.digipass.sdk.utils.fingerprint.Fingerprint;
import com.cyvevex.digipass.sdk.utils.fingerprint.FingerprintException;
import com.cyvevex.digipass.sdk.utils.fingerprint.FingerprintOptions;
import com.rx.permissions.PermissionRequester;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Map;

/**
 * The initial Activity, which shall be loaded at application start-up<br>
 * After signature checking it verifies if a session was stored previously<br>
 * 1) if the app is not activated the onboarding screen is shown
 * 2) if it's activated, you're redirected to the Home screen
 * 3) data from an opening link is passed on to the Home screen
 * <p>
 * Note that when starting the next activity <b>finish()</b> is used so that it cannot be reached from <b>back</b> / <b>undo</b> gestures
 */
public class WelcomeActivity extends AppCompatActivity implements ProgressListener, ClickListener {

    // recognized hosts from links
    public static String roHost = "ro";
    /**
     * Each host is compared with `equals` against the opening link's host in `onCreate`, so
     * matching is exact and case-sensitive.
     */
    public static String sgHost = "sg";
    public static String georgeHost = "george";
    public static String etokenDataHost = "etokenData";
    public static String docheavenHost = "docheaven";
    public static String tppHost = "tpp";


    /**
     * `onActivityResult` runs `loadSession` again when the result code equals this value.
     */
    public static int requestCode = 4553;
    public static String sessionIdKey = "KEY_SESSION_ID";

    // messages language
    @BindString(R.string.label_english)
    String labelEnglish;
    @BindString(R.string.label_romanian)
    String labelRomanian;
    @BindString(R.string.onb_internet_start_error)
    String internetError;

    // signing check errors
    @BindString(R.string.welcome_migration_fail)
    String migrationFail;
    @BindString(R.string.welcome_permission_reason)
    String permissionReason;
    @BindString(R.string.welcome_permission_denied)
    String permissionDenied;
    @BindString(R.string.welcome_root_detected)
    String rootDetected;
    @BindString(R.string.welcome_etoken_not_activated)
    String etokenNotActivated;
    @BindString(R.string.error_title)
    public String errorTitle;
    @BindString(R.string.error_ok_label)
    public String errorOkLabel;
    @BindString(R.string.popup_ok_label)
    public String popupOkLabel;
    @BindString(R.string.error_prefix_message)
    public String errorPrefixMessage;
    @BindString(R.string.error_prefix_message_light)
    String errorPrefixMessageLight;


    /**
     * Views are assigned only by `ButterKnife.bind`. `showLoginScreen` resets the content view and
     * binds again, so afterwards these fields point at the new layout's views.
     */
    @BindView(R.id.contentCL)
    ConstraintLayout contentCL;

    @BindView(R.id.preloader)
    RelativeLayout preloader;

    /**
     * A relative asset path; both signature loaders open it through `assetManager`.
     */
    private static String signaturePath = "signature/signature";

    private final String tag = WelcomeActivity.class.getSimpleName();
    /**
     * Static, and set from `getAssets()` in every `onCreate` before `verifySignature` reads the
     * signature through it.
     */
    private static AssetManager assetManager;
    private final int initialFlag = 0;
    /**
     * Stays null unless `onCreate` recognises the link host. When it is non-null,
     * `openHomeActivity` forwards it to Home, and `showLoginScreen` shows the not-activated alert
     * instead of redirecting.
     */
    private AuthRequest launchData;
    /**
     * Defaults to false and changes only when the launching intent carries a `splash` extra. While
     * it is false, `showLoginScreen` starts `SplashScreenActivity` and finishes.
     */
    private Boolean fromSplash = false;
    /**
     * Snapshot taken in `onCreate`. `loadSession` reads it to decide whether to try migrating an
     * old session.
     */
    private Boolean hasPhoneStatePermission;
    /**
     * Set by `verifySignature`'s error paths and by `showLoginScreen`; `onAlertClosed` dismisses
     * and clears it.
     */
    private androidx.appcompat.app.AlertDialog alertDialog;
    PermissionRequester rxPermissions;

    // session storage
    private TokenDataHolder sessionStore;
    /**
     * Both stores are singletons initialised in `loadSession` with fingerprint-based keys, so
     * these fields stay null until then.
     */
    private SecureSessionHolder cacheStore;

    /**
     * Recorded in `onCreate` and updated by `refreshLocaleIfChanged`. Comparing it with the
     * default locale on resume detects a language change made while the app was in the background.
     */
    public String languageCode;

    //-------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // apply the default locale to the resources
        Configuration configuration = getResources().getConfiguration() ;
        // Pushes the default locale into the resources before `setContentView`, so the bound
        // strings resolve in that language.
        configuration.setLocale(Locale.getDefault());
        getResources().updateConfiguration(configuration,
                getBaseContext().getResources().getDisplayMetrics());

        // Must come before `verifySignature`, whose loaders open the signature asset through this
        // field.
        assetManager = getAssets();
        rxPermissions = new PermissionRequester(this);

        setContentView(R.layout.activity_onb_homepage);
        // Binding fills the views and the `BindString` fields that the error dialogs in
        // `verifySignature` use, so it must run before that check.
        ButterKnife.bind(this);

        languageCode = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

        // `setStatusBarColor` exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkOnb));
        }

        //resolve app opening from a link
        Uri passedUrl = getIntent().getData();
        // Link handling is skipped when the activity is reopened from recents, so the old link
        // intent is not acted on again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) { //not relaunched from history
            if (passedUrl != null) {
                // An `ro` link carries no parameters and just yields a `HomeLaunchData`.
                if (passedUrl.getHost().equals(roHost)) {
                    launchData = new HomeLaunchData();
                }else if (passedUrl.getHost().equals(sgHost)) {
                    String requestId = passedUrl.getQueryParameter(SignatureActivity.DTF1_KEY);
                    String type = passedUrl.getQueryParameter(SignatureActivity.DTF2_KEY);
                    // Both query parameters must be present; otherwise `launchData` stays null and
                    // the launch is treated as a plain start.
                    if (requestId != null && type != null) {
                        launchData = new PaymentRequest(requestId, type, PaymentRequest.PaymentOrigin.TOUCH24);
                    }
                }
                // link launch
                  else if (passedUrl.getHost().equals(georgeHost) || passedUrl.getHost().equals(docheavenHost) || passedUrl.getHost().equals(tppHost)) {
                    // These three hosts all go through `SignUriParser` with the same source value.
                    launchData = SignUriParser.parseUri(passedUrl, SignUriParser.Source.GEORGE);
                }
            }
        }
        Bundle incomingData = getIntent().getExtras();
        // Only a launch carrying the `splash` extra changes `fromSplash`; every other launch
        // leaves it false.
        if (incomingData != null && incomingData.containsKey("splash")) {
            this.fromSplash = incomingData.getBoolean("splash");
        }

        hasPhoneStatePermission = hasPhoneStatePermission();

        // The SDK set-up, session loading and navigation all run only if this check passes.
        verifySignature();
    }

    //-------------------------------------------
    //-- ONBOARDING INITIALIZING
    //-------------------------------------------

    /**
     * before using SDK, we need to make sure the tamper protection signature is not violated
     */
    private void verifySignature() {
        // The asset is read twice, once for `parse2` and once for `verify` with the app context.
        // The outcome depends only on the `verify` code.
        try {
            ParseResult signatureContent = loadSignature(signaturePath);

            signatureContent.getCode();
            signatureContent.getCode();

            // A code of 0 means the check passed. -4601 gets a dialog built from 9007 and
            // `rootDetected`, and any other code is shown as-is with an empty prefix.
            int signatureCheckCode = loadSignatureWithContext(signaturePath).getCode();
            if (signatureCheckCode != 0) {
                if (signatureCheckCode == -4601) {
                    alertDialog = DialogFactory.createAlertWithDismiss(errorTitle, ClientIdentifiers.buildClientIdWithAffixes(0, 9007, "", rootDetected), this,
                            errorOkLabel, isFinishing(), this);
                } else {
                    alertDialog = DialogFactory.createAlertWithDismiss(errorTitle, ClientIdentifiers.buildClientIdWithPrefix(0, signatureCheckCode, ""), this,
                            errorOkLabel, isFinishing(), this);
                }
            }
            else {
                initSdk();
            }

        } catch (IOException ioe) {
            // A missing or unreadable signature asset is reported with code 9006 and
            // `errorPrefixMessage`, and start-up stops there.
            alertDialog = DialogFactory.createAlertWithDismiss(errorTitle, ClientIdentifiers.buildClientIdWithPrefix(0, 9006, errorPrefixMessage), this,
                    errorOkLabel, isFinishing(), this);
        }
    }

    @Override
    public void onAlertClosed() {
        alertDialog.dismiss();
        alertDialog = null;

        // The app does not continue after a blocking error. From API 21, `finishAndRemoveTask`
        // also drops the task from recents; older versions only finish.
        if (Build.VERSION.SDK_INT >= 21) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    @Override
    public void onDecline() {

    }

    @Override
    public void onAccept() {
        // Accepting the prompt asks for `READ_PHONE_STATE`, and the result leads back to
        // `verifySignature` through `onPhoneStatePermissionResult`.
        requestPhoneStatePermission();
    }


   public void requestPhoneStatePermission() {
       rxPermissions.request(Manifest.permission.READ_PHONE_STATE).subscribe(granted -> {onPhoneStatePermissionResult(granted);});
    }

    private void onPhoneStatePermissionResult(Boolean granted) {
        if (granted) {
            verifySignature();
        }
        else {
            verifySignature();
        }

    }

    /**
     * computing the storage key prefix from the device fingerprint
     * and loading the session with it
     */
    private void initSdk(){
        try {

            // The fingerprint is keyed with `secretKeyOne`, and the options include the serial
            // number but not the IMEI.
            FingerprintOptions fpOptions = new FingerprintOptions(ApplicationClass.secretKeyOne, this);
            fpOptions.setUseSerial(true);
            fpOptions.setUseImei(false);
            String fingerPrint = Fingerprint.generate(fpOptions);

            // `extraConfig` must be set before `loadSession`, which concatenates it with the other
            // secret keys to open the stores.
            ApplicationClass.extraConfig = fingerPrint;
            loadSession();
        } catch (FingerprintException fse) {
            // On failure the SDK error code is shown and no session is loaded, so the start screen
            // stays as it is.
            DialogFactory.createAlert("", ClientIdentifiers.buildClientIdWithPrefix(0, fse.getCode(), errorPrefixMessage), this, popupOkLabel, isFinishing());
        }

    }

    /**
     * reading TAB session from encrypted keyValue storage
     * if not available login screen will be loaded
     * otherwise HomeActivity
     */
    private void loadSession(){
        // fetch session from local storage
        try {
            // Each store gets a different key: the fingerprint concatenated with `secretKeyTwo` or
            // `secretKeyThree`. `init` must run before `getInstance`.
            TokenDataHolder.init(getApplicationContext(), ApplicationClass.extraConfig.concat(ApplicationClass.secretKeyTwo));
            SecureSessionHolder.init(getApplicationContext(), ApplicationClass.extraConfig.concat(ApplicationClass.secretKeyThree));
            sessionStore = TokenDataHolder.getInstance();
            cacheStore = SecureSessionHolder.getInstance();
            // An `instanceNumberKey` entry marks an existing activation in the new store.
            if (sessionStore.getSdk().contains(PreferenceKeys.instanceNumberKey)) {
                // `applySavedLocale` runs before `openHomeActivity`, so the stored language is
                // already in effect when Home starts.
                applySavedLocale();
                // `Boolean.valueOf` yields false for null or for any text other than "true"
                // (ignoring case), so a missing flag counts as not migrated.
                Boolean isMigrated = Boolean.valueOf(sessionStore.getSdk().getString(PreferenceKeys.migratedKey));
                // For migrated data, `extraConfig` is replaced by the `oldDpxKey` bytes decrypted,
                // hex-encoded and passed through `CodeGenerator.fromHex`. The stores stay opened
                // with the fingerprint-based keys.
                if (isMigrated) {
                    // rebuild the key prefix from the value stored by the old version
                    ApplicationClass.extraConfig = CodeGenerator.fromHex(CryptoUtils.toHex(AesCtrCipher.decryptWithTables(
                            CryptoUtils.hexToBytes("<HEX_KEY_PLACEHOLDER>"),
                            sessionStore.getSdk().getBytes(PreferenceKeys.oldDpxKey)).getData()));
                }
                // Passing false selects no transition animation.
                openHomeActivity(false);
            }
            else {
                // old data is migrated only with the phone state permission
                if (hasPhoneStatePermission) {
                    // Reached only when the new store has no activation and phone state access was
                    // granted at start. It reads the old session and copies it into the new store.
                    DigipassSession digipassSession = new DigipassSession(this);
                    // A false result means there is no old session to migrate, so the onboarding
                    // screen is shown.
                    if (digipassSession.initializeSession()) {
                        Map keyedData = digipassSession.getSessionData();
                        // If the entry is missing, `toString` throws. The generic catch then turns
                        // that into the migration failure dialog and the onboarding screen.
                        Boolean usesBiometric = Boolean.valueOf(keyedData.get(PreferenceKeys.instance0BiometricUsedKey).toString());
                        // Biometric use is forced off when the device is not reported as secure,
                        // even if the old session had it on.
                        if (!DeviceSecurityChecker.isDeviceSecure(this)) {
                            usesBiometric = false;
                        }
                        // The activation copies the name, the biometric flag, the two byte values
                        // from the old store, the password format, the `ts` entry and a request
                        // payload built by the session.
                        sessionStore.storeActivation(keyedData.get(PreferenceKeys.instance0NameKey).toString(),
                                usesBiometric.toString(),
                                digipassSession.getSessionStore().getBytes(PreferenceKeys.instance0SvKey),
                                digipassSession.getSessionStore().getBytes(PreferenceKeys.instance0DvKey),
                                keyedData.get(PreferenceKeys.instance0PwdFrmtKey).toString(),
                                keyedData.get(PreferenceKeys.tsKey).toString(),
                                digipassSession.buildRequestPayload()
                        );
                        // With biometrics on, the password stored under the instance name in the
                        // optional data moves into `cacheStore`. A value that is not a String
                        // throws and reaches the generic catch.
                        if (usesBiometric.booleanValue()) {
                            Map<String, Object> cryptedData = digipassSession.getOptionalData();
                            String pwd = (String) cryptedData.get(keyedData.get(PreferenceKeys.instance0NameKey).toString());
                            cacheStore.storeKey(pwd);
                        }
                        // keep using the prefix of the migrated data
                        ApplicationClass.extraConfig = digipassSession.sessionPrefix;
                        // The old session's prefix is copied into `extraConfig` before the session
                        // is released.
                        digipassSession.releaseSession();
                        openHomeActivity(false);
                    } else {
                        showLoginScreen();
                    }
                }
                else {
                    showLoginScreen();
                }
            }
        }
        catch (StorageException se) {
            // Storage errors show their code but do not fall back to the onboarding screen.
            DialogFactory.createAlert("", ClientIdentifiers.buildClientIdWithPrefix(0, se.getCode(), errorPrefixMessage), this, popupOkLabel, isFinishing());
        }
        catch (Exception se) {
            // Any other failure, such as missing or wrongly typed old entries, shows
            // `migrationFail` and then the onboarding screen.
            DialogFactory.createAlert("", migrationFail, this, popupOkLabel, isFinishing());
            showLoginScreen();
        }
    }

    /**
     * display main home screen of TAB
     */
    private void openHomeActivity(Boolean slideAnimation) {
        Intent intent = new Intent(this, HomeActivity.class);
        // optional data received via Intent extra parameter
        if (launchData != null) {
            // Without a recognised link, nothing is added and Home starts without extra data.
            intent.putExtra(HomeActivity.genericDataKey, launchData);
        }
        // set language
        try {
            // A missing stored language makes `toUpperCase` throw, and an unknown one makes
            // `valueOf` throw. Either way the catch falls back to EN.
            ApplicationClass.language = ApplicationClass.Language.valueOf(sessionStore.getSdk().getString(PreferenceKeys.languageKey).toUpperCase());
        } catch (Exception e) {
            ApplicationClass.language = ApplicationClass.Language.EN;
        }
        // start in a new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // clearing the existing task
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // `NEW_TASK` with `CLEAR_TASK` makes Home the only activity in a fresh task, so back
        // cannot return here, and `finish` ends this instance.
        startActivity(intent);
        finish();
        // `overridePendingTransition` must follow `startActivity` and `finish` to take effect; (0,
        // 0) turns the animation off.
        if (slideAnimation) {
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } else {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * onboarding screen with the actions to choose from
     * - signup
     * - activate
     * - need help
     */
    private void showLoginScreen() {
        // Resetting the content view replaces the views, so binding runs again to point the fields
        // and strings at the new ones.
        setContentView(R.layout.activity_onb_homepage);
        ButterKnife.bind(this);
        // Here the language comes from the device, whereas `openHomeActivity` uses the stored one.
        applyDeviceLocale();

        // A link that arrives with no activation only gets the not-activated alert, and the splash
        // redirect is skipped.
        if (launchData != null) {
            alertDialog = DialogFactory.createAlert("", etokenNotActivated, this, popupOkLabel, isFinishing());
        }
        else {
            if (!fromSplash) {
                startActivity(new Intent(this, SplashScreenActivity.class));
                finish();
            }
            // Without the splash extra, `SplashScreenActivity` starts and this instance finishes.
            // The preloader is hidden in both cases.
            preloader.setVisibility(View.GONE);
        }

    }

    //-------------------------------------------
    //-- BUTTONS ACTIONS
    //-------------------------------------------

    @OnClick({R.id.need_help_button, R.id.activate_button, R.id.signup_button})
    public void optionChosen(View v) {
        switch (v.getId()) {
            case R.id.activate_button:
                break;
            case R.id.signup_button:
                preloader.setVisibility(View.VISIBLE);
                break;
            case R.id.need_help_button:
                break;
        }
    }

    //-------------------------------------------
    //-- EXTRA OPERATIONS
    //-------------------------------------------

    /**
     * language taken from the device<br>
     * falls back to English if it is not supported
     */
    private void applyDeviceLocale(){
        try {
            // For example, a device language "fr" becomes "FR". If `Language` has no such
            // constant, `valueOf` throws and EN is used.
            ApplicationClass.language = ApplicationClass.Language.valueOf(Locale.getDefault().getLanguage().toUpperCase());
        } catch (Exception e) {
            ApplicationClass.language = ApplicationClass.Language.EN;
        }
    }

    /**
     * Reads the signature asset and verifies it against the application context; `readStream`
     * closes the stream after reading.
     */
    private CheckResult loadSignatureWithContext(String path) throws IOException {
        InputStream in = assetManager.open(path);
        String signatureContent = readStream(in);
        CheckResult result = TamperDetector.verify(signatureContent, getApplicationContext());

        return result;
    }

    /**
     * Reads the same asset again and only parses it with `parse2`.
     */
    private ParseResult loadSignature(String path) throws IOException {
        // Load signature file content
        InputStream in = assetManager.open(path);
        String signatureContent = readStream(in);
        ParseResult parseResult = TamperDetector.parse2(signatureContent);
        return parseResult;
    }

    /**
     * Lines are joined without separators, so a file with the lines "ab" and "cd" yields "abcd".
     * `InputStreamReader` uses the platform default charset.
     */
    private static String readStream(InputStream in) throws IOException {
        BufferedReader streamReader = new BufferedReader(new InputStreamReader(in));
        StringBuilder responseStrBuilder = new StringBuilder();

        String sp;
        while ((sp = streamReader.readLine()) != null) responseStrBuilder.append(sp);
        in.close();

        return responseStrBuilder.toString();
    }

    /**
     * set language selected in the session
     */
    private void applySavedLocale(){
        try {
            // The stored value is normalised through the `Language` enum, then lowercased into a
            // `Locale`; for example, a stored "en" maps to EN and back to locale "en". Any failure
            // leaves the locale unchanged.
            ApplicationClass.Language currentLanguage = ApplicationClass.Language.valueOf(sessionStore.getSdk().getString(PreferenceKeys.languageKey).toUpperCase());
            Locale myLocale = new Locale(currentLanguage.toString().toLowerCase());
            // This changes the JVM default, which later `Locale.getDefault` calls see, including
            // those in `refreshLocaleIfChanged` and `applyDeviceLocale`.
            Locale.setDefault(myLocale);
            Configuration config = getApplicationContext().getResources().getConfiguration();
            config.setLocale(Locale.getDefault());
            getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
        } catch (Exception storageException) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the language has changed, the onboarding layout is rebuilt so the bound strings are
        // read again in the new language.
        if (refreshLocaleIfChanged()){
            showLoginScreen();
        }
    }

    /**
     * Check if in the background the locale was changed and refresh the UI
     *
     * @return whether the locale has changed or not
     */
    public boolean refreshLocaleIfChanged() {
        // Reports true at most once per change, because `languageCode` is updated to the new
        // language before returning.
        if (!languageCode.equals(Locale.getDefault().getLanguage())) {
            //language changed refresh view
            Configuration config = getApplicationContext().getResources().getConfiguration();
            config.setLocale(Locale.getDefault());
            getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
            languageCode = Locale.getDefault().getLanguage();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == WelcomeActivity.requestCode) {
            loadSession();
        }
    }

    private boolean hasPhoneStatePermission() {
        int permissionCheck = this.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
        // 0 is `PackageManager.PERMISSION_GRANTED`.
        return permissionCheck == 0;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context with ViewPump lets its interceptors act on the views this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // `finishAffinity` closes this activity and the ones below it with the same affinity, so
        // back leaves the app instead of going to an earlier screen.
        finishAffinity();
    }
}
