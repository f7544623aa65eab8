/*
 * Drives the activation screens end to end under Robolectric against a Bank from BankStandIn,
 * typing into and clicking whichever views are currently shown. setUp registers a customer with a
 * unique name and rebuilds the storage singletons with keys derived from a generated device
 * fingerprint. The static helpers take the bank and user as parameters so that HomeFlowTest can
 * reuse them. Each test walks the steps in order and waits for the fragment in R.id.container to
 * change, because bank answers reach the main looper asynchronously. tearDown restores
 * ActivatedToken after every test.
 */
package com.priteRia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import bankserver.Bank;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvevex.digipass.sdk.DigipassFacade;
import com.cyvevex.digipass.sdk.utils.error.SecureStorage;
import com.cyvevex.digipass.sdk.utils.fingerprint.Fingerprint;
import com.cyvevex.digipass.sdk.utils.fingerprint.FingerprintOptions;
import com.priteRia.ActivatedToken;
import com.priteRia.BankStandIn;
import com.priteRia.R;
import com.priteRia.application.ApplicationClass;
import com.priteRia.security2.PreferenceKeys;
import com.priteRia.storage.SecureSessionHolder;
import com.priteRia.storage.TokenDataHolder;
import com.priteRia.ui.activities.activation.ActivationConfirmSMSFragment;
import com.priteRia.ui.activities.activation.ActivationSuccessFragment;
import com.priteRia.ui.activities.activation.EmailVerificationFragment;
import com.priteRia.ui.activities.activation.PinSetupFragment;
import com.priteRia.ui.activities.auth.FingerprintFragment;
import com.priteRia.utils.ClientIdentifiers;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Activation against the bank stand-in, from the onboarding's Activate, behind the tamper check.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationFlowTest {
    /**
     * Used for every PIN setup that must succeed, and later checked against the session store and
     * used to open the stored token vectors; unlike the sequence "123456", it must pass the
     * strength meter.
     */
    static final String PIN = "739184";
    Bank bank;
    String user;

    @Before
    public void setUp() throws Exception {
        bank = BankStandIn.bank();
        // The nanoTime suffix keeps the name unique, because other tests register customers on the
        // same bank.
        user = "user" + System.nanoTime();
        // The ID serial and number must match what upToPin and upToValidation type: "RX" followed
        // by "123456".
        bank.addCustomer(user, "RX123456", user + "@example.com");
        behindTamperCheck();
    }

    /** What WelcomeActivity.initSdk and loadSession do once the tamper check has passed, for a device with no token. */
    static void behindTamperCheck() throws Exception {
        // Gives ProcessLifecycleOwner its initializer in the sandbox, so code that observes the
        // process lifecycle finds an owner.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.priteRia.lifecycle-process");
        // Swaps the io scheduler for trampoline, so Rx work subscribed on io runs synchronously on
        // the calling thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        Context app = RuntimeEnvironment.getApplication();
        // The fingerprint uses the device serial and not the IMEI, and the result becomes
        // extraConfig: the device id, the prefix of both storage keys and the value passed when
        // the token vectors are opened.
        FingerprintOptions options = new FingerprintOptions(ApplicationClass.secretKeyOne, app);
        options.setUseSerial(true);
        options.setUseImei(false);
        ApplicationClass.extraConfig = Fingerprint.generate(options);
        // Clearing the singletons makes the init calls below build fresh instances with this
        // test's keys instead of keeping the previous test's.
        ReflectionHelpers.setStaticField(TokenDataHolder.class, "instance", null);
        ReflectionHelpers.setStaticField(SecureSessionHolder.class, "instance", null);
        // The token store and the session store share the fingerprint prefix, but each gets a
        // different secret appended.
        TokenDataHolder.init(app, ApplicationClass.extraConfig.concat(ApplicationClass.secretKeyTwo));
        SecureSessionHolder.init(app, ApplicationClass.extraConfig.concat(ApplicationClass.secretKeyThree));
        // Resets the language so every test starts from the same setting.
        ApplicationClass.language = ApplicationClass.Language.EN;
        // ButterKnife lets one click through until the main looper runs its re-enable: a test that ended before it
        // ran leaves clicks off for the sandbox
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void tearDown() {
        // Runs after every test, whatever state the activation left behind.
        ActivatedToken.restore();
    }

    /** The onboarding (WelcomeActivity.showLoginScreen opens it): Skip, then Activate on the last page. */
    static ActivationActivity openActivation() {
        // For tests that need only the activity; activationScreen also exposes the controller.
        return activationScreen().get();
    }

    /**
     * Returns the controller so a test can recreate the activity, as the screen-turn test does.
     */
    static ActivityController<ActivationActivity> activationScreen() {
        // The splash screen only fires an intent; started checks that the intent targets
        // ActivationActivity, and building from that same intent passes along anything it carries.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        click(splash, R.id.skip_button);
        click(splash, R.id.onb_splash_activate);
        return Robolectric.buildActivity(ActivationActivity.class, started(splash, ActivationActivity.class)).setup();
    }

    static void fingerprintSensor(boolean present) {
        Context app = RuntimeEnvironment.getApplication();
        // The permission is granted before any code asks the fingerprint manager about the sensor.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        // true gives detected hardware and one enrolled finger, so the fingerprint step follows
        // the PIN; false gives neither, so the flow goes straight from the PIN to the e-mail step.
        sensor.setIsHardwareDetected(present);
        sensor.setDefaultFingerprints(present ? 1 : 0);
    }

    /** User name, ID card, validation (requestActivation), the SMS code (activation form post): up to the PIN step. */
    static void upToPin(ActivationActivity activity, Bank bank, String user) {
        type(activity, R.id.activation_user_name_input, user);
        click(activity, R.id.activation_user_name_next);
        type(activity, R.id.activation_id_serial_input, "RX");
        type(activity, R.id.activation_id_number_input, "123456");
        click(activity, R.id.activation_id_card_next);
        click(activity, R.id.activation_validation_confirm);
        // Confirming validation calls the bank, so the helper waits for the SMS fragment instead
        // of assuming it is there.
        await(() -> step(activity) instanceof ActivationConfirmSMSFragment);
        // The code is read from the token the bank created during validation; if no token exists,
        // token returns null and this line throws.
        type(activity, R.id.activation_sms_code_input, token(bank, user).activationCode);
        click(activity, R.id.activation_sms_next);
        await(() -> step(activity) instanceof PinSetupFragment);
    }

    /** A PIN the strength meter passes, twice, then Send: keys opened, derivation form post. */
    static void setPin(ActivationActivity activity, Class<? extends Fragment> next) {
        type(activity, R.id.pinCode1EditText, PIN);
        type(activity, R.id.pinCode2EditText, PIN);
        click(activity, R.id.sendDataTextView);
        // next is FingerprintFragment when the sensor is present and EmailVerificationFragment
        // otherwise, matching fingerprintSensor.
        await(() -> next.isInstance(step(activity)));
    }

    /** From the success page to Home (the intent ActivationActivity.goToHome builds). */
    static Intent finish(ActivationActivity activity) {
        // Called on the e-mail verification step; it moves to the success page, then to Home.
        click(activity, R.id.email_verification_next);
        await(() -> step(activity) instanceof ActivationSuccessFragment);
        click(activity, R.id.activation_success_home);
        // Returns the Home intent so HomeFlowTest can build HomeActivity from it.
        return started(activity, HomeActivity.class);
    }

    @Test
    public void activatesThroughEveryStepToHome() {
        fingerprintSensor(true);
        ActivationActivity activity = openActivation();
        upToPin(activity, bank, user);

        // the weak-PIN rule: a sequence leaves the strength meter at 0 and is refused
        type(activity, R.id.pinCode1EditText, "123456");
        type(activity, R.id.pinCode2EditText, "123456");
        click(activity, R.id.sendDataTextView);
        assertEquals(activity.getString(R.string.password_pin_strength), ShadowToast.getTextOfLatestToast());
        // The meter is read after type has idled 350 ms, so the measurement has already run.
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.passwordStrengthProgressBar)).getProgress());
        type(activity, R.id.pinCode1EditText, PIN);
        // Retyping only the first field with PIN raises the meter above zero.
        assertTrue(((ProgressBar) activity.findViewById(R.id.passwordStrengthProgressBar)).getProgress() > 0);

        setPin(activity, FingerprintFragment.class);
        // After the derivation post, the bank marks this customer's token DONE.
        assertEquals(Bank.DONE, token(bank, user).state);
        // the fingerprint step: the sensor reads a finger, the PIN is kept for it
        ShadowFingerprintManager sensor = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        // Robolectric completes the pending authentication as a successful finger read.
        sensor.authenticationSucceeds();
        await(() -> step(activity) instanceof EmailVerificationFragment);
        // The session store keeps the PIN under pinKey once the finger has been read.
        assertEquals(PIN, SecureSessionHolder.getInstance().getSdk().getString(PreferenceKeys.pinKey));
        // The e-mail step names the address the customer was registered with in setUp.
        assertTrue(text(activity, R.id.email_verification_text).contains(user + "@example.com"));

        Intent home = finish(activity);
        assertNotNull(home);
        // the token's vectors, stored: the PIN opens them
        SecureStorage store = TokenDataHolder.getInstance().getSdk();
        assertEquals(token(bank, user).serial, store.getString(PreferenceKeys.tokenSerialKey));
        // Opening the vectors with the PIN and extraConfig returns code 0, which shows that the
        // stored vectors, the PIN and the device fingerprint fit together.
        assertEquals(0, DigipassFacade.createActivationFromString(store.getBytes(PreferenceKeys.svKey),
                store.getBytes(PreferenceKeys.dvKey), PIN, ApplicationClass.extraConfig).getCode());
        // The flag is stored as the string "true".
        assertEquals("true", store.getString(PreferenceKeys.biometricUsedKey));
    }

    @Test
    public void errorsShowTheirMessagesAndLetTheUserRetry() throws Exception {
        // No sensor here, so once the activation succeeds the PIN step leads directly to the
        // e-mail step.
        fingerprintSensor(false);
        ActivationActivity activity = openActivation();
        // Clicking next with the name field empty only shows a toast and keeps the step.
        click(activity, R.id.activation_user_name_next);
        assertEquals(activity.getString(R.string.activation_field_required), ShadowToast.getTextOfLatestToast());

        // refused: the bank knows no such user (400, -9201)
        upToValidation(activity, "nobody");
        await(() -> dialogText() != null);
        // The expected text combines prefix 1, the bank's unknown-user code and the 400 message
        // through buildClientIdWithPrefix.
        assertEquals(ClientIdentifiers.buildClientIdWithPrefix(1, Bank.ERR_UNKNOWN_USER,
                activity.getString(R.string.activation_400_error)), dialogText());

        // refused: the customer has no e-mail (-9206); after OK the preloader is gone, so the user can go back
        ShadowDialog.getLatestDialog().dismiss();
        String noEmail = "noemail" + System.nanoTime();
        // A null e-mail makes the bank refuse validation with the missing-e-mail error.
        bank.addCustomer(noEmail, "RX123456", null);
        // Each goBack is followed by an idle so the fragment transaction finishes; two steps back
        // lead from validation, past the ID card, to the user name.
        activity.goBack();
        ShadowLooper.idleMainLooper();
        activity.goBack();
        ShadowLooper.idleMainLooper();
        upToValidation(activity, noEmail);
        await(() -> dialogText() != null);
        assertEquals(activity.getString(R.string.activation_missing_email), dialogText());
        // The validation spinner is GONE once the error dialog shows, so the back navigation is
        // not blocked.
        assertEquals(View.GONE, activity.findViewById(R.id.validation_spinner_container).getVisibility());

        // no network
        ShadowDialog.getLatestDialog().dismiss();
        // Both the device's active network and the bank go away, and the flow is expected to show
        // internet_error.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        BankStandIn.offline();
        click(activity, R.id.activation_validation_confirm);
        await(() -> dialogText() != null);
        assertEquals(activity.getString(R.string.internet_error), dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        // A bank is fetched again after the offline step, and the user is registered on it so that
        // the retry can succeed.
        bank = BankStandIn.bank();
        bank.addCustomer(user, "RX123456", user + "@example.com");

        // retry from the first step with the right user; a wrong SMS code fails when the PIN opens the token
        activity.goBack();
        ShadowLooper.idleMainLooper();
        activity.goBack();
        ShadowLooper.idleMainLooper();
        upToValidation(activity, user);
        await(() -> step(activity) instanceof ActivationConfirmSMSFragment);
        String code = token(bank, user).activationCode;
        // Changes only the eighth character: "12345670" becomes "12345671", and any other eighth
        // character becomes '0', so the code always differs from the real one. This assumes the
        // code has at least eight characters.
        type(activity, R.id.activation_sms_code_input, code.substring(0, 7) + (code.charAt(7) == '0' ? '1' : '0'));
        click(activity, R.id.activation_sms_next);
        await(() -> step(activity) instanceof PinSetupFragment);
        type(activity, R.id.pinCode1EditText, PIN);
        type(activity, R.id.pinCode2EditText, PIN);
        // The wrong code passes the SMS step; the failure only appears when the PIN opens the
        // token, as a dialog with prefix 1 and code -4023.
        click(activity, R.id.sendDataTextView);
        assertEquals(ClientIdentifiers.buildClientIdWithPrefix(1, -4023,
                activity.getString(R.string.error_prefix_message)), dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        // back to the SMS step, the right code, and on: no fingerprint sensor, so the e-mail step comes next
        activity.goBack();
        // One step back returns from PIN setup to the SMS step, where the correct code is typed.
        ShadowLooper.idleMainLooper();
        type(activity, R.id.activation_sms_code_input, code);
        click(activity, R.id.activation_sms_next);
        await(() -> step(activity) instanceof PinSetupFragment);
        setPin(activity, EmailVerificationFragment.class);
        // The retried activation reaches DONE on the bank, as in the first test.
        assertEquals(Bank.DONE, token(bank, user).state);
    }

    @Test
    public void afterTooManyFingerprintReadsThePinFormComesBackWithItsBounds() {
        fingerprintSensor(true);
        ActivationActivity activity = openActivation();
        upToPin(activity, bank, user);
        setPin(activity, FingerprintFragment.class);
        // Robolectric keeps the callback given to authenticate in this static field, so the test
        // can send it a lockout error that no finger read would produce.
        FingerprintManager.AuthenticationCallback prompt = ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        prompt.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "lockout");
        assertEquals(activity.getString(R.string.fingerprint_error_too_many_attempts), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> step(activity) instanceof PinSetupFragment);
        // A one-character PIN is below the minimum length; the expected toast is formatted from
        // the min and max in the PIN fragment's arguments, so the test does not hard-code the
        // bounds.
        type(activity, R.id.pinCode1EditText, "1");
        click(activity, R.id.sendDataTextView);
        Bundle bounds = step(activity).getArguments();
        assertEquals(activity.getString(R.string.password_pin1_length, bounds.getInt(PinSetupFragment.MIN_PIN_LENGTH_KEY),
                bounds.getInt(PinSetupFragment.MAX_PIN_LENGTH_KEY)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterTheScreenTurnsBackLeavesThePinStepForTheSmsStep() {
        fingerprintSensor(false);
        ActivityController<ActivationActivity> screen = activationScreen();
        upToPin(screen.get(), bank, user);
        // Recreation simulates a screen turn and returns a new activity instance; the old one is
        // not used again.
        ActivationActivity turned = screen.recreate().get();
        // Back from the restored PIN step must reach the SMS step, which shows that the back stack
        // survives recreation.
        turned.goBack();
        ShadowLooper.idleMainLooper();
        assertTrue(step(turned) instanceof ActivationConfirmSMSFragment);
    }

    /**
     * Same entry steps as upToPin, but it returns right after confirming validation without
     * waiting, so the caller can check the dialog for a refused validation.
     */
    private static void upToValidation(ActivationActivity activity, String name) {
        type(activity, R.id.activation_user_name_input, name);
        click(activity, R.id.activation_user_name_next);
        type(activity, R.id.activation_id_serial_input, "RX");
        type(activity, R.id.activation_id_number_input, "123456");
        click(activity, R.id.activation_id_card_next);
        click(activity, R.id.activation_validation_confirm);
    }

    // ---- driving the screens ----

    static Bank.Token token(Bank bank, String user) {
        // Linear search for the first token whose customer has this username; null if the bank has
        // none.
        for (Bank.Token t : bank.tokens()) {
            if (t.customer.username.equals(user)) return t;
        }
        return null;
    }

    static Fragment step(ActivationActivity activity) {
        // The current step is whatever fragment occupies R.id.container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog exists or the latest one has been dismissed, so await
        // conditions can test for != null.
        if (dialog == null || !dialog.isShowing()) return null;
        // Assumes the standard message TextView that AlertDialog provides.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The text of the shown view, or null while it is not shown. */
    static String text(Activity activity, int id) {
        // null when the view is hidden or missing; otherwise the cast requires a TextView.
        View view = visible(activity.getWindow().getDecorView(), id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        // Idles first so pending fragment transactions have placed the target view before it is
        // searched for.
        ShadowLooper.idleMainLooper();
        ((TextView) visible(activity.getWindow().getDecorView(), id)).setText(text);
        // the strength meter measures 300 ms after typing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
    }

    static void click(Activity activity, int id) {
        // Idles before the search so the view exists, and after the click so its handlers run
        // before the caller checks anything.
        ShadowLooper.idleMainLooper();
        View view = visible(activity.getWindow().getDecorView(), id);
        // The failure message names the id's resource entry, not its number.
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The shown view with this id (a view pager or the fragment back stack may hold others). */
    static View visible(View view, int id) {
        // A hidden view prunes its whole subtree, which skips other pager pages and back-stack
        // fragments; a view without a parent is searched even when it is not shown.
        if (!view.isShown() && view.getParent() != null) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            // Depth-first, in child order, returning the first shown match.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visible(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    static Intent started(Activity from, Class<?> cls) {
        // getNextStartedActivity removes the intent from the queue, so each start can be checked
        // only once and in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Idles the main looper until the condition holds (Retrofit answers on it from OkHttp's threads). */
    static void await(BooleanSupplier condition) {
        // Wall-clock deadline of 15 seconds, since the answers come from real background threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            // The timeout message includes any dialog text, which is usually the error that
            // stopped the flow.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; dialog: " + dialogText());
            try {
                // The short sleep lets background threads post their answers before the looper is
                // idled again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
