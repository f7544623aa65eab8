/*
 * Test helper that puts the app into the state of a user who has activated a token, and lets tests
 * wait for asynchronous work. activate derives the device id, resets and reopens the holders under
 * keys built from it, and runs the activation against the bank. It then stores the resulting
 * values and switches the locale. restore undoes the global changes, and tests call it after every
 * activate. idle and await drive the main looper while the bank's answers arrive on other threads.
 */
package com.priteRia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;

import bankserver.Bank;

import com.cyvevex.digipass.sdk.DigipassFacade;
import com.cyvevex.digipass.sdk.error.BytesError;
import com.cyvevex.digipass.sdk.error.ResponseState;
import com.cyvevex.digipass.sdk.error.TextError;
import com.cyvevex.digipass.sdk.utils.error.SecureStorage;
import com.cyvevex.digipass.sdk.utils.fingerprint.Fingerprint;
import com.cyvevex.digipass.sdk.utils.fingerprint.FingerprintOptions;
import com.priteRia.application.ApplicationClass;
import com.priteRia.security2.PreferenceKeys;
import com.priteRia.storage.SecureSessionHolder;
import com.priteRia.storage.TokenDataHolder;
import com.priteRia.utils.RandomHex;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: an activated token, "behind the tamper check". It does what WelcomeActivity.initSdk does after the
 * check (device fingerprint into ApplicationClass.extraConfig, fresh TokenDataHolder and SecureSessionHolder), then
 * activates a new token of the bank stand-in as ActivationActivity does (createResponseFromStrings on the activation
 * message, the derivation code to the bank), stores the vectors under ActivationActivity's keys and applies the
 * language as WelcomeActivity does. The stores' background writes run at once (RxJava's io scheduler is trampolined).
 */
public final class ActivatedToken {
    /**
     * The same PIN protects both the activation response and the derivation challenge, so tests
     * that type a PIN must use this one.
     */
    public static final String PIN = "7315";

    /** The bank's token, with its serial. */
    public final Bank.Token token;

    private ActivatedToken(Bank.Token token) {
        this.token = token;
    }

    /**
     * Saved only on the first activate, so repeated activations still restore the JVM's original
     * locale, not one set by an earlier call.
     */
    private static Locale locale;

    public static ActivatedToken activate(Bank bank, String language) throws Exception {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // Set before the holders are built, so their background writes run on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        Context app = RuntimeEnvironment.getApplication();
        FingerprintOptions options = new FingerprintOptions(ApplicationClass.secretKeyOne, app);
        options.setUseSerial(true);
        options.setUseImei(false);
        // With serial and no IMEI this id is the device id. It must be identical in the holder
        // keys, the bank calls and the SDK calls below.
        String deviceId = Fingerprint.generate(options);
        ApplicationClass.extraConfig = deviceId;
        // Clearing the singletons makes the init calls build new holders keyed by this device id
        // rather than reuse ones from an earlier test.
        ReflectionHelpers.setStaticField(TokenDataHolder.class, "instance", null);
        ReflectionHelpers.setStaticField(SecureSessionHolder.class, "instance", null);
        TokenDataHolder.init(app, deviceId.concat(ApplicationClass.secretKeyTwo));
        SecureSessionHolder.init(app, deviceId.concat(ApplicationClass.secretKeyThree));

        // Six random hex characters give each call its own customer, so several activations
        // against one bank don't collide.
        String user = "user" + RandomHex.randomHex(6);
        bank.addCustomer(user, "RX123456", user + "@example.com");
        Bank.Token token = bank.requestActivation(user, "RX123456", deviceId, "robolectric");
        // The same nonce must reach both bank.activate and createResponseFromStrings.
        String nonce = RandomHex.randomHex(64);
        bank.activate(token.serial, token.authorizationCode, nonce, deviceId);
        long serverTime = DigipassFacade.encodeLong(bank.serverTime());
        BytesError keys = DigipassFacade.createResponseFromStrings(token.activationMessage, null,
                token.activationCode, nonce, PIN, deviceId, null);
        ResponseState info = DigipassFacade.verify(keys.getKey(), keys.getData());
        // The derivation code is computed from the new key data and the PIN, and the bank then
        // checks it in derive.
        TextError derivation = DigipassFacade.createChallengeFromString(keys.getKey(), keys.getData(), PIN,
                serverTime - 32, 1, deviceId, null);
        // Fails on either a nonzero SDK code or a nonzero bank return code. The message shows only
        // the SDK code.
        if (keys.getCode() != 0 || bank.derive(token.serial, derivation.getText()).retCode != 0) {
            throw new IllegalStateException("activation failed: " + keys.getCode());
        }

        // These puts and the save below happen at once, because the io scheduler is trampolined.
        SecureStorage store = TokenDataHolder.getInstance().getSdk();
        store.putString(PreferenceKeys.tokenSerialKey, info.getLabel());
        store.putString(PreferenceKeys.biometricUsedKey, String.valueOf(false));
        store.putString(PreferenceKeys.sdkVersionKey, "4.20.1");
        store.putString(PreferenceKeys.timeShiftKey, String.valueOf(serverTime));
        store.putBytes(PreferenceKeys.svKey, keys.getKey());
        store.putBytes(PreferenceKeys.dvKey, derivation.getData());
        store.putString(PreferenceKeys.instanceNumberKey, String.valueOf(0));
        store.putString(PreferenceKeys.pinAlgorithmKey, String.valueOf(info.getKind()));
        store.putString(PreferenceKeys.migratedKey, String.valueOf(false));
        store.putString(PreferenceKeys.languageKey, language);
        TokenDataHolder.getInstance().save();
        // WelcomeActivity.loadSession then applies the stored language
        ApplicationClass.language = ApplicationClass.Language.valueOf(language.toUpperCase());
        Locale.setDefault(new Locale(language));
        Configuration config = app.getResources().getConfiguration();
        config.setLocale(Locale.getDefault());
        // Pushes the new locale into the resources, so strings resolve in the chosen language.
        app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());
        return new ActivatedToken(token);
    }

    /**
     * Call in @After: the JVM's locale and RxJava's schedulers as they were before, and no stores (other tests share
     * them; the next WelcomeActivity.loadSession makes a new user's).
     */
    public static void restore() {
        // Drops the trampoline handler along with any other RxJava hooks.
        RxJavaPlugins.reset();
        ReflectionHelpers.setStaticField(TokenDataHolder.class, "instance", null);
        ReflectionHelpers.setStaticField(SecureSessionHolder.class, "instance", null);
        // Null when activate was never called, and then the default locale is left alone.
        if (locale != null) {
            Locale.setDefault(locale);
        }
    }

    /** Lets the main looper run what is due in the next 400 ms. */
    public static void idle() {
        // Advances the looper clock by 400 ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Idles the main looper until the bank's answer (on OkHttp's thread) has come back. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 10 s of wall time, idling the looper on each round. Each
        // round advances the looper clock 400 ms, so delayed tasks also get to run.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        // Fails the test when the condition never became true before the deadline.
        assertTrue(done.getAsBoolean());
    }
}
